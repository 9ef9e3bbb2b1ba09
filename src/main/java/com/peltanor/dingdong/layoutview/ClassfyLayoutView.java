/*
 * Holds the two list views of the service category screen, one named for top-level classes and one
 * for all sub-classes, and sets up the service_class layout through the base class's initView when
 * it is constructed.
 */
package com.peltanor.dingdong.layoutview;

import android.app.Activity;
import android.widget.ListView;

import com.nz.baseutils.BaseLayoutView;
import com.peltanor.dingdong.R;

public class ClassfyLayoutView  extends BaseLayoutView {

    ListView mk_big_class;
    ListView mk_all_sub_class;


    public ListView getMk_big_class() {
        return mk_big_class;
    }

    public void setMk_big_class(ListView mk_big_class) {
        this.mk_big_class = mk_big_class;
    }

    public ListView getMk_all_sub_class() {
        return mk_all_sub_class;
    }

    public void setMk_all_sub_class(ListView mk_all_sub_class) {
        this.mk_all_sub_class = mk_all_sub_class;
    }

    /**
     * The activity is handed straight to initView together with the fixed layout id.
     */
    public ClassfyLayoutView(Activity context) {
        initView(context, R.layout.service_class);

    }
}
