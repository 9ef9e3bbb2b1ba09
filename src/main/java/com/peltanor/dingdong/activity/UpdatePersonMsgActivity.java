/*
 * Edits one profile field, chosen by the integer "type" extra: 1 edits the nickname, 2 takes a new
 * phone number, and 3 takes the number of the account to delete. For 1 the button posts the
 * nickname and hands it back to the caller as a result. For 2 and 3 it forwards the typed number
 * and the picked area code to UpdatePhoneSendCodeActivity as type 3 or 4, where the SMS code is
 * sent and the change or deletion is made. A text watcher disables and dims the button while the
 * field is empty.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.PhoneDistrict;
import com.peltanor.dingdong.view.TitleBarView;

import java.util.HashMap;

public class UpdatePersonMsgActivity extends BaseActivity {

    /**
     * Overwritten in initData from the "type" extra, which defaults to 0; a value other than 1, 2
     * or 3 matches no branch, so the layout's own labels stay and a button click does nothing.
     */
    public int type = 1;
    private String nickName;
    private String phone;
    private TitleBarView titleBarView;
    private TextView tvSecond;
    private EditText etInput;
    private Button btUpdate;
    private PhoneDistrict phoneDistrict;

    @Override
    protected int getResLayoutId() {
        return R.layout.update_nick;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        type=getIntent().getIntExtra("type",0);
        nickName = getIntent().getStringExtra("nick");
        phone = getIntent().getStringExtra("phone");
        titleBarView = findViewById(R.id.title_bar);
        titleBarView.setHideTitle();
        titleBarView.setHideBottomLine();
        tvSecond = findViewById(R.id.tv_second_title);
        phoneDistrict=findViewById(R.id.phone_district);
        etInput = findViewById(R.id.et_first_pswd);
        btUpdate = findViewById(R.id.update_ok);
        // Nickname mode prefills the field from the "nick" extra and hides the area code picker,
        // because no number is entered.
        if (type == 1) {
            tvSecond.setText(R.string.update_nick);
            phoneDistrict.setVisibility(View.GONE);
            etInput.setText(nickName);
            etInput.setInputType(InputType.TYPE_CLASS_TEXT);
            btUpdate.setText(getString(R.string.ok_update));
        }
        if (type == 2) {
            tvSecond.setText(R.string.update_phone);
            phoneDistrict.setVisibility(View.VISIBLE);
            etInput.setHint(getString(R.string.input_new_phone));
            etInput.setInputType(InputType.TYPE_CLASS_PHONE);
            btUpdate.setText(getString(R.string.get_msg_code));
        }
        // Deletion mode presets the picker from the caller's "area_code" extra but leaves the
        // field empty, so the user types the number that receives the code.
        if (type == 3) {
            tvSecond.setText(R.string.delete_account);
            phoneDistrict.setVisibility(View.VISIBLE);
            etInput.setInputType(InputType.TYPE_CLASS_PHONE);
            btUpdate.setText(getString(R.string.get_msg_code));
            phoneDistrict.setSelectDistrictNumber(getIntent().getStringExtra("area_code"));
        }
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1)
                    //修改昵称.....
                    updateNick();
                // Both number modes finish this screen after starting the code screen, so going
                // back from there skips it; the code screen uses these phone and area_code extras
                // both to send the SMS and in its final request.
                if (type == 2) {
                    //getSmsCode。
                    Intent intent = new Intent(UpdatePersonMsgActivity.this, UpdatePhoneSendCodeActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("phone", etInput.getText().toString());
                    intent.putExtra("area_code",phoneDistrict.getSelectDistrict());
                    startActivity(intent);
                    finish();
                }
                if (type == 3){
                    //注销。。。
                    Intent intent = new Intent(UpdatePersonMsgActivity.this,UpdatePhoneSendCodeActivity.class);
                    intent.putExtra("type",4);
                    intent.putExtra("phone",etInput.getText().toString());
                    intent.putExtra("area_code",phoneDistrict.getSelectDistrict());
                    startActivity(intent);
                    finish();
                }


            }
        });

        // Added after the nickname prefill, so that setText does not reach it; the button changes
        // state only once the user edits. Example: clearing the field disables the button at alpha
        // 0.4, and typing one character restores both.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    btUpdate.setEnabled(false);
                    btUpdate.setAlpha(0.4f);
                } else {
                    btUpdate.setEnabled(true);
                    btUpdate.setAlpha(1f);
                }
            }
        });
    }

    /**
     * Posts the logged-in user's id and the field text as form parameters; on success the callback
     * shows a toast, sets result code 400 with the new text under "nickname" and closes the
     * screen.
     */
    private void updateNick() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        parms.put("nickname", etInput.getText().toString());
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.service.example/user/personal/nickname", parms,
                new HttpNoObjectCallBack(this) {
                    @Override
                    public void updateUi() {
                        Toast.makeText(UpdatePersonMsgActivity.this, R.string.nick_update_success, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(UpdatePersonMsgActivity.this, PersonActivity.class);
                        intent.putExtra("nickname", etInput.getText().toString());
                        setResult(400, intent);
                        finish();
                    }
                }, Contanst.getHeads(this));
    }
}
