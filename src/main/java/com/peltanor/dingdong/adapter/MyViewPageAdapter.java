/*
 * Pages a list of already-built views in a ViewPager. instantiateItem attaches a page's view to
 * the container, first detaching it from any earlier parent, at full size or at a fixed width.
 * destroyItem removes the page again. updateData, the overridden notifyDataSetChanged and
 * getItemPosition work together so that after a refresh the pager rebuilds its pages instead of
 * keeping the ones it already has.
 */
package com.peltanor.dingdong.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyViewPageAdapter<T extends View> extends PagerAdapter {

    /**
     * Counts pending POSITION_NONE answers. notifyDataSetChanged sets it to the page count, and
     * each getItemPosition call uses up one.
     */
    private int mChildCount = 0;
    private ArrayList<T> mViews = new ArrayList<>();
    /**
     * Fixed page width in pixels. It stays 0 with the one-argument constructor, which means the
     * page fills the parent's width.
     */
    private int width;

    public MyViewPageAdapter(ArrayList<T> views) {
        // A null list is ignored. The adapter keeps its empty list, so getCount returns 0.
        if (views != null) {
            mViews = views;
        }
    }

    public MyViewPageAdapter(ArrayList<T> views, int width) {
        this.width = width;
        if (views != null) {
            mViews = views;
        }
    }
    @Override
    public int getCount() {
        return mViews.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup.LayoutParams params;
        // A positive width such as 300 gives pages 300 pixels wide and full height. Zero or a
        // negative width falls back to MATCH_PARENT in both directions.
        if (width > 0) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (parent != null) {//view用过就必须清除
            parent.removeAllViews();
        }
        // addView needs a view that has no parent; Android throws IllegalStateException otherwise.
        // The detach step above guarantees this for views reused across instantiations.
        container.addView(view, params);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page itself, not the view now at its position: after updateData they can differ.
        container.removeView((View) object);
    }

    public void updateData(ArrayList<T> views) {
        // A null or empty list is ignored, so the pager can't be emptied this way and the previous
        // pages stay in place.
        if (views != null && views.size() > 0) {
            mViews = views;
            notifyDataSetChanged();
        }
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 数据刷新后对每个子项返回POSITION_NONE，使页面重新创建
     */
    @Override
    public int getItemPosition(Object object) {
        // Example: with 3 pages, notifyDataSetChanged sets the counter to 3. The next 3 calls
        // return POSITION_NONE and later calls fall through to the superclass answer.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        // The counter must be set before super runs, because super is what makes the pager call
        // getItemPosition for its current pages.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

}
