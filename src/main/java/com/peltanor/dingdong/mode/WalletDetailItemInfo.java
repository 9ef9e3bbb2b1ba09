/*
 * Holds one wallet line as strings with plain accessors: avatar, data_type_text, date_time, type
 * and money. type is a free String rather than an enum, so any value is accepted. money and
 * date_time stay as text, in whatever format the setter received; all fields start null.
 */
package com.peltanor.dingdong.mode;

public class WalletDetailItemInfo {

    public String avatar;
    public String data_type_text;
    public String date_time;
    public String type;//inc：收入
    public String money;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getData_type_text() {
        return data_type_text;
    }

    public void setData_type_text(String data_type_text) {
        this.data_type_text = data_type_text;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
