/*
 * Holds the views of the order list screen: five order labels, a pull-to-refresh order list, two
 * empty-state panels and a reload label. The constructor passes the activity and the my_order
 * layout to initView. All fields are private and reached through getter and setter pairs.
 */
package com.peltanor.dingdong.layoutview;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nz.baseutils.BaseLayoutView;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.view.MyPullToRefreshListView;

public class OrderLayoutView extends BaseLayoutView {

    /**
     * The five order labels are separate fields, so switching between them means calling each
     * getter rather than looping over a list.
     */
    private TextView tv_all_order;
    private TextView tv_dzf_order;
    private TextView tv_dqr_order;

    private TextView tv_fixing_order;
    private TextView tv_finish_order;
    /**
     * The order list uses the project's MyPullToRefreshListView, and its getter returns that type,
     * not a plain ListView.
     */
    private MyPullToRefreshListView lv_order;
    /**
     * Both empty-state panels are LinearLayouts despite their rl_ prefix. Showing one and hiding
     * the other is left to the caller.
     */
    private  LinearLayout rl_no_data;
    private LinearLayout rl_no_load;
    private TextView tv_just_load;


    public TextView getTv_dqr_order() {
        return tv_dqr_order;
    }

    public void setTv_dqr_order(TextView tv_dqr_order) {
        this.tv_dqr_order = tv_dqr_order;
    }

    public MyPullToRefreshListView getLv_order() {
        return lv_order;
    }

    public void setLv_order(MyPullToRefreshListView lv_order) {
        this.lv_order = lv_order;
    }

    /**
     * The constructor sits among the accessors; it still runs initView before any getter can be
     * used.
     */
    public OrderLayoutView(Activity context) {
        initView(context, R.layout.my_order);
    }

    public TextView getTv_all_order() {
        return tv_all_order;
    }

    public void setTv_all_order(TextView tv_all_order) {
        this.tv_all_order = tv_all_order;
    }

    public TextView getTv_dzf_order() {
        return tv_dzf_order;
    }

    public void setTv_dzf_order(TextView tv_dzf_order) {
        this.tv_dzf_order = tv_dzf_order;
    }

    public TextView getTv_fixing_order() {
        return tv_fixing_order;
    }

    public void setTv_fixing_order(TextView tv_fixing_order) {
        this.tv_fixing_order = tv_fixing_order;
    }

    public TextView getTv_finish_order() {
        return tv_finish_order;
    }

    public void setTv_finish_order(TextView tv_finish_order) {
        this.tv_finish_order = tv_finish_order;
    }

    /**
     * tv_just_load is a separate TextView from the two panels, so its getter returns it on its own
     * and not through rl_no_load.
     */
    public TextView getTv_just_load() {
        return tv_just_load;
    }

    public void setTv_just_load(TextView tv_just_load) {
        this.tv_just_load = tv_just_load;
    }

    public LinearLayout getRl_no_data() {
        return rl_no_data;
    }

    public void setRl_no_data(LinearLayout rl_no_data) {
        this.rl_no_data = rl_no_data;
    }

    public LinearLayout getRl_no_load() {
        return rl_no_load;
    }

    public void setRl_no_load(LinearLayout rl_no_load) {
        // Setters only store the reference and do not alter the inflated layout.
        this.rl_no_load = rl_no_load;
    }
}
