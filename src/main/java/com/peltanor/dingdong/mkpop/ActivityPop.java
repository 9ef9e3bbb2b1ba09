/*
 * Shows a full-screen popup with one image, loaded from a URL, and a close button. Each
 * constructor calls init, which inflates mk_activity_pop, wraps it in a full-screen
 * RelativeLayout, sets the window options and finds the image and close views. Only after that can
 * the constructor attach listeners and request the image. showPop then shows or hides the popup.
 */
package com.peltanor.dingdong.mkpop;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nz.baseutils.PicassUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mkinterface.NoticeInterface;

public class ActivityPop extends PopupWindow {
    private View conentView;
    protected Activity act;
    RelativeLayout popBgLayout;
    private int screenW, screenH;
    ImageView ivActivity;
    ImageView ivClose;
    /**
     * Tapping the image or the close button only dismisses the popup.
     */
    public ActivityPop(Activity context, String imageUrl) {
        this.act = context;
        init(R.layout.mk_activity_pop);
        ivActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Called at construction, so the image is requested before showPop.
        PicassUtil.loadImg(act, imageUrl, ivActivity);


    }
    /**
     * Same layout, but tapping the image calls onCLickFirst before dismissing; the close button
     * still dismisses without a callback.
     */
    public ActivityPop(Activity context, String imageUrl,NoticeInterface noticeInterface) {
        this.act = context;
        init(R.layout.mk_activity_pop);
        ivActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeInterface.onCLickFirst();
                dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        PicassUtil.loadImg(act, imageUrl, ivActivity);


    }

    /**
     * This must finish before the constructors touch ivActivity or ivClose, which stay null until
     * the last two lines.
     */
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
        // The wrapper fills the popup, which is itself set to MATCH_PARENT below, so the layout
        // covers the whole window.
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
        // Views are looked up in conentView, the inflated layout, not in the wrapper.
        ivActivity=conentView.findViewById(R.id.iv_act);
        ivClose=conentView.findViewById(R.id.iv_close);


    }
    /**
     * Toggles the popup: a call while it is hidden shows it centered, and a call while it is
     * showing dismisses it.
     */
    public void showPop(){
        if (!this.isShowing()) {
            showAtLocation(popBgLayout, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

}
