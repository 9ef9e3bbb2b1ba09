/*
 * Permission notice popup that only finds its two text views; setEvent adds no handlers, so
 * callers attach click behaviour through the getters.
 */
package com.peltanor.dingdong.popwindow;

import android.app.Activity;
import android.widget.TextView;

import com.peltanor.dingdong.R;

public class PermissionNoticePop extends BasePop {
    TextView tvCancel;
    TextView tvOk;

    /**
     * Runs the full base setup, so both text views are set when the constructor returns.
     */
    public PermissionNoticePop(Activity activity) {
        super.onCreate(activity);
    }

    @Override
    public void findViewById() {
        tvCancel = findViewById(R.id.tvOrder1);
        tvOk = findViewById(R.id.tvOrder2);
    }

    public TextView getTvCancel() {
        return tvCancel;
    }

    public TextView getTvOk() {
        return tvOk;
    }

    @Override
    public void setEvent() {

    }

    @Override
    public int getResId() {
        return R.layout.permission_pop_layout;
    }
}
