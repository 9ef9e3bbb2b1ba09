/*
 * Scroll view that reports scroll start and return-to-top to an OnScrollListener, and reaching the
 * top or bottom edge to an ISmartScrollChangedListener. Edge state is set from onOverScrolled.
 * Before Gingerbread it is instead recomputed from the scroll offset in onScrollChanged. Either
 * path then notifies the edge listener.
 */
package com.peltanor.dingdong.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView
{

	private OnScrollListener listener;
	/**
	 * Set on the first ACTION_MOVE of a gesture and cleared on ACTION_UP, so a touch drag calls
	 * onScrollStart once per gesture.
	 */
	private boolean isMoved;

	private float clickX;
	private float clickY;


	public MyScrollView(Context context)
	{
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener l)
	{
		listener=l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(MotionEvent.ACTION_DOWN==event.getAction()) {
			clickX = event.getX();
		}

		if(MotionEvent.ACTION_MOVE==event.getAction() && isMoved==false) {
			if(listener!=null) {
				listener.onScrollStart();
			}
			isMoved=true;
		}

		if(MotionEvent.ACTION_UP==event.getAction()) {
			isMoved=false;
		}

		return super.onTouchEvent(event);
	}
	
	
	/*回弹控制*/

	public interface ISmartScrollChangedListener {
		void onScrolledToTop();
		void onScrolledToBottom();
	}

	private boolean isScrolledToTop = true;
	private boolean isScrolledToBottom = false;
	private ISmartScrollChangedListener mSmartScrollChangedListener;

	public void setScanScrollChangedListener(ISmartScrollChangedListener smartScrollChangedListener) {
		mSmartScrollChangedListener = smartScrollChangedListener;
	}


	// 处理OverScrolled回调，更新isScrolledToTop、isScrolledToBottom值
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		// An offset of 0 clamped by the bounds means the top; any other clamped offset means the
		// bottom.
		if (scrollY == 0) {
			this.isScrolledToTop = clampedY;
			this.isScrolledToBottom = false;
		} else {
			this.isScrolledToTop = false;
			this.isScrolledToBottom = clampedY;
		}
		notifyScrollChangedListeners();
	}

	private void notifyScrollChangedListeners() {

		// Top wins over bottom; nothing is sent when neither edge is reached.
		if (this.isScrolledToTop) {
			if (mSmartScrollChangedListener != null) {
				mSmartScrollChangedListener.onScrolledToTop();
			}
		} else if (this.isScrolledToBottom) {
			if (mSmartScrollChangedListener != null) {
				mSmartScrollChangedListener.onScrolledToBottom();
			}
		}

	}

	// 对外获取isScrolledToTop、isScrolledToBottom的方法
	public boolean isScrolledToTop() {
		return isScrolledToTop;
	}

	public boolean isScrolledToBottom() {
		return isScrolledToBottom;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// onScrollStart also fires here on every scroll change below the top, so listeners can
		// receive it many times.
		if(t<=0) {
			if(listener!=null) {
				listener.onScrollTop();
			}
		} else {
			if(listener!=null) {
				listener.onScrollStart();
			}
		}
		// Older platforms get no onOverScrolled call, so the edges are worked out by hand.
		// Example: scrollY 300, height 800, no padding and a child 1100 tall give 300 + 800 =
		// 1100, which is the bottom.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			if (getScrollY() == 0) {
				isScrolledToTop = true;
				isScrolledToBottom = false;
			} else if (getScrollY() + getHeight()
					- getPaddingTop() - getPaddingBottom()
					== getChildAt(0).getHeight()) {
				isScrolledToBottom = true;
				isScrolledToTop = false;
			} else {
				isScrolledToTop = false;
				isScrolledToBottom = false;
			}
			notifyScrollChangedListeners();
		}
	}

	public static interface OnScrollListener
	{
		void onScrollStart();
		void onScrollTop();

	}


}
