/*
 * Caches the logged-in UserInfo in a process-wide singleton backed by shared preferences under the
 * "user_info" key. Reads fill the cache from storage once. Both setters write storage first and
 * then the cache, and setClear empties both, so the next read goes back to storage.
 */
package com.peltanor.dingdong.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.mode.UserInfo;

public class LoginManager {
    private UserInfo loginInfo;
    public static LoginManager instance;
    public static LoginManager getInstance(){
        if (instance==null){
            instance=new LoginManager();
        }
        return instance;
    }

    private LoginManager(){}
    public UserInfo getLoginInfo(Context activity){
        if (loginInfo==null){
            loginInfo= SharedPreferencesUtil.getInstance(activity.getApplicationContext()).getObject("user_info", UserInfo.class);
        }
        return loginInfo;
    }

    /**
     * The JSON text is parsed into a UserInfo first, so storage and cache both get the parsed
     * object rather than the raw text.
     */
    public void setLoginInfo(Context activity, String loginInfo) {
        UserInfo userInfo=JSON.parseObject(loginInfo,UserInfo.class);
        SharedPreferencesUtil.getInstance(activity.getApplicationContext()).putObject("user_info", userInfo);
        this.loginInfo = userInfo;
    }


    public void setLoginInfo(Context activity, UserInfo loginInfo) {
        SharedPreferencesUtil.getInstance(activity.getApplicationContext()).putObject("user_info", loginInfo);
        this.loginInfo = loginInfo;
    }

    /**
     * An empty string, not a null object, is written under the key; what getObject then returns
     * for it is up to SharedPreferencesUtil.
     */
    public void setClear(Context activity){
        this.loginInfo = null;
        SharedPreferencesUtil.getInstance(activity.getApplicationContext()).putString("user_info",  "");
    }

}
