/*
 * Full-screen share popup with two share targets and a close text. The constructor inflates
 * shared_pop, finds the three views, attaches their listeners and stores OnClickItem. Each target
 * dismisses the popup and reports its position to OnClickItem. showPop shows it centered, or
 * dismisses it if it is already showing.
 */
package com.peltanor.dingdong.mkpop;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltanor.dingdong.R;

public class SharedPop extends PopupWindow {
    private View contentView;
    private Activity act;

    private LinearLayout ll_shared_wx, ll_shared_wx_circle;
    private TextView close_tv;
    private OnClickItem onClickItem;

    public interface OnClickItem {
        void click(int position);
    }

    public SharedPop(Activity context, OnClickItem onClickItem) {
        act = context;
        init();
        initClick();
        // Assigned after initClick, which works because the listeners read this field at click
        // time, not when they are attached.
        this.onClickItem = onClickItem;
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.shared_pop, null);
        // findView must run before initClick, which uses the views it sets.
        findView();
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体的View
        this.setContentView(contentView);
    }

    private void findView() {
        ll_shared_wx = (LinearLayout) contentView.findViewById(R.id.ll_shared_wx);
        ll_shared_wx_circle = (LinearLayout) contentView.findViewById(R.id.ll_shared_wx_circle);
        close_tv = (TextView) contentView.findViewById(R.id.close_tv);
    }

    private void initClick() {
        ll_shared_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, then the callback gets 1 for ll_shared_wx and 2 for
                // ll_shared_wx_circle.
                dismiss();
                onClickItem.click(1);
            }
        });

        ll_shared_wx_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onClickItem.click(2);
            }
        });

        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports nothing to OnClickItem.
                dismiss();
            }
        });
    }

    /**
     * A call while the popup is showing dismisses it instead.
     */
    public void showPop() {
        if (!this.isShowing()) {
            showAtLocation(contentView, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

}
