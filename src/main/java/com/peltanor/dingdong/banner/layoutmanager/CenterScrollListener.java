/*
 * Watches scroll-state changes of a RecyclerView whose layout manager is an
 * OverFlyingLayoutManager and keeps the current item centred. Every new state is forwarded to the
 * manager's page listener. When scrolling stops, it either reports the current position as
 * selected or, if the item is off centre, starts a smooth scroll by the offset. In that second
 * case, selection is reported on the following idle callback instead. mAutoSet carries the fact
 * that the listener started a scroll from one idle callback to the next.
 */
package com.peltanor.dingdong.banner.layoutmanager;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;

/**
 * 该类的作用可以在放大缩小基础上自动滚动到正中间
 */
public class CenterScrollListener extends  RecyclerView.OnScrollListener {
    /**
     * Becomes true only right after smoothScrollBy is issued, so the idle that ends that scroll
     * reports selection without measuring and recentring again.
     */
    private boolean mAutoSet = false;//是否正在自动滚动到中间

    /**
     * 滑动停止时，把偏离中间的Item自动滚回正中间，并向外部通知选中位置
     * 调用时机：新的滑动状态
     * 参数1：当前view
     * 参数2：新的状态(空闲SCROLL_STATE_IDLE,正在拖动SCROLL_STATE_DRAGGING,正在惯性滑动SCROLL_STATE_SETTLING)
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The cast assumes an OverFlyingLayoutManager; any other manager makes this throw
        // ClassCastException on the first state change.
        OverFlyingLayoutManager layoutManager = (OverFlyingLayoutManager) recyclerView.getLayoutManager();
        OverFlyingLayoutManager.OnPageChangeListener mOnPageChangeListener=layoutManager.onPageChangeListener;

        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(newState);//向外部提供 当前是什么状态
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {//RecyclerView空闲状态的回调
            if (mAutoSet) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(layoutManager.getCurrentPosition());//向外部提供 当前选中的位置
                }
                mAutoSet = false;
            } else {
                // Example: a horizontal offset of 40 leads to smoothScrollBy(40, 0); the next idle
                // finds mAutoSet true and reports getCurrentPosition().
                int offSet = layoutManager.getOffsetToCenter();//获得自己与屏幕中间的偏移位置 offSet
                if (offSet != 0) {
                    if (layoutManager.getOrientation() == OrientationHelper.VERTICAL) {
                        recyclerView.smoothScrollBy(0, offSet);//参数表示自己要偏移到的X,Y轴上距离(相对于自己已有位置的偏移量)
                    } else {
                        recyclerView.smoothScrollBy(offSet, 0);
                    }
                    mAutoSet = true;//自动显示中心
                } else {
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageSelected(layoutManager.getCurrentPosition());//向外部提供 当前选中的位置
                    }
                    mAutoSet = false;
                }
            }
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            // If the user drags during the auto scroll, the flag is dropped, so the next idle
            // measures the offset again instead of reporting a position that may still be off
            // centre.
            mAutoSet = false;
        }
    }
}
