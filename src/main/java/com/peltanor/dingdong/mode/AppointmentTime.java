/*
 * A Serializable holder of three string lists: date, hours and minute. Nothing links an entry in
 * one list to an entry in another, and any list left unset is null.
 */
package com.peltanor.dingdong.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentTime implements Serializable {

    public ArrayList<String> date;
    public ArrayList<String> hours;
    public ArrayList<String> minute;

    public ArrayList<String> getDate() {
        return date;
    }

    public void setDate(ArrayList<String> date) {
        this.date = date;
    }

    public ArrayList<String> getHours() {
        return hours;
    }

    public void setHours(ArrayList<String> hours) {
        this.hours = hours;
    }

    public ArrayList<String> getMinute() {
        return minute;
    }

    public void setMinute(ArrayList<String> minute) {
        this.minute = minute;
    }
}
