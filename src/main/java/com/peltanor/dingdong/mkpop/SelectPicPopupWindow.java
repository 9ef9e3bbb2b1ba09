/*
 * Bottom dialog offering two choices and a cancel button. Both constructors store the SelectPos
 * listener and call init. init inflates bottom_pic_select, wires the three buttons, places the
 * window at the bottom at full screen width and shows it, so building the dialog displays it. The
 * first constructor then sets the two button labels; the second keeps the labels from the layout.
 */
package com.peltanor.dingdong.mkpop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nz.baseutils.SystemUtil;
import com.peltanor.dingdong.R;

public class SelectPicPopupWindow  extends Dialog {

    private Activity context;
    private TextView camera,pic,cancel;
    private View inflate ;

    private SelectPos selecPos;

    public interface SelectPos{
        void clickfirst();
        void clickTwo();
    }

    /**
     * 功能 照相或从相册选择相片
     *
     * @param context
     * @param selecPos
     */
    public SelectPicPopupWindow(@NonNull Activity context,String firstLabel,String secondLabel, SelectPos selecPos) {
        super(context, R.style.BottomDialog);
        this.context=context;
        this.selecPos = selecPos;
        init();
        // Labels are set after init because init creates the text views.
        camera.setText(firstLabel);
        pic.setText(secondLabel);
    }
    /**
     * 功能 照相或从相册选择相片
     *
     * @param context
     * @param selecPos
     */
    public SelectPicPopupWindow(@NonNull Context context,SelectPos selecPos) {
        super(context, R.style.BottomDialog);
        // init() inflates with this field, so keep the activity, also from inside a wrapper
        // such as a themed context
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // If no Activity is found in the wrapper chain, the field keeps its default null.
        if (context instanceof Activity) {
            this.context = (Activity) context;
        }
        this.selecPos = selecPos;
          init();
    }


    /**
     * Description: 初始化函数.
     */
    private void init() {
        inflate = LayoutInflater.from(context).inflate(R.layout.bottom_pic_select, null);
        camera = (TextView) inflate.findViewById(R.id.tv_one);
        pic = (TextView) inflate.findViewById(R.id.tv_two);
        cancel = (TextView) inflate.findViewById(R.id.cancel);

        // Each choice calls its SelectPos method before dismiss; cancel only dismisses.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecPos.clickfirst();
                dismiss();
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecPos.clickTwo();
                dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(inflate);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width comes from the screen metrics given by SystemUtil. With BOTTOM gravity, y = 20
        // lifts the window 20 pixels above the bottom edge.
        lp.width = SystemUtil.getScreenWith(context).widthPixels; // 宽度
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        // The dialog shows itself here, so callers need not call show after construction.
        show();
    }

}
