package com.peltanor.dingdong.banner.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

/**
 * Lays the banner pages out in a row and tells CenterScrollListener which page is nearest the
 * middle and how far it is from it.
 */
public class OverFlyingLayoutManager extends LinearLayoutManager {
    OnPageChangeListener onPageChangeListener;

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * @param orientation OrientationHelper.HORIZONTAL or VERTICAL
     */
    public OverFlyingLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * Adapter position of the page nearest the middle, or 0 when none is laid out.
     */
    public int getCurrentPosition() {
        View child = nearestChild();
        return child == null ? 0 : getPosition(child);
    }

    /**
     * Distance to scroll so that the nearest page sits in the middle.
     */
    public int getOffsetToCenter() {
        View child = nearestChild();
        return child == null ? 0 : centerOf(child) - parentCenter();
    }

    private View nearestChild() {
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (nearest == null || Math.abs(centerOf(child) - parentCenter()) < Math.abs(centerOf(nearest) - parentCenter())) {
                nearest = child;
            }
        }
        return nearest;
    }

    private int centerOf(View child) {
        if (getOrientation() == VERTICAL) {
            return (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
        }
        return (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
    }

    private int parentCenter() {
        if (getOrientation() == VERTICAL) {
            return (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
        }
        return (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
    }
}
