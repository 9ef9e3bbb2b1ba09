/*
 * Holds one repair order's details as public fields with plain accessors, including a list of
 * OrderPicInfo images. The getter returns the list itself and the setter stores the caller's list,
 * not a copy, so a change made through either side shows in both. order_images is null until set,
 * and the String fields are too.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class RepairInfo {

    public String masterWorker;//姓名-电话
    public String service_name;
    public String order_remark;
    /**
     * Kept as text, unlike the long create_at in MyAgentRecordInfo, so no timestamp conversion
     * happens here.
     */
    public String order_time;
    public String order_no;
    public ArrayList<OrderPicInfo> order_images;

    public String getMasterWorker() {
        return masterWorker;
    }

    public void setMasterWorker(String masterWorker) {
        this.masterWorker = masterWorker;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getOrder_remark() {
        return order_remark;
    }

    public void setOrder_remark(String order_remark) {
        this.order_remark = order_remark;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public ArrayList<OrderPicInfo> getOrder_images() {
        return order_images;
    }

    public void setOrder_images(ArrayList<OrderPicInfo> order_images) {
        this.order_images = order_images;
    }
}
