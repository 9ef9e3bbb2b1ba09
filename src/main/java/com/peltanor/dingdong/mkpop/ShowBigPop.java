/*
 * Shows one image, loaded from a URL, in a full-screen, focusable popup over an activity, and
 * closes the popup when the image is tapped. The constructor inflates the layout and looks up the
 * image view. It then wires the tap to dismiss and hands the URL to PicassUtil to fill that view.
 * showPop shows the popup centred if it is hidden and dismisses it if it is already showing.
 */
package com.peltanor.dingdong.mkpop;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nz.baseutils.PicassUtil;
import com.peltanor.dingdong.R;

/**
 * 放大图片
 */
public class ShowBigPop extends PopupWindow {

    private View contentView;
    private Activity act;
    private ImageView iv_big_pic;
    private ShowBigPop.OnClickItem onClickItem;

    public interface OnClickItem { //创建接口
        void click(int pos);
    }

    public ShowBigPop(Activity act, ShowBigPop.OnClickItem onClickItem, String imageurl) {
        this.act = act;
        // init must run before initClick and the image load, because findView inside it is what
        // assigns iv_big_pic; the later steps would otherwise get a null view.
        init();
        initClick();
        PicassUtil.loadImg(act, imageurl, iv_big_pic);
        this.onClickItem = onClickItem; // 传接口的引用
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) act
                .getSystemService(act.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.show_big_pic, null);

        findView();
        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽度
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高度
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // 获取焦点
        this.setFocusable(true);


    }

    private void findView() {
        iv_big_pic = (ImageView) contentView.findViewById(R.id.iv_big_pic);
    }

    private void initClick() {
        iv_big_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void showPop() {
        if (!this.isShowing()) {
            // Gravity.CENTER with zero offsets places the full-screen popup in the middle of the
            // window.
            this.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        } else {
            // Calling showPop a second time closes the popup again.
            this.dismiss();
        }
    }
}
