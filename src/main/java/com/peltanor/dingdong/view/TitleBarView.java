/*
 * Standard title bar inflated from normal_title_layout, showing a title and a back arrow. Its
 * text, background color and text size come from the TitleBar XML attributes. The back arrow runs
 * an optional GoBack callback and then finishes the host activity. Setters hide parts or change
 * the title after inflation.
 */
package com.peltanor.dingdong.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltanor.dingdong.R;

/**
 * 标准标题栏
 */

public class TitleBarView extends RelativeLayout {

    private Context context;
    private View view;
    private LayoutInflater layoutInflater;

    private TextView tvTitle;
    private ImageView ivGoBack;
    private View title_fgx;

    private String titleText;
    private int titleBgColor;
    private int titleSize;

    private GoBack goBack;

    /**
     * Only the (Context, AttributeSet) constructor calls init; through the others the child views
     * stay unset and the setters cannot be used.
     */
    public TitleBarView(Context context) {
        super(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context,attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        layoutInflater = LayoutInflater.from(this.context);
        view = layoutInflater.inflate(R.layout.normal_title_layout, this, true);

        tvTitle = (TextView) view.findViewById(R.id.tv_title_bar);
        ivGoBack = (ImageView) view.findViewById(R.id.iv_bar_goback);

        title_fgx=(View)view.findViewById(R.id.title_fgx);

        // TitleBar属性索引：0 背景色，1 文字大小，2 标题文字
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.TitleBar);
        titleText = typedArray.getString(R.styleable.TitleBar_title_text);
        // The background defaults to the white color resource when title_bg is absent.
        titleBgColor = typedArray.getColor(R.styleable.TitleBar_title_bg, context.getResources().getColor(R.color.white));
        // The default is 18sp when the attribute is absent. The size is in pixels, and is set as
        // pixels.
        titleSize = typedArray.getDimensionPixelSize(R.styleable.TitleBar_title_size, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));

        tvTitle.setText(titleText);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        /**
         * 默认点击返回键操作
         */
        ivGoBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional, but finish() runs either way, so the context must be
                // an Activity or the cast fails.
                if(goBack!=null)
                    goBack.goBack();
                ((Activity)context).finish();
            }
        });

        setBackgroundColor(titleBgColor);
        // Recycled only after every attribute has been read; it must not be read from afterwards.
        typedArray.recycle();
    }

    public interface GoBack{
        void goBack();
    }

    /**
     * The callback runs before the activity finishes, for work that must happen on back.
     */
    public void setGoBack(GoBack goBack){
        this.goBack = goBack;
    }

    public void setGoBackHide(){
        ivGoBack.setVisibility(GONE);
    }

    public void setTitle(String title){
        tvTitle.setText(title);
    }

    public void setHideTitle(){
        tvTitle.setVisibility(GONE);
    }

    public void setHideBottomLine(){
        title_fgx.setVisibility(GONE);
    }
}
