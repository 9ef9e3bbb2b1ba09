/*
 * Data for a cash withdrawal page: the linked alipay_phone and wechat_openid, plus
 * usable_cash_amount, money and rate, all kept as strings with plain getters and setters.
 */
package com.peltanor.dingdong.mode;

public class DrawCashPageInfo {

    public String alipay_phone;
    public String wechat_openid;
    /**
     * The amounts and the rate are text; nothing here works out a fee or a payout from them.
     */
    public String usable_cash_amount;
    public String money;
    public String rate;

    public String getAlipay_phone() {
        return alipay_phone;
    }

    public void setAlipay_phone(String alipay_phone) {
        this.alipay_phone = alipay_phone;
    }

    public String getWechat_openid() {
        return wechat_openid;
    }

    public void setWechat_openid(String wechat_openid) {
        this.wechat_openid = wechat_openid;
    }

    public String getUsable_cash_amount() {
        return usable_cash_amount;
    }

    public void setUsable_cash_amount(String usable_cash_amount) {
        this.usable_cash_amount = usable_cash_amount;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
