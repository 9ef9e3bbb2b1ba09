package com.peltanor.dingdong;

import android.app.Application;
import android.text.TextUtils;

import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.util.Contanst;

/**
 * Restores the language chosen on the My tab (preference "language") before the first screen
 * applies it in attachBaseContext.
 */
public class DingDongApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String language = SharedPreferencesUtil.getInstance(this).getString("language");
        Contanst.LANGUAGE_TYPE = TextUtils.isEmpty(language) ? "zh_CN" : language;
    }
}
