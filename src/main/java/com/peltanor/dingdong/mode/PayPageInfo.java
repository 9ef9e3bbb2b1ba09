/*
 * Payment page payload: a merchant coupon, a system coupon, the pay configuration, the available
 * pay methods and the order being confirmed. Fields are package-private with public accessors, and
 * none is initialised, so each is null until set.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class PayPageInfo {

    /**
     * Both coupons use CouponInfo, whose local isUse flag can mark which one the user picked.
     */
    CouponInfo mer_coupon;
    CouponInfo system_coupon;

    PayConfigInfo pay_config;
    ArrayList<PayTypeInfo> pay_method;
    OrderConfirmInfo order_info;

    public ArrayList<PayTypeInfo> getPay_method() {
        return pay_method;
    }

    public void setPay_method(ArrayList<PayTypeInfo> pay_method) {
        this.pay_method = pay_method;
    }

    public OrderConfirmInfo getOrder_info() {
        return order_info;
    }

    public void setOrder_info(OrderConfirmInfo order_info) {
        this.order_info = order_info;
    }

    public PayConfigInfo getPay_config() {
        return pay_config;
    }

    public void setPay_config(PayConfigInfo pay_config) {
        this.pay_config = pay_config;
    }

    public CouponInfo getMer_coupon() {
        return mer_coupon;
    }

    public void setMer_coupon(CouponInfo mer_coupon) {
        this.mer_coupon = mer_coupon;
    }

    public CouponInfo getSystem_coupon() {
        return system_coupon;
    }

    public void setSystem_coupon(CouponInfo system_coupon) {
        this.system_coupon = system_coupon;
    }
}
