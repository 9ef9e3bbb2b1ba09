/*
 * Serializable coupon or voucher record with an id, an amount and a discount, all as strings, plus
 * a local isUse flag. The constructor sets nothing, so isUse starts false and the strings start
 * null.
 */
package com.peltanor.dingdong.mode;

import java.io.Serializable;

/**
 * 优惠券、代金券
 */
public class CouponInfo implements Serializable {

    public String had_id;
    public String order_money;//代金券：抵扣现 	vip_discount：打折，discount：折扣
    public String discount;

    /**
     * Kept only on the client, so the selection state lives here and not in any id field.
     */
    public boolean isUse;//本地是否选中属性

    public boolean isUse() {
        return isUse;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    public CouponInfo() {
    }

    public String getHad_id() {
        return had_id;
    }

    public void setHad_id(String had_id) {
        this.had_id = had_id;
    }

    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
