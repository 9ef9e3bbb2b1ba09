/*
 * Builds a full-screen popup around a layout chosen by a subclass. onCreate stores the activity
 * and inflates the getResId layout into a full-size RelativeLayout that becomes the window
 * content. It then calls the subclass hooks findViewById and setEvent, in that order. onCreate
 * must run before showPop or the id lookup, because both use the wrapper layout it creates.
 */
package com.peltanor.dingdong.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public abstract class BasePop extends PopupWindow {
    protected Activity act;
    private View conentView;
    private int screenW;
    private int screenH;
    RelativeLayout popBgLayout;


    /**
     * Subclasses call this from their constructor, so init must finish before the hooks look up
     * views inside the inflated layout.
     */
    public void onCreate(Activity act) {
        this.act = act;
        init(getResId());
        findViewById();
        setEvent();
    }

    /**
     * The inflated view fills the wrapper, and the window is sized to match the parent, so the
     * popup covers the whole screen.
     */
    private void init(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(layoutId, null);
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenH = dm.heightPixels;
        screenW = dm.widthPixels;

        popBgLayout = new RelativeLayout(act);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popBgLayout.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        conentView.setLayoutParams(lp2);
        popBgLayout.addView(conentView, lp2);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow的View
        this.setContentView(popBgLayout);
        // 这个就会让虚拟键位于PopupWindow的下
        // 这行代理要放到show函数之前 打开键盘
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // A focusable popup receives key and text input, which the soft-input settings above rely
        // on.
        this.setFocusable(true);
        this.update();
        // Alpha is zero, so the background is fully transparent.
        ColorDrawable dw = new ColorDrawable(0x0000000);
        this.setBackgroundDrawable(dw);
    }


    public abstract void findViewById();

    public abstract void setEvent();

    public abstract int getResId();

    /**
     * Acts as a toggle: a hidden popup is shown centred over the screen, and a visible one is
     * dismissed.
     */
    public void showPop() {
        if (!this.isShowing()) {
            this.showAtLocation(popBgLayout, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) popBgLayout.findViewById(id);
    }
}
