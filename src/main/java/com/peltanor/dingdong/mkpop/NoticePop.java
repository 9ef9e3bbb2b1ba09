/*
 * Builds a full-screen notice popup from notice_pop with a message and one or two buttons. Each
 * constructor calls init, which inflates and wraps the layout, sets the window options and finds
 * the text views and the second-button container. The constructor then fills in the texts and
 * click listeners. Each wired button calls its NoticeInterface method and then dismisses, and
 * showPop shows or hides the popup.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mkinterface.NoticeInterface;

public class NoticePop extends PopupWindow {
    private View conentView;
    protected Activity act;
    RelativeLayout popBgLayout, rl_two;
    private int screenW, screenH;
    private TextView tvContent, tvBtn1, tvBtn2, tvfgx;

    /**
     * Two-button form: the first button calls onCLickFirst and the second calls onClickTwoBtn.
     */
    public NoticePop(Activity context, String content, String btn1info, String btn2info,NoticeInterface noticeInterface) {
        this.act = context;
        init(R.layout.notice_pop);
        tvContent.setText(content);
        tvBtn1.setText(btn1info);
        tvBtn2.setText(btn2info);
        tvBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it runs while the popup is still showing.
                noticeInterface.onCLickFirst();
                dismiss();
            }
        });
        tvBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeInterface.onClickTwoBtn();
                dismiss();

            }
        });


    }
    /**
     * One-button form: the divider and the second-button container are hidden, and the second
     * button gets no text or listener.
     */
    public NoticePop(Activity context, String content, String btn1info,NoticeInterface noticeInterface) {
        this.act = context;
        init(R.layout.notice_pop);
        tvContent.setText(content);
        tvBtn1.setText(btn1info);
        tvfgx.setVisibility(View.GONE);
        rl_two.setVisibility(View.GONE);
        tvBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeInterface.onCLickFirst();
                dismiss();
            }
        });
    }

    /**
     * Every field the constructors use stays null until the lookups at the end of this method.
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
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popBgLayout.setLayoutParams(layoutParams);

        // The inflated layout fills the wrapper, which fills the popup, and the popup itself is
        // MATCH_PARENT in both directions.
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
        // Views are looked up in the inflated layout; if an id is absent, the constructor's first
        // use of that field throws NullPointerException.
        tvContent=conentView.findViewById(R.id.mk_tv_content);
        tvBtn1=conentView.findViewById(R.id.mk_tv_first);
        tvfgx=conentView.findViewById(R.id.mk_tv_fgx);
        tvBtn2=conentView.findViewById(R.id.mk_tv_two);
        rl_two=conentView.findViewById(R.id.rl_two);

    }

    /**
     * Toggles between showing the popup centered and dismissing it.
     */
    public void showPop() {
        if (!this.isShowing()) {
            showAtLocation(popBgLayout, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
