/*
 * Holds one record as public fields with plain accessors. create_at is a long and reads 0 when
 * never set; money stays a String, so no rounding happens here.
 */
package com.peltanor.dingdong.mode;

public class MyAgentRecordInfo {

    public long create_at;//时间戳
    public String type;//inc：收入
    public String money;

    public long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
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
