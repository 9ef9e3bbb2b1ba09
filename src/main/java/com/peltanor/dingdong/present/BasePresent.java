/*
 * Base presenter whose constructor stores the activity and view, then calls initData and
 * initEvent; these hooks run before subclass field initializers and constructor bodies.
 */
package com.peltanor.dingdong.present;

import android.app.Activity;

import com.nz.baseutils.BaseLayoutView;

public abstract class BasePresent<T extends BaseLayoutView> {
    protected T layoutView;
    protected Activity activity;

    public BasePresent(Activity activity, T layoutView) {
        this.activity = activity;
        this.layoutView = layoutView;
        initData();
        initEvent();

    }

    protected abstract void initData();

    protected abstract void initEvent();
}
