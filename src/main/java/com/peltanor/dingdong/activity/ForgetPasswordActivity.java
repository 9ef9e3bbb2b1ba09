/*
 * Starts password recovery: it takes a phone number, enables the send-code button only while the
 * field has text, and checks the number on tap. A number that passes opens InputSmsCodeActivity
 * with type 1, the phone and the chosen district code; any other input shows a toast.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.baseutils.PhoneUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.view.PhoneDistrict;
import com.peltanor.dingdong.view.TitleBarView;

public class ForgetPasswordActivity extends BaseActivity {
    private TitleBarView titleBarView;
    private PhoneDistrict phone_district;
    EditText et_phone;
    TextView tv_no_register_notice;
    Button get_msg_code;
    @Override
    protected int getResLayoutId() {
        return R.layout.forget_password;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // The title bar is shown without its title text or bottom line.
        titleBarView.setHideTitle();
        titleBarView.setHideBottomLine();


        phone_district = (PhoneDistrict) findViewById(R.id.phone_district);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_no_register_notice = (TextView) findViewById(R.id.et_phone);
        get_msg_code = (Button) findViewById(R.id.get_msg_code);
        get_msg_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGet_msg_code();
            }
        });
        // Only afterTextChanged does work; it keeps the button's enabled state and look in step
        // with the field.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    // Empty text disables the button and dims it to 40% opacity. Any text enables
                    // it, and validity is checked only when it is tapped.
                    get_msg_code.setEnabled(false);
                    get_msg_code.setAlpha(0.4f);
                } else {
                    get_msg_code.setEnabled(true);
                    get_msg_code.setAlpha(1.0f);
                }
            }
        });
    }

    /**
     * Input passes if PhoneUtils accepts it as a phone number, or if its length is exactly 6 or 8
     * characters. For example, "12345678" passes on length alone.
     */
    private void setGet_msg_code() {
        if (PhoneUtils.isPhoneNumber(et_phone.getText().toString()) || et_phone.getText().toString().length() == 6 || et_phone.getText().toString().length() == 8) {
            Intent it = new Intent(this, InputSmsCodeActivity.class);
            // Type 1 is passed on to InputSmsCodeActivity along with the raw phone text and the
            // district from the picker.
            it.putExtra("type", 1);
            it.putExtra("phone", et_phone.getText().toString());
            it.putExtra("area_code", phone_district.getSelectDistrict());
            startActivity(it);

        } else {
            Toast.makeText(this, R.string.please_input_ok_phone, Toast.LENGTH_SHORT).show();
        }
    }
}
