/*
 * Keeps references to the views of the profile page. These cover the photo, name, id and
 * background image, a list of clickable rows with their flag labels, a card message block, a
 * language switch label, a reset image and a font row. All fields are private, and nothing in this
 * class assigns them except their setters. The constructor passes the activity and the fragment_me
 * layout to initView. Callers read the views through the getters.
 */
package com.peltanor.dingdong.layoutview;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nz.baseutils.BaseLayoutView;
import com.nz.baseutils.view.RoundImageView;
import com.peltanor.dingdong.R;

public class MyLayoutView extends BaseLayoutView {

    /**
     * The photo uses RoundImageView from the shared base utilities library rather than a plain
     * ImageView, so its getter returns that type.
     */
    private RoundImageView iv_photo;
    private TextView tv_name;
    private TextView tv_uid;
    /**
     * The background image is a separate ImageView from the photo; updating one never changes the
     * other.
     */
    private ImageView iv_bk;
    /**
     * These rows are RelativeLayout containers; each is exposed alone, and no collection lists
     * them, so code iterating over rows has to name each getter.
     */
    private RelativeLayout rl_my_address;
    private RelativeLayout rl_applay_dy;
    private RelativeLayout rl_my_wallet;
    private RelativeLayout rl_my_yhj;
    private RelativeLayout rl_my_contacts;
    private RelativeLayout rl_my_about;
    private RelativeLayout rl_my_ys;
    /**
     * The eight _flag views are separate fields with their own accessors. A caller updating
     * several must call each getter, since nothing here sets them together.
     */
    private TextView tv_sqdl_flag;
    private TextView tv_zwft_flag;
    private TextView tv_yhlj_flag;
    private TextView tv_ljkf_flag;
    private TextView tv_about_flag;
    private TextView tv_yszc_flag;
    private TextView tv_address_flag;
    private TextView tv_yuer_flag;

    /**
     * The card block groups a container with a name and a deal-time label, but each of the three
     * is stored and fetched on its own.
     */
    private RelativeLayout rl_card_msg;
    private TextView tv_card_name;
    private TextView tv_card_deal_time;
    /**
     * The label for when there is no more content is a plain TextView with its own accessor.
     */
    private TextView tv_no_more_content;

    /**
     * The language switch is held as a TextView, not as a switch widget.
     */
    private TextView tv_language_switch;

    /**
     * Despite its tv_ prefix, this field is an ImageView, and its getter and setter use that type.
     */
    private ImageView tv_reset;

    /**
     * The font row sits with the other rows in behaviour but is declared last, and its accessors
     * come near the end.
     */
    private RelativeLayout rl_my_font;

    /**
     * Accessors are not in field order; search by name rather than by position when looking one
     * up.
     */
    public RelativeLayout getRl_my_wallet() {
        return rl_my_wallet;
    }

    public void setRl_my_wallet(RelativeLayout rl_my_wallet) {
        this.rl_my_wallet = rl_my_wallet;
    }

    public TextView getTv_address_flag() {
        return tv_address_flag;
    }

    public void setTv_address_flag(TextView tv_address_flag) {
        this.tv_address_flag = tv_address_flag;
    }

    public TextView getTv_yuer_flag() {
        return tv_yuer_flag;
    }

    public void setTv_yuer_flag(TextView tv_yuer_flag) {
        this.tv_yuer_flag = tv_yuer_flag;
    }

    public TextView getTv_sqdl_flag() {
        return tv_sqdl_flag;
    }

    public void setTv_sqdl_flag(TextView tv_sqdl_flag) {
        this.tv_sqdl_flag = tv_sqdl_flag;
    }

    public TextView getTv_yhlj_flag() {
        return tv_yhlj_flag;
    }

    public void setTv_yhlj_flag(TextView tv_yhlj_flag) {
        this.tv_yhlj_flag = tv_yhlj_flag;
    }

    public TextView getTv_ljkf_flag() {
        return tv_ljkf_flag;
    }

    public void setTv_ljkf_flag(TextView tv_ljkf_flag) {
        this.tv_ljkf_flag = tv_ljkf_flag;
    }

    public TextView getTv_zwft_flag() {
        return tv_zwft_flag;
    }

