/*
 * Inflation holder with no view fields of its own; it passes whatever activity and layout id the
 * caller gives to initView.
 */
package com.peltanor.dingdong.layoutview;

import android.app.Activity;

import com.nz.baseutils.BaseLayoutView;

public class ImpLayoutView extends BaseLayoutView {

    public ImpLayoutView(Activity activity, int layoutId) {
        initView(activity, layoutId);
    }

}
