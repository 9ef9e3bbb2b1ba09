/*
 * A cost breakdown with every amount held as a String, exactly as received. Nothing here parses,
 * sums or checks the amounts, so total_fee is never recomputed from its parts.
 */
package com.peltanor.dingdong.mode;

public class CostDetailInfo {

    public String appointment_cost;
    public String material_cost;
    public String labor_cost;
    public String total_fee;
    /**
     * Paired with type_differences, which holds the sign as a separate string, so the two must be
     * read together.
     */
    public String price_differences;
    /**
     * coupon_fee and paid_fee are separate strings; paid_fee is not worked out here from total_fee
     * and coupon_fee.
     */
    public String coupon_fee;
    public String paid_fee;
    public String type_differences;//+ 或 -

    public String getAppointment_cost() {
        return appointment_cost;
    }

    public void setAppointment_cost(String appointment_cost) {
        this.appointment_cost = appointment_cost;
    }

    public String getMaterial_cost() {
        return material_cost;
    }

    public void setMaterial_cost(String material_cost) {
        this.material_cost = material_cost;
    }

    public String getLabor_cost() {
        return labor_cost;
    }

    public void setLabor_cost(String labor_cost) {
        this.labor_cost = labor_cost;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getPrice_differences() {
        return price_differences;
    }

    public void setPrice_differences(String price_differences) {
        this.price_differences = price_differences;
    }

    public String getCoupon_fee() {
        return coupon_fee;
    }

    public void setCoupon_fee(String coupon_fee) {
        this.coupon_fee = coupon_fee;
    }

    public String getPaid_fee() {
        return paid_fee;
    }

    public void setPaid_fee(String paid_fee) {
        this.paid_fee = paid_fee;
    }

    public String getType_differences() {
        return type_differences;
    }

    public void setType_differences(String type_differences) {
        this.type_differences = type_differences;
    }
}