    public void setTv_zwft_flag(TextView tv_zwft_flag) {
        this.tv_zwft_flag = tv_zwft_flag;
    }

    public TextView getTv_about_flag() {
        return tv_about_flag;
    }

    public void setTv_about_flag(TextView tv_about_flag) {
        this.tv_about_flag = tv_about_flag;
    }

    public TextView getTv_yszc_flag() {
        return tv_yszc_flag;
    }

    public void setTv_yszc_flag(TextView tv_yszc_flag) {
        this.tv_yszc_flag = tv_yszc_flag;
    }

    public TextView getTv_no_more_content() {
        return tv_no_more_content;
    }

    public void setTv_no_more_content(TextView tv_no_more_content) {
        this.tv_no_more_content = tv_no_more_content;
    }

    public TextView getTv_language_switch() {
        return tv_language_switch;
    }

    public void setTv_language_switch(TextView tv_language_switch) {
        this.tv_language_switch = tv_language_switch;
    }

    public RelativeLayout getRl_card_msg() {
        return rl_card_msg;
    }

    public void setRl_card_msg(RelativeLayout rl_card_msg) {
        this.rl_card_msg = rl_card_msg;
    }

    public TextView getTv_card_name() {
        return tv_card_name;
    }

    public void setTv_card_name(TextView tv_card_name) {
        this.tv_card_name = tv_card_name;
    }

    public TextView getTv_card_deal_time() {
        return tv_card_deal_time;
    }

    public void setTv_card_deal_time(TextView tv_card_deal_time) {
        this.tv_card_deal_time = tv_card_deal_time;
    }


    /**
     * The getter keeps the tv_ name but returns an ImageView, so callers must not treat it as
     * text.
     */
    public ImageView getTv_reset() {
        return tv_reset;
    }

    public void setTv_reset(ImageView tv_reset) {
        this.tv_reset = tv_reset;
    }

    public RoundImageView getIv_photo() {
        return iv_photo;
    }

    public void setIv_photo(RoundImageView iv_photo) {
        this.iv_photo = iv_photo;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public void setTv_name(TextView tv_name) {
        this.tv_name = tv_name;
    }

    public TextView getTv_uid() {
        return tv_uid;
    }

    public void setTv_uid(TextView tv_uid) {
        this.tv_uid = tv_uid;
    }

    public ImageView getIv_bk() {
        return iv_bk;
    }

    public void setIv_bk(ImageView iv_bk) {
        this.iv_bk = iv_bk;
    }

    public RelativeLayout getRl_my_address() {
        return rl_my_address;
    }

    public void setRl_my_address(RelativeLayout rl_my_address) {
        this.rl_my_address = rl_my_address;
    }

    public RelativeLayout getRl_applay_dy() {
        return rl_applay_dy;
    }

    public void setRl_applay_dy(RelativeLayout rl_applay_dy) {
        this.rl_applay_dy = rl_applay_dy;
    }

    public RelativeLayout getRl_my_yhj() {
        return rl_my_yhj;
    }

    public void setRl_my_yhj(RelativeLayout rl_my_yhj) {
        this.rl_my_yhj = rl_my_yhj;
    }

    public RelativeLayout getRl_my_contacts() {
        return rl_my_contacts;
    }

    public void setRl_my_contacts(RelativeLayout rl_my_contacts) {
        this.rl_my_contacts = rl_my_contacts;
    }

    public RelativeLayout getRl_my_font() {
        return rl_my_font;
    }

    public void setRl_my_font(RelativeLayout rl_my_font) {
        this.rl_my_font = rl_my_font;
    }

    public RelativeLayout getRl_my_about() {
        return rl_my_about;
    }

    public void setRl_my_about(RelativeLayout rl_my_about) {
        this.rl_my_about = rl_my_about;
    }

    public RelativeLayout getRl_my_ys() {
        return rl_my_ys;
    }

    public void setRl_my_ys(RelativeLayout rl_my_ys) {
        // Setters only replace the stored reference; the inflated layout from initView is left as
        // it was.
        this.rl_my_ys = rl_my_ys;
    }

    /**
     * The layout id is fixed to fragment_me, so this holder serves only that screen.
     */
    public MyLayoutView(Activity context) {
        initView(context, R.layout.fragment_me);
    }
}
