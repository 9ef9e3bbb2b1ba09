/*
 * Holds typed references to the views of the agent application screen: a title bar, an info panel
 * with four text inputs and a district picker, a panel shown after committing, and a button. The
 * constructor passes the activity and the apply_agent layout to the base class's initView. Callers
 * then reach each view through its getter.
 */
package com.peltanor.dingdong.layoutview;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nz.baseutils.BaseLayoutView;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.view.PhoneDistrict;
import com.peltanor.dingdong.view.TitleBarView;

public class ApplyAgentLayoutView extends BaseLayoutView {

    /**
     * The fields have package access, so classes in this package can assign them directly as well
     * as through the setters.
     */
    TitleBarView title_bar;
    RelativeLayout rl_apply_info;
    EditText et_contacts;
    EditText et_phone_number;
    EditText et_certiface_number;
    EditText et_districts;
    /**
     * The district picker is held as the project's PhoneDistrict type, so its getter returns that
     * type.
     */
    PhoneDistrict district;
    /**
     * Despite its rl_ prefix, this field is declared as a LinearLayout, and its getter and setter
     * use that same type.
     */
    LinearLayout rl_apply_commit_ok;
    Button load_just_now;

    public TitleBarView getTitle_bar() {
        return title_bar;
    }

    public void setTitle_bar(TitleBarView title_bar) {
        this.title_bar = title_bar;
    }

    public RelativeLayout getRl_apply_info() {
        return rl_apply_info;
    }

    public void setRl_apply_info(RelativeLayout rl_apply_info) {
        this.rl_apply_info = rl_apply_info;
    }

    public EditText getEt_contacts() {
        return et_contacts;
    }

    public void setEt_contacts(EditText et_contacts) {
        this.et_contacts = et_contacts;
    }

    public EditText getEt_phone_number() {
        return et_phone_number;
    }

    public void setEt_phone_number(EditText et_phone_number) {
        this.et_phone_number = et_phone_number;
    }

    public EditText getEt_certiface_number() {
        return et_certiface_number;
    }

    public void setEt_certiface_number(EditText et_certiface_number) {
        this.et_certiface_number = et_certiface_number;
    }

    public EditText getEt_districts() {
        return et_districts;
    }

    public void setEt_districts(EditText et_districts) {
        this.et_districts = et_districts;
    }

    public PhoneDistrict getDistrict() {
        return district;
    }

    public void setDistrict(PhoneDistrict district) {
        this.district = district;
    }

    public LinearLayout getRl_apply_commit_ok() {
        return rl_apply_commit_ok;
    }

    /**
     * Each setter only swaps this holder's reference; the view hierarchy built by initView is not
     * changed.
     */
    public void setRl_apply_commit_ok(LinearLayout rl_apply_commit_ok) {
        this.rl_apply_commit_ok = rl_apply_commit_ok;
    }

    public Button getLoad_just_now() {
        return load_just_now;
    }

    public void setLoad_just_now(Button load_just_now) {
        this.load_just_now = load_just_now;
    }

    /**
     * initView runs in the constructor, so the layout is handled before any getter can be called
     * on the new object.
     */
    public ApplyAgentLayoutView(Activity context) {
        initView(context, R.layout.apply_agent);
    }
}
