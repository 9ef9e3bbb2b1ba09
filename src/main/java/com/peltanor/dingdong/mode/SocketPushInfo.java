/*
 * Serializable push message made of a type string, a destination, an identity and a PushDataInfo
 * payload.
 */
package com.peltanor.dingdong.mode;

import java.io.Serializable;

public class SocketPushInfo implements Serializable {

    public String type;
    /**
     * destin defaults to user and identity to worker, so a message built without setters carries
     * those two values, while type and data start null.
     */
    public String destin = "user";
    public String identity = "worker";
    public PushDataInfo data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDestin() {
        return destin;
    }

    public void setDestin(String destin) {
        this.destin = destin;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public PushDataInfo getData() {
        return data;
    }

    public void setData(PushDataInfo data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SocketPushInfo{" +
                "type='" + type + '\'' +
                ", destin='" + destin + '\'' +
                ", identity='" + identity + '\'' +
                ", pushDataInfo=" + data +
                '}';
    }
}
