/*
 * Base for full-screen popups built from a layout that subclasses name through getResId. onCreate
 * must be called first. It inflates the layout into a full-screen RelativeLayout wrapper with a
 * transparent background, then calls findViewById so the subclass can look up its views, then
 * calls setEvent to wire them. showPop toggles the popup, and the generic findViewById searches
 * the wrapper.
 */
package com.peltanor.dingdong.mkpop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public abstract class BasePop extends PopupWindow  {
    private View conentView;
    protected Activity act;
    RelativeLayout popBgLayout;
    private int screenW, screenH;

    /**
     * The order matters: views exist only after init, and setEvent needs the views found by
     * findViewById.
     */
    public void onCreate(Activity context) {
        this.act = context;
        init(getResId());
        findViewById();
        setEvent();
    }

    private void init(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(layoutId, null);
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenH = dm.heightPixels;
        screenW = dm.widthPixels;

        //主布局
        popBgLayout = new RelativeLayout(act);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popBgLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        conentView.setLayoutParams(mLayoutParams);
        popBgLayout.addView(conentView, mLayoutParams);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setContentView(popBgLayout);// 设置弹出窗体的View
        this.setInputMethodMode(INPUT_METHOD_NEEDED); //设置弹出窗体需要软键盘，防止部分手机键盘挡住输入框
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        this.setFocusable(true);// 设置弹出窗体可点击
        this.update();
        // 0x00000000 is fully transparent, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

    }
    public abstract void setEvent();

    public abstract int getResId();

    public abstract void findViewById();


    /**
     * A second call while the popup is showing dismisses it instead of showing it again.
     */
    public void showPop(){
        if (!this.isShowing()) {
            showAtLocation(popBgLayout, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Searches the wrapper, so it finds any view in the inflated layout, and a missing id gives
     * null. The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
     * assignment.
     */
    public <T extends View> T findViewById(int id) {
        return (T) popBgLayout.findViewById(id);
    }
}
