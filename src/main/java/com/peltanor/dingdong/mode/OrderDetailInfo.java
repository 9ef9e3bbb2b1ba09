/*
 * Order detail payload: a status code with its text and description, the appointment time, a
 * service phone, address and repair info, and a cost breakdown. It also holds the amounts with
 * their currency symbols, the coupons used, the pay time and a flag for how the fee is settled.
 * Money values are strings, while the status, the pay time and the fee flag are ints.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class OrderDetailInfo {

    /**
     * order_status is the numeric code; order_status_text and order_status_describe carry display
     * text, and nothing in this class keeps the three in step.
     */
    public int order_status;
    public String order_status_describe;
    public String appointment_time;
    public String service_mobile;
    public String order_status_text;
    public String order_update_time;
    /**
     * Both nested objects are null until set, so callers reading an address or repair field need a
     * null check first.
     */
    public AddressInfo addressInfo;
    public RepairInfo repairInfo;
    public CostDetailInfo cost_detail;//费用详情
    /**
     * money is paired with money_symbol, while the separate symbol field is a second plain string;
     * neither is combined with an amount here.
     */
    public String money;//订单金额
    public String money_symbol;
    /**
     * coupon_fee is a string like money, so working out the amount after the discount means
     * parsing both first.
     */
    public String coupon_fee;//优惠金额
    public String symbol;

    /**
     * Unlike the list fields in some other payloads, coupon_list is not created in a constructor,
     * so it stays null until setCoupon_list runs.
     */
    public ArrayList<DiscountCouponsInfo> coupon_list;//使用的优惠券列表
    /**
     * Held as a 32-bit int: a time counted in seconds fits, while one counted in milliseconds
     * would not.
     */
    public int order_time;//支付时间
    /**
     * Only 0 and 1 are described; any other int passes through unchanged, since the setter does no
     * check.
     */
    public int is_appointment_cost;//0：系统会根据距离和重量自动计算费用（服务分类字段）；1:需要用户进入预约页面再次确认费用（服务分类字段）

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney_symbol() {
        return money_symbol;
    }

    public void setMoney_symbol(String money_symbol) {
        this.money_symbol = money_symbol;
    }

    public String getCoupon_fee() {
        return coupon_fee;
    }

    public void setCoupon_fee(String coupon_fee) {
        this.coupon_fee = coupon_fee;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public ArrayList<DiscountCouponsInfo> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(ArrayList<DiscountCouponsInfo> coupon_list) {
        this.coupon_list = coupon_list;
    }

    public int getOrder_time() {
        return order_time;
    }

    public void setOrder_time(int order_time) {
        this.order_time = order_time;
    }

    public int getIs_appointment_cost() {
        return is_appointment_cost;
    }

    public void setIs_appointment_cost(int is_appointment_cost) {
        this.is_appointment_cost = is_appointment_cost;
    }

    public String getOrder_status_describe() {
        return order_status_describe;
    }

    public void setOrder_status_describe(String order_status_describe) {
        this.order_status_describe = order_status_describe;
    }

    public String getAppointment_time() {
        return appointment_time;
    }

    public void setAppointment_time(String appointment_time) {
        this.appointment_time = appointment_time;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getService_mobile() {
        return service_mobile;
    }

    public void setService_mobile(String service_mobile) {
        this.service_mobile = service_mobile;
    }

    public String getOrder_status_text() {
        return order_status_text;
    }

    public void setOrder_status_text(String order_status_text) {
        this.order_status_text = order_status_text;
    }

    public String getOrder_update_time() {
        return order_update_time;
    }

    public void setOrder_update_time(String order_update_time) {
        this.order_update_time = order_update_time;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public RepairInfo getRepairInfo() {
        return repairInfo;
    }

    public void setRepairInfo(RepairInfo repairInfo) {
        this.repairInfo = repairInfo;
    }

    public CostDetailInfo getCost_detail() {
        return cost_detail;
    }

    public void setCost_detail(CostDetailInfo cost_detail) {
        this.cost_detail = cost_detail;
    }
}
