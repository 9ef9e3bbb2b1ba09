/*
 * Defaults for a new order: one address, a coupon list, and an amount with two symbol strings, all
 * as public fields with plain accessors.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class DefaultOrderInfo {

    public AddressInfo address_list;//默认地址，单个对象
    /**
     * When unset, it is null rather than an empty list.
     */
    public ArrayList<DiscountCouponsInfo> coupon_list;
    public String money;
    /**
     * money_symbol and symbol are distinct fields; this class does not tie either one to money.
     */
    public String money_symbol;
    public String symbol;

    public AddressInfo getAddress_list() {
        return address_list;
    }

    public void setAddress_list(AddressInfo address_list) {
        this.address_list = address_list;
    }

    public ArrayList<DiscountCouponsInfo> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(ArrayList<DiscountCouponsInfo> coupon_list) {
        this.coupon_list = coupon_list;
    }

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

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
