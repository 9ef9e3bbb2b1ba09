/*
 * Holds the views of the personal information screen. Rows and their value labels cover the photo,
 * nickname, sex and phone, followed by rows for deleting the account, changing the password and
 * exiting. A separate row and label cover binding. The constructor passes the activity and the
 * person_info layout to initView. The fields have package access and also getter and setter pairs.
 */
package com.peltanor.dingdong.layoutview;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nz.baseutils.BaseLayoutView;
import com.nz.baseutils.view.RoundImageView;
import com.peltanor.dingdong.R;

public class PersonLayoutView  extends BaseLayoutView {

    /**
     * Each editable item is a RelativeLayout row paired with a label or image, and the row and
     * label are separate fields.
     */
    RelativeLayout rl_photo;
    /**
     * The photo uses RoundImageView from the shared base utilities library, so its getter returns
     * that type.
     */
    RoundImageView iv_photo;
    TextView tv_nick;
    RelativeLayout rl_nick;
    TextView tv_sex;
    RelativeLayout rl_sex;
    TextView tv_phone;
    RelativeLayout rl_phone;

    /**
     * These three action rows have no paired label fields, only the row container.
     */
    RelativeLayout rl_delete_account;
    RelativeLayout rl_password;
    RelativeLayout rl_exit;
    /**
     * The bind row and its label are declared last but their accessors come first in the class.
     */
    RelativeLayout rl_bind_wx;
    TextView tv_bind_wx;


    /**
     * Accessors are not in field order, so find them by name.
     */
    public RelativeLayout getRl_bind_wx() {
        return rl_bind_wx;
    }

    public void setRl_bind_wx(RelativeLayout rl_bind_wx) {
        this.rl_bind_wx = rl_bind_wx;
    }

    public TextView getTv_bind_wx() {
        return tv_bind_wx;
    }

    public void setTv_bind_wx(TextView tv_bind_wx) {
        this.tv_bind_wx = tv_bind_wx;
    }

    public RelativeLayout getRl_photo() {
        return rl_photo;
    }

    public void setRl_photo(RelativeLayout rl_photo) {
        this.rl_photo = rl_photo;
    }

    public RelativeLayout getRl_nick() {
        return rl_nick;
    }

    public void setRl_nick(RelativeLayout rl_nick) {
        this.rl_nick = rl_nick;
    }

    public RelativeLayout getRl_sex() {
        return rl_sex;
    }

    public void setRl_sex(RelativeLayout rl_sex) {
        this.rl_sex = rl_sex;
    }

    public RelativeLayout getRl_phone() {
        return rl_phone;
    }

    public void setRl_phone(RelativeLayout rl_phone) {
        this.rl_phone = rl_phone;
    }

    public RelativeLayout getRl_delete_account() {
        return rl_delete_account;
    }

    public void setRl_delete_account(RelativeLayout rl_delete_account) {
        this.rl_delete_account = rl_delete_account;
    }

    public RelativeLayout getRl_password() {
        return rl_password;
    }

    public void setRl_password(RelativeLayout rl_password) {
        this.rl_password = rl_password;
    }

    public RelativeLayout getRl_exit() {
        return rl_exit;
    }

    public void setRl_exit(RelativeLayout rl_exit) {
        this.rl_exit = rl_exit;
    }

    public RoundImageView getIv_photo() {
        return iv_photo;
    }

    public void setIv_photo(RoundImageView iv_photo) {
        this.iv_photo = iv_photo;
    }

    public TextView getTv_nick() {
        return tv_nick;
    }

    public void setTv_nick(TextView tv_nick) {
        this.tv_nick = tv_nick;
    }

    public TextView getTv_sex() {
        return tv_sex;
    }

    public void setTv_sex(TextView tv_sex) {
        this.tv_sex = tv_sex;
    }

    public TextView getTv_phone() {
        return tv_phone;
    }

    public void setTv_phone(TextView tv_phone) {
        // Like every setter here, this only replaces the stored reference; the view tree is
        // unchanged.
        this.tv_phone = tv_phone;
    }

    /**
     * The layout id is fixed to person_info, so this holder always serves that one screen.
     */
    public PersonLayoutView(Activity context) {
        initView(context, R.layout.person_info);
    }
}
