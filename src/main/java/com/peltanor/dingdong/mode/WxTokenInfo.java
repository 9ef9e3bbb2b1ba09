/*
 * Pairs an openid string with an access_token string, both null until set; the getters return
 * exactly what the setters stored.
 */
package com.peltanor.dingdong.mode;

public class WxTokenInfo {

    public String openid;
    public String access_token;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
