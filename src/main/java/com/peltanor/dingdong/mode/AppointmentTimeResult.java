/*
 * Serializable wrapper holding a single AppointmentTime reference in the field named list.
 */
package com.peltanor.dingdong.mode;

import java.io.Serializable;

public class AppointmentTimeResult implements Serializable {

    AppointmentTime list;

    public AppointmentTime getList() {
        return list;
    }

    public void setList(AppointmentTime list) {
        this.list = list;
    }
}
