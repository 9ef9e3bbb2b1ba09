/*
 * Sets a new password for the phone number and area code passed in through the Intent. Typing in
 * either field re-runs setButtonStatus, so the submit button is enabled only while both fields are
 * non-empty. Submitting posts both values as a form, and success opens WXLoadActivity and closes
 * this screen. A failure shows the server message in tv_load_error. Two independent flags drive
 * the show/hide toggles for the two fields.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.TitleBarView;
import com.peltanor.dingdong.wxapi.WXLoadActivity;

import java.util.HashMap;

/**
 * @描述 重置密码
 */
public class ResetPasswordActivity extends BaseActivity{

    EditText et_first_pswd,et_psw;
    private TitleBarView title_bar;

    private TextView tv_get_psw_notice,tv_load_error;

    public String phone,area_code;

    View iv_show_pswd,show_hide_psw;

    Button load_just_now;
    /**
     * Each flag is flipped before use, so the first click on iv_show_pswd hides the first field
     * and the first click on show_hide_psw shows the second.
     */
    boolean firstPswIsShow=true,secondPswIsShow=false;

    @Override
    protected int getResLayoutId() {
        return R.layout.reset_pswd;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {

        phone=getIntent().getStringExtra("phone");
        area_code=getIntent().getStringExtra("area_code");

        title_bar= (TitleBarView) findViewById(R.id.title_bar);
        tv_get_psw_notice= (TextView) findViewById(R.id.tv_get_psw_notice);
        tv_load_error= (TextView) findViewById(R.id.tv_load_error);
        et_first_pswd= (EditText) findViewById(R.id.et_first_pswd);
        et_psw= (EditText) findViewById(R.id.et_psw);
        iv_show_pswd=findViewById(R.id.iv_show_pswd);
        show_hide_psw=findViewById(R.id.show_hide_psw);
        load_just_now= (Button) findViewById(R.id.load_just_now);

        event();
    }

    protected void event() {
        // Both watchers call the same check, so the button state always reflects both fields after
        // any edit. Before the first edit, the button keeps whatever state the layout gives it.
        et_first_pswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButtonStatus();
            }
        });

        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButtonStatus();
            }
        });

        load_just_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,String> parms=new HashMap<>();
                parms.put("mobile", phone);
                parms.put("password", et_first_pswd.getText().toString());
                // Both values are sent as typed, and the two fields are not compared here.
                parms.put("confirm_password", et_psw.getText().toString());
                parms.put("area_code", area_code);
                OkHttpUtils.getInstance().postAsyncForFormParms("https://api.service.example/user/password", parms, new HttpNoObjectCallBack(ResetPasswordActivity.this) {
                    @Override
                    public void updateUi() {
                        Toast.makeText(ResetPasswordActivity.this,"修改成功！",Toast.LENGTH_LONG).show();
                        startActivity(new Intent(ResetPasswordActivity.this,WXLoadActivity.class));
                        finish();
                    }

                    @Override
                    public void onError(final String errorMsg) {
                        // The error text is set inside runOnUiThread so the view is updated on the
                        // main thread whichever thread delivers onError.
                        ResetPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_load_error.setText(errorMsg);
                            }
                        });
                    }
                }, Contanst.getHeads(ResetPasswordActivity.this));
            }
        });

        iv_show_pswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstPswIsShow=!firstPswIsShow;
                // HideReturnsTransformationMethod shows plain text, and
                // PasswordTransformationMethod masks it. The icon is swapped so it matches the
                // current state.
                if(firstPswIsShow) {
                    et_first_pswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance ());//显示密码
                    iv_show_pswd.setBackgroundResource(R.drawable.show_password);
                } else {
                    et_first_pswd.setTransformationMethod(PasswordTransformationMethod.getInstance ());//隐藏密码
                    iv_show_pswd.setBackgroundResource(R.drawable.hide_password);
                }
            et_first_pswd.postInvalidate();
            }
        });


        show_hide_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondPswIsShow=!secondPswIsShow;
                if(secondPswIsShow) {
                    et_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance ());//显示密码
                    show_hide_psw.setBackgroundResource(R.drawable.show_password);
                } else {
                    et_psw.setTransformationMethod(PasswordTransformationMethod.getInstance ());//隐藏密码
                    show_hide_psw.setBackgroundResource(R.drawable.hide_password);
                }
                et_psw.postInvalidate();
            }
        });
    }

    /**
     * 设置提交按钮的状态
     */
    private void setButtonStatus() {

        // Only emptiness is checked. Length and whether the two fields match are not checked, and
        // a disabled button is also dimmed to 0.4 alpha.
        if (TextUtils.isEmpty(et_first_pswd.getText().toString()) || TextUtils.isEmpty(et_psw.getText().toString())) {
            load_just_now.setEnabled(false);
            load_just_now.setAlpha(0.4f);
        } else {
            load_just_now.setEnabled(true);
            load_just_now.setAlpha(1);
        }
    }
}
