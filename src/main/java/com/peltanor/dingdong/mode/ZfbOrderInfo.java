/*
 * Order payload with two order strings, two order id strings and an order type, all public strings
 * with accessors.
 */
package com.peltanor.dingdong.mode;

public class ZfbOrderInfo {

    /**
     * orderString and orderString1 are independent fields, and so are orderid and order_id.
     * Nothing here copies one into the other, so callers must read whichever one was filled.
     */
    public String orderString;
    public String orderString1;
    public String orderid;
    public String order_id;
    public String order_type;

    public String getOrderString1() {
        return orderString1;
    }

    public void setOrderString1(String orderString1) {
        this.orderString1 = orderString1;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getOrderString() {
        return orderString;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
