/*
 * Serializable ids of the order, the worker and the user carried in a push, as ints that read 0
 * until set; SocketPushInfo nests it as its data field.
 */
package com.peltanor.dingdong.mode;

import java.io.Serializable;

public class PushDataInfo implements Serializable {

    public int order_id;
    public int worker_uid;
    public int user_id;

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getWorker_uid() {
        return worker_uid;
    }

    public void setWorker_uid(int worker_uid) {
        this.worker_uid = worker_uid;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
