package com.peltanor.dingdong.util;

import android.content.Context;

import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mode.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide constants and the request headers.
 */
public final class Contanst {
    /**
     * "zh_CN" or "zh_MO". Written by the language switch and restored at start by the
     * Application, so it is never null.
     */
    public static String LANGUAGE_TYPE = "zh_CN";

    /** Broadcast by WXEntryActivity after a WeChat sign-in for binding (state not "1234"). */
    public static final String BIND_WX_ACTION = "dong.jx.bind_wx";
    /** Broadcast by WXEntryActivity after a WeChat sign-in for logging in (state "1234"). */
    public static final String WX_LOAD_ACTION = "dong.jx.wx_load";
    /** The signature permission that a sender of the two WeChat broadcasts must hold. */
    public static final String WX_BROADCAST_PERMISSION = "com.peltanor.dingdong.permission.WX_BROADCAST";

    /** Address of the order push socket; its host and port follow the server.url setting. */
    public static final String SOCKET_URL = "ws://push.example/socket";

    private Contanst() {
    }

    /**
     * Headers for every backend request: the login token under "access_token", only when logged in.
     */
    public static Map<String, String> getHeads(Context context) {
        Map<String, String> heads = new HashMap<>();
        UserInfo userInfo = LoginManager.getInstance().getLoginInfo(context);
        if (userInfo != null && userInfo.getAccessToken() != null && userInfo.getAccessToken().getAccess_token() != null) {
            heads.put("access_token", userInfo.getAccessToken().getAccess_token());
        }
        return heads;
    }
}
