/*
 * Holds one order as public fields, each with a getter and setter that only read or write it. The
 * int fields id, service_id, order_city_id and order_status read 0 when never set, and every
 * String field reads null; no accessor checks or converts a value.
 */
package com.peltanor.dingdong.mode;

public class OrderInfo {

    public int id;
    public int service_id;
    public int order_city_id;
    /**
     * Nothing here keeps this number and order_status_text in step; setting one leaves the other
     * as it was.
     */
    public int order_status;
    public String order_status_text;
    public String service_name;
    public String service_mobile;//客服电话
    public String service_image;
    /**
     * Stored as text; no date parsing happens in this class.
     */
    public String appointment_time;
    public String order_no;
    /**
     * Kept apart from total_fee and never joined to it here, so any display that combines them
     * must do that itself.
     */
    public String symbol;
    /**
     * Text rather than a number, so the amount keeps whatever format it was set with.
     */
    public String total_fee;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public int getOrder_city_id() {
        return order_city_id;
    }

    public void setOrder_city_id(int order_city_id) {
        this.order_city_id = order_city_id;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getOrder_status_text() {
        return order_status_text;
    }

    public void setOrder_status_text(String order_status_text) {
        this.order_status_text = order_status_text;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_mobile() {
        return service_mobile;
    }

    public void setService_mobile(String service_mobile) {
        this.service_mobile = service_mobile;
    }

    public String getService_image() {
        return service_image;
    }

    public void setService_image(String service_image) {
        this.service_image = service_image;
    }

    public String getAppointment_time() {
        return appointment_time;
    }

    public void setAppointment_time(String appointment_time) {
        this.appointment_time = appointment_time;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }
}
