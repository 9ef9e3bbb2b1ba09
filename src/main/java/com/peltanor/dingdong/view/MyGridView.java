/*
 * Grid view that measures to the full height of its contents, so it can sit inside a scrolling
 * parent.
 */
package com.peltanor.dingdong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/*
 * 继承自GridView，测量时展开高度以显示全部内容，用于嵌套在滚动视图中
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 (536870911) fits in a MeasureSpec's size bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
