/*
 * A Serializable record of a saved address, which lets it be placed in a Bundle or Intent extra.
 * Every field is public and mirrored by a plain getter and setter that does no checks.
 */
package com.peltanor.dingdong.mode;

import java.io.Serializable;

public class AddressInfo implements Serializable {

    /**
     * An id and an address_id are both held and set independently; no accessor maps one to the
     * other.
     */
    public int id;
    public int address_id;
    public int user_id;
    /**
     * The contact name and phone are stored as given, with no format check.
     */
    public String name;
    public String phone;
    public int phone_fix;//区号
    /**
     * These region ids are mirrored as text by the *_name fields below. Each setter changes only
     * one side, so callers must set an id and its name together to keep them matching.
     */
    public int province_id;
    public int city_id;
    public int area_id;
    public String province_name;
    public String city_name;
    public String area_name;
    public String address;
    /**
     * When unset, it reads 0, like every int field here.
     */
    public int is_default;//1：默认地址
    /**
     * Stored as an int; an absent value also reads as 0.
     */
    public int door_fee;
    public int is_meal_vip;//1：年卡地址
    /**
     * Kept as raw text; nothing here parses it or compares it as a date.
     */
    public String end_limit_date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPhone_fix() {
        return phone_fix;
    }

    public void setPhone_fix(int phone_fix) {
        this.phone_fix = phone_fix;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getDoor_fee() {
        return door_fee;
    }

    public void setDoor_fee(int door_fee) {
        this.door_fee = door_fee;
    }

    public int getIs_meal_vip() {
        return is_meal_vip;
    }

    public void setIs_meal_vip(int is_meal_vip) {
        this.is_meal_vip = is_meal_vip;
    }

    public String getEnd_limit_date() {
        return end_limit_date;
    }

    public void setEnd_limit_date(String end_limit_date) {
        this.end_limit_date = end_limit_date;
    }
}
