package com.peltanor.dingdong.banner;

import android.content.Context;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.peltanor.dingdong.banner.layoutmanager.CenterScrollListener;
import com.peltanor.dingdong.banner.layoutmanager.OverFlyingLayoutManager;

/**
 * Horizontal picture banner: one page per item, settling with a page in the middle. Pictures
 * added to the adapter after setAdapter show once the adapter is notified.
 */
public class BannerLayout extends RecyclerView {

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new OverFlyingLayoutManager(context, OrientationHelper.HORIZONTAL));
        addOnScrollListener(new CenterScrollListener());
    }
}
