/*
 * Bundles references to the home screen's views: a search row with a keyword input, a banner
 * pager, a category grid, a tips list, three hot-service image slots, three service cards with
 * name and money text, a location label and a scroll container. The constructor hands the activity
 * and the fragment_index layout to the base class's initView. Every field is public and also has a
 * getter and setter. Field access and accessors therefore read and write the same reference and
 * can be mixed freely.
 */
package com.peltanor.dingdong.layoutview;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nz.baseutils.BaseLayoutView;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.view.MyScrollView;

public class HomeLayoutView extends BaseLayoutView {


    /**
     * cl_service1 is the container of the first card. Its text fields are tv_service_name and
     * tv_service_money without a number, while cards two and three pair rl_service2 and
     * rl_service3 with numbered text fields.
     */
    public RelativeLayout cl_service1;
    public EditText et_key_word;

    /**
     * The two tag labels are separate fields with no shared list, so any change to both must touch
     * each one.
     */
    public TextView tv_hot_tag;
    public TextView tv_jx_tag;
    public TextView tv_title_sub;
    public TextView tv_service_name;
    public TextView tv_service_money;
    public TextView tv_service2_name;
    public TextView tv_service2_money;
    public TextView tv_service3_name;
    public TextView tv_service3_money;
    /**
     * The location pair and tv_serach_icon are plain TextViews, including the ones named as icons.
     */
    public TextView tv_location_icon;
    public TextView tv_location;
    public TextView tv_serach_icon;

    /**
     * The tips list and the class grid are held as plain ListView and GridView; adapters are not
     * set here.
     */
    public ListView lv_tips;
    public GridView gv_class;
    /**
     * The banner is held as a support-library ViewPager, not the RecyclerView-based layout manager
     * code elsewhere in the project.
     */
    public ViewPager vp_banner;
    /**
     * The three hot images are three fields rather than an array, so code filling them by index
     * must map 1, 2 and 3 to the matching field itself.
     */
    public ImageView iv_hot1;
    public ImageView iv_hot2;
    public ImageView iv_hot3;
    public LinearLayout ll_hot_service;
    public RelativeLayout rl_service2;
    public RelativeLayout rl_service3;
    public RelativeLayout rl_search;
    /**
     * The scroll container is typed as the project's MyScrollView, so its getter returns that
     * type.
     */
    public MyScrollView sc_index;


    /**
     * Getters return the public field itself, so a value assigned directly to the field is what
     * the getter gives back.
     */
    public TextView getTv_hot_tag() {
        return tv_hot_tag;
    }

    public void setTv_hot_tag(TextView tv_hot_tag) {
        this.tv_hot_tag = tv_hot_tag;
    }

    public TextView getTv_jx_tag() {
        return tv_jx_tag;
    }

    public void setTv_jx_tag(TextView tv_jx_tag) {
        this.tv_jx_tag = tv_jx_tag;
    }

    public TextView getTv_title_sub() {
        return tv_title_sub;
    }

    public void setTv_title_sub(TextView tv_title_sub) {
        this.tv_title_sub = tv_title_sub;
    }

    public TextView getTv_service_name() {
        return tv_service_name;
    }

    public void setTv_service_name(TextView tv_service_name) {
        this.tv_service_name = tv_service_name;
    }

    public TextView getTv_service_money() {
        return tv_service_money;
    }

    public void setTv_service_money(TextView tv_service_money) {
        this.tv_service_money = tv_service_money;
    }

    public TextView getTv_service2_name() {
        return tv_service2_name;
    }

    public void setTv_service2_name(TextView tv_service2_name) {
        this.tv_service2_name = tv_service2_name;
    }

    public TextView getTv_service2_money() {
        return tv_service2_money;
    }

    public void setTv_service2_money(TextView tv_service2_money) {
        this.tv_service2_money = tv_service2_money;
    }

    public TextView getTv_service3_name() {
        return tv_service3_name;
    }

    public void setTv_service3_name(TextView tv_service3_name) {
        this.tv_service3_name = tv_service3_name;
    }

    public TextView getTv_service3_money() {
        return tv_service3_money;
    }

    public void setTv_service3_money(TextView tv_service3_money) {
        this.tv_service3_money = tv_service3_money;
    }

    public ImageView getIv_hot1() {
        return iv_hot1;
    }

    public void setIv_hot1(ImageView iv_hot1) {
        this.iv_hot1 = iv_hot1;
    }

    public ImageView getIv_hot2() {
        return iv_hot2;
    }

    public void setIv_hot2(ImageView iv_hot2) {
        this.iv_hot2 = iv_hot2;
    }

    public ImageView getIv_hot3() {
        return iv_hot3;
    }

    public void setIv_hot3(ImageView iv_hot3) {
        this.iv_hot3 = iv_hot3;
    }

    public GridView getGv_class() {
        return gv_class;
    }

    public void setGv_class(GridView gv_class) {
        this.gv_class = gv_class;
    }

    public ListView getLv_tips() {
        return lv_tips;
    }

    public void setLv_tips(ListView lv_tips) {
        this.lv_tips = lv_tips;
    }

    public ViewPager getVp_banner() {
        return vp_banner;
    }

    public void setVp_banner(ViewPager vp_banner) {
        this.vp_banner = vp_banner;
    }

    public RelativeLayout getRl_service2() {
        return rl_service2;
    }

    public void setRl_service2(RelativeLayout rl_service2) {
        this.rl_service2 = rl_service2;
    }

    public RelativeLayout getRl_service3() {
        return rl_service3;
    }

    public void setRl_service3(RelativeLayout rl_service3) {
        this.rl_service3 = rl_service3;
    }

    public RelativeLayout getRl_search() {
        return rl_search;
    }

    public void setRl_search(RelativeLayout rl_search) {
        this.rl_search = rl_search;
    }

    public RelativeLayout getCl_service1() {
        return cl_service1;
    }

    public void setCl_service1(RelativeLayout cl_service1) {
        this.cl_service1 = cl_service1;
    }

    public TextView getTv_location_icon() {
        return tv_location_icon;
    }

    public void setTv_location_icon(TextView tv_location_icon) {
        this.tv_location_icon = tv_location_icon;
    }

    public TextView getTv_location() {
        return tv_location;
    }

    public void setTv_location(TextView tv_location) {
        this.tv_location = tv_location;
    }

    public TextView getTv_serach_icon() {
        return tv_serach_icon;
    }

    public void setTv_serach_icon(TextView tv_serach_icon) {
        this.tv_serach_icon = tv_serach_icon;
    }

    public EditText getEt_key_word() {
        return et_key_word;
    }

    public void setEt_key_word(EditText et_key_word) {
        this.et_key_word = et_key_word;
    }

    public LinearLayout getLl_hot_service() {
        return ll_hot_service;
    }

    public void setLl_hot_service(LinearLayout ll_hot_service) {
        this.ll_hot_service = ll_hot_service;
    }

    public MyScrollView getSc_index() {
        return sc_index;
    }

    /**
     * Like every setter here, this only replaces the stored reference and does not add or remove
     * views.
     */
    public void setSc_index(MyScrollView sc_index) {
        this.sc_index = sc_index;
    }

    /**
     * The layout id is fixed to fragment_index, so this holder always serves that one layout.
     */
    public HomeLayoutView(Activity context) {
        initView(context, R.layout.fragment_index);
    }
}
