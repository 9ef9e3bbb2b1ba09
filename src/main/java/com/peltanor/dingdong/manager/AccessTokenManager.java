/*
 * Holds one AccessToken for the whole process. The token is read lazily from shared preferences
 * under the "user_info" key, which is the same key LoginManager reads and writes. setAccessToken
 * parses a JSON string, stores the parsed object and replaces the cache, so later reads come from
 * memory.
 */
package com.peltanor.dingdong.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.mode.AccessToken;

public class AccessTokenManager {
    private AccessToken accessToken;
    public static AccessTokenManager instance;
    public static AccessTokenManager getInstance(){
        if (instance==null){
            instance=new AccessTokenManager();
        }
        return instance;
    }

    private AccessTokenManager(){}
    public AccessToken getAccessToken(Context activity){
        // Storage is read only while the cache is null, so a null result is read from storage
        // again on the next call.
        if (accessToken==null){
            accessToken= SharedPreferencesUtil.getInstance(activity.getApplicationContext()).getObject("user_info", AccessToken.class);
        }
        return accessToken;
    }

    public void setAccessToken(Context activity, String accessToken) {
        AccessToken token=JSON.parseObject(accessToken,AccessToken.class);
        SharedPreferencesUtil.getInstance(activity.getApplicationContext()).putObject("user_info", token);
        this.accessToken = token;
    }

}
