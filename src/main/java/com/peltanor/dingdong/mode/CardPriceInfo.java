/*
 * Price entry holding a regular fee and a member fee as plain ints, plus a name such as a discount
 * label and a unit string. No scale or currency is stored with the fees; unit is a separate
 * free-form string, and both ints read 0 until set.
 */
package com.peltanor.dingdong.mode;

public class CardPriceInfo {

    public int door_fee;//普通用户价格
    public String name;//标题  9.2折
    public int vip_door_fee;//会员价格
    public String unit;//单位

    public int getDoor_fee() {
        return door_fee;
    }

    public void setDoor_fee(int door_fee) {
        this.door_fee = door_fee;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVip_door_fee() {
        return vip_door_fee;
    }

    public void setVip_door_fee(int vip_door_fee) {
        this.vip_door_fee = vip_door_fee;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
