/*
 * Wrapper holding a single OrderMasterLocation in the public worker field, with a getter and
 * setter.
 */
package com.peltanor.dingdong.mode;

public class OrderMasterLocationResult {

    public OrderMasterLocation worker;

    public OrderMasterLocation getWorker() {
        return worker;
    }

    public void setWorker(OrderMasterLocation worker) {
        this.worker = worker;
    }
}
