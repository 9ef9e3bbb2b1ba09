/*
 * Screen built around a ClassfyLayoutView, which getResLayoutView creates; initData then gives
 * that view to a ClassfyPresent, in the order BaseActivity calls them.
 */
package com.peltanor.dingdong.activity;

import android.view.View;

import com.peltanor.dingdong.layoutview.ClassfyLayoutView;
import com.peltanor.dingdong.present.ClassfyPresent;

public class ClassfyActivity extends BaseActivity {
    public ClassfyLayoutView classfyLayoutView;
    public ClassfyPresent classfyPresent;

    @Override
    protected View getResLayoutView() {
        classfyLayoutView = new ClassfyLayoutView(this);
        return classfyLayoutView.getLayoutView();
    }

    @Override
    protected int getResLayoutId() {
        // Unused, since getResLayoutView never returns null.
        return 0;
    }

    @Override
    protected void initData() {
        classfyPresent = new ClassfyPresent(this, classfyLayoutView);
    }

}
