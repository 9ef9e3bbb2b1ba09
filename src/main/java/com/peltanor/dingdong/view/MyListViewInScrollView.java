/*
 * List view that always measures its height with an AT_MOST bound of 536870911, so it grows to
 * show every row when placed inside a scroll view.
 */
package com.peltanor.dingdong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListViewInScrollView extends ListView {
    public MyListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListViewInScrollView(Context context) {
        super(context);
    }

    public MyListViewInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 536870911 is Integer.MAX_VALUE >> 2, small enough to fit beside the MeasureSpec mode
        // bits.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
