/*
 * Payment settlement figures for one order. They cover whether the balance is enough, the balance
 * itself, the merchant's share, the original total, each discount applied, the amount left to pay
 * online and what was actually paid. Every amount is a string, while is_recharge and card_discount
 * are ints. The class only stores these figures and derives none of them.
 */
package com.peltanor.dingdong.mode;

public class PayConfigInfo {
    /**
     * As an int, any value other than 1 or 0 is kept as given; nothing here maps it.
     */
    public int is_recharge;//账户余额是否够支付，1：充值 0：去支付
    public String balance_money;//余额
    public String merchant_money;//商家实收
    public String total_money;//订单原价
    /**
     * A string here, while PushDataInfo holds its order_id as an int, so moving an id between the
     * two needs a conversion.
     */
    public String order_id;//订单号
    public int card_discount;	//年卡优惠,0:没有使用;1:已使用
    /**
     * Example: a value of "0" means no reduction, and "3.00" means a reduction of 3.00 was
     * applied. Since it is a string, it must be parsed before it can be compared with zero.
     */
    public String wx_cheap;	//是否使用微信免密支付立减,0:没有使用;>0:已使用(此金额就是立减金额)
    public String merchant_coupon_discount; //商家优惠券,>0:已使用(此金额就是优惠金额)
    public String system_coupon_discount;	//系统优惠券,>0:已使用(此金额就是优惠金额)
    /**
     * The same rule holds here as for the coupon fields: parse the string, and a result above zero
     * is the amount deducted.
     */
    public String score_money;	//积分抵扣钱,>0:已使用(此金额就是抵扣金额)
    public String score_count;	//本单后的可用积分
    /**
     * This class does no subtraction of the discounts above from total_money; it only keeps the
     * figure it is given.
     */
    public String online_pay;	//最终需要在线支付的金额

    public String pay_infact;//实际支付的余额(在线支付等于实际支付)

    public int getIs_recharge() {
        return is_recharge;
    }

    public void setIs_recharge(int is_recharge) {
        this.is_recharge = is_recharge;
    }

    public String getBalance_money() {
        return balance_money;
    }

    public void setBalance_money(String balance_money) {
        this.balance_money = balance_money;
    }

    public String getMerchant_money() {
        return merchant_money;
    }

    public void setMerchant_money(String merchant_money) {
        this.merchant_money = merchant_money;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getCard_discount() {
        return card_discount;
    }

    public void setCard_discount(int card_discount) {
        this.card_discount = card_discount;
    }

    public String getWx_cheap() {
        return wx_cheap;
    }

    public void setWx_cheap(String wx_cheap) {
        this.wx_cheap = wx_cheap;
    }

    public String getMerchant_coupon_discount() {
        return merchant_coupon_discount;
    }

    public void setMerchant_coupon_discount(String merchant_coupon_discount) {
        this.merchant_coupon_discount = merchant_coupon_discount;
    }

    public String getSystem_coupon_discount() {
        return system_coupon_discount;
    }

    public void setSystem_coupon_discount(String system_coupon_discount) {
        this.system_coupon_discount = system_coupon_discount;
    }

    public String getScore_money() {
        return score_money;
    }

    public void setScore_money(String score_money) {
        this.score_money = score_money;
    }

    public String getScore_count() {
        return score_count;
    }

    public void setScore_count(String score_count) {
        this.score_count = score_count;
    }

    public String getOnline_pay() {
        return online_pay;
    }

    public void setOnline_pay(String online_pay) {
        this.online_pay = online_pay;
    }

    public String getPay_infact() {
        return pay_infact;
    }

    public void setPay_infact(String pay_infact) {
        this.pay_infact = pay_infact;
    }
}
