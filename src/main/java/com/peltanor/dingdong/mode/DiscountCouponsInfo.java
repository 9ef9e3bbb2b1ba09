/*
 * A Serializable coupon record, which lets it be placed in a Bundle or Intent extra. Its amounts,
 * dates and coupon_type are kept as strings and never parsed here.
 */
package com.peltanor.dingdong.mode;

import java.io.Serializable;

public class DiscountCouponsInfo implements Serializable {

    public int id;
    public String name;
    /**
     * money and full_money are separate strings; nothing here compares one with the other.
     */
    public String money;
    public String full_money;
    public String symbol;
    /**
     * start_date and end_date stay as text, and this class does not check validity by date.
     */
    public String start_date;
    public String end_date;
    public String coupon_type;
    /**
     * As an int, an unset status reads 0, which is not one of the listed values.
     */
    public int coupon_status;//1、2、3

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getFull_money() {
        return full_money;
    }

    public void setFull_money(String full_money) {
        this.full_money = full_money;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }

    public int getCoupon_status() {
        return coupon_status;
    }

    public void setCoupon_status(int coupon_status) {
        this.coupon_status = coupon_status;
    }
}
