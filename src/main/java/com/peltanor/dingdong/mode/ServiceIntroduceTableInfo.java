/*
 * Holds one entry of three strings: descriptor, unit_price and unit. Price and unit are separate
 * text fields, so joining or formatting them is left to whoever displays the entry.
 */
package com.peltanor.dingdong.mode;

public class ServiceIntroduceTableInfo {

    public String descriptor;
    public String unit_price;
    public String unit;

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
