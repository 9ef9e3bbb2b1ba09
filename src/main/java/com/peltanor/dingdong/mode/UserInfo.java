/*
 * Holds the logged-in user's profile as public fields with plain getters and setters.
 * LoginManager.getLoginInfo returns it: HomePresent falls back to its city_id when no positive
 * city is saved, and JWebSocketClientService appends its id to the socket URL as the uid query. It
 * also nests an AccessToken, a VersionInfo and a list of YearCard entries, all null until set.
 */
package com.peltanor.dingdong.mode;

import java.util.ArrayList;

public class UserInfo {

    /**
     * A String, appended after "?uid=" exactly as stored when the push socket connects.
     */
    public String id;
    /**
     * HomePresent.getOpenCity picks the open city with this id over the first one in the list.
     */
    public int city_id;
    public String nickname;
    public String avatar;
    public int gender;//1：男
    public String mobile;
    public String mobile_fix;//区号
    public int wechat_bind;//1：已绑定微信
    public int user_agent;//0：不是代理
    public String service_mobile;//客服电话
    /**
     * Kept as text, so no parsing or rounding happens here.
     */
    public String money_mop;//余额
    /**
     * An int, unlike the String money fields, so it reads 0 when never set.
     */
    public int door_fee;
    public AccessToken accessToken;
    public VersionInfo version;
    /**
     * The getter hands out and the setter stores the list itself, not a copy.
     */
    public ArrayList<YearCard> year_card;//年卡

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile_fix() {
        return mobile_fix;
    }

    public void setMobile_fix(String mobile_fix) {
        this.mobile_fix = mobile_fix;
    }

    public int getWechat_bind() {
        return wechat_bind;
    }

    public void setWechat_bind(int wechat_bind) {
        this.wechat_bind = wechat_bind;
    }

    public int getUser_agent() {
        return user_agent;
    }

    public void setUser_agent(int user_agent) {
        this.user_agent = user_agent;
    }

    public String getService_mobile() {
        return service_mobile;
    }

    public void setService_mobile(String service_mobile) {
        this.service_mobile = service_mobile;
    }

    public String getMoney_mop() {
        return money_mop;
    }

    public void setMoney_mop(String money_mop) {
        this.money_mop = money_mop;
    }

    public int getDoor_fee() {
        return door_fee;
    }

    public void setDoor_fee(int door_fee) {
        this.door_fee = door_fee;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public VersionInfo getVersion() {
        return version;
    }

    public void setVersion(VersionInfo version) {
        this.version = version;
    }

    public ArrayList<YearCard> getYear_card() {
        return year_card;
    }

    public void setYear_card(ArrayList<YearCard> year_card) {
        this.year_card = year_card;
    }
}
