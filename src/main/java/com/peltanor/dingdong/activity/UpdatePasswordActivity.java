/*
 * Password-change screen. It has two password fields, each with its own show/hide toggle, and a
 * submit button enabled only while both fields hold text. Submit posts the logged-in user's id
 * with the two entries as password and confirm_password. On success a toast is shown and the
 * screen closes; a server error message is written into tv_load_error on the UI thread.
 */
package com.peltanor.dingdong.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.util.Contanst;

import java.util.HashMap;

public class UpdatePasswordActivity extends BaseActivity {

    private ImageView iv_close;
    private TextView tv_load_error;
    EditText et_first_pswd;
    EditText et_psw;
    View iv_show_pswd;
    View show_hide_psw;
    Button load_just_now;
    public String phone; //传过来 的手机号就不用输入了
    public String phoneFix;

    /**
     * These flags only decide what the first tap does. The first field starts at true, so its
     * first tap masks the text; the second starts at false, so its first tap reveals it.
     */
    boolean firstPswIsShow=true;
    boolean secondPswIsShow=false;
    @Override
    protected int getResLayoutId() {
        return R.layout.update_pswd;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        phone =getIntent().getStringExtra("phone");
        phoneFix =getIntent().getStringExtra("area_code");

        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_load_error = (TextView) findViewById(R.id.tv_load_error);
        et_first_pswd = (EditText) findViewById(R.id.et_first_pswd);
        et_psw = (EditText) findViewById(R.id.et_psw);
        iv_show_pswd = findViewById(R.id.iv_show_pswd);
        show_hide_psw = findViewById(R.id.show_hide_psw);
        load_just_now = (Button) findViewById(R.id.load_just_now);
        event();
    }

    protected void  event(){
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Both watchers call setButtonStatus after every edit. Until either field changes, the
        // button keeps the state set in the layout.
        et_first_pswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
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
            public void afterTextChanged(Editable s) {
                setButtonStatus();
            }
        });

        load_just_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                // getLoginInfo is dereferenced directly, so a saved login record is required
                // before the button is pressed.
                map.put("user_id",LoginManager.getInstance().getLoginInfo(UpdatePasswordActivity.this).getId());
                // Both entries are sent exactly as typed; no check that they match is made here.
                map.put("password",""+et_first_pswd.getText().toString());
                map.put("confirm_password",""+et_psw.getText().toString());
                OkHttpUtils.getInstance().postAsyncForFormParms("https://api.example/user/personal/password", map, new HttpNoObjectCallBack(UpdatePasswordActivity.this){
                    @Override
                    public void updateUi() {
                        Toast.makeText(UpdatePasswordActivity.this, R.string.fix_password_success,Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(final String errorMsg) {
                        // The text is set inside runOnUiThread, so the TextView is updated on the
                        // main thread whichever thread delivers the error.
                        UpdatePasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_load_error.setText(errorMsg);
                            }
                        });

                    }
                }, Contanst.getHeads(UpdatePasswordActivity.this));
            }
        });
        iv_show_pswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPswIsShow=!firstPswIsShow;
                // HideReturnsTransformationMethod shows the plain text and
                // PasswordTransformationMethod masks it. The background drawable is switched to
                // match the new state.
                if(firstPswIsShow){
                    et_first_pswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_show_pswd.setBackgroundResource(R.drawable.show_password);
                }else{
                    et_first_pswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_show_pswd.setBackgroundResource(R.drawable.hide_password);
                }
                et_first_pswd.postInvalidate();
            }
        });
        show_hide_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondPswIsShow=!secondPswIsShow;
                if(secondPswIsShow){
                    et_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    show_hide_psw.setBackgroundResource(R.drawable.show_password);
                }else{
                    et_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    show_hide_psw.setBackgroundResource(R.drawable.hide_password);
                }
                et_psw.postInvalidate();
            }
        });
    }

    /**
     * 按钮的状态
     *
     */
    private void setButtonStatus() {
        // Either field empty disables the button and fades it to 0.4 alpha. For example, "abc" in
        // the first field with the second empty gives a disabled button; typing one character into
        // the second enables it at full alpha.
        if (TextUtils.isEmpty(et_first_pswd.getText().toString()) || TextUtils.isEmpty(et_psw.getText().toString())){
            load_just_now.setEnabled(false);
            load_just_now.setAlpha(0.4f);
        }else{
            load_just_now.setEnabled(true);
            load_just_now.setAlpha(1.0f);
        }
    }
}
