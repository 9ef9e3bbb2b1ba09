/*
 * Checks a four-box SMS code for a phone number and then carries out the step chosen by the "type"
 * extra. On open it requests a code for the "phone" and "area_code" extras, and each successful
 * send starts a one-second Handler countdown in the hint text. Filling the boxes moves focus and
 * enables the button. Its click verifies the code and opens the next screen (types 2 and 5),
 * changes the account's number (3) or deletes the account (4). The verify, change and delete
 * requests close this screen when they succeed.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.UserInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.TitleBarView;

import java.util.HashMap;

public class UpdatePhoneSendCodeActivity extends BaseActivity {


    private TitleBarView title_bar;
    private TextView tv_send_sms_ok;
    private TextView tv_code_error;
    private EditText tv_code1;
    private EditText tv_code2;
    private EditText tv_code3;
    private EditText tv_code4;
    private Button bt_load_next_step;
    private String phone;
    private String area_code;
    /**
     * 1 sends through sms/send; 2 and 5 verify, then open the new-number or password screen; 3
     * changes the number; 4 deletes the account; any other value only picks the button label, and
     * the button then does nothing.
     */
    private int type;
    private Handler handler;
    /**
     * Seconds left in the resend countdown; 60 doubles as the idle value that lets a resend tap
     * through, so it is set back to 60 when the countdown ends.
     */
    private int countDownSecond=60;

    @Override
    protected void onDestroy() {
        // No tick may reach the views once the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.update_phone_send_sms;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        type=getIntent().getIntExtra("type",0);
        phone=getIntent().getStringExtra("phone");
        area_code=getIntent().getStringExtra("area_code");
        findView();
        title_bar.setHideBottomLine();
        if(type==2){
            //修改手机
            bt_load_next_step.setText(R.string.next_step);
        }else if (type==3){
            //修改手机号..
            bt_load_next_step.setText(R.string.confirm_update);

        }
         else if (type==4){
            //删除账号....
            bt_load_next_step.setText(R.string.delete_account);
        }else{
            //默认登陆..
            bt_load_next_step.setText(R.string.next_step);
        }
        // No-argument Handler, bound to the looper of the thread running initData; it must exist
        // before sendSmsCode below, since that request's success callback posts the ticks, and
        // onDestroy clears it.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what==1){
                    // Trace: a send posts a tick after one second, taking 60 to 59 and showing 59
                    // with the number; each tick posts the next, so the text counts 59 down to 1,
                    // and the tick that reaches 0 resets to 60 and shows the resend prompt without
                    // the comma after the number.
                    countDownSecond--;
                    if (countDownSecond>0){
                        tv_send_sms_ok.setText(Html.fromHtml(String.format(getString(R.string.count_down_code),area_code+" "+phone+",",countDownSecond+getString(R.string.second_count_down))));
                        handler.sendEmptyMessageDelayed(1,1000);
                    }else{
                        countDownSecond=60;
                        tv_send_sms_ok.setText(Html.fromHtml(String.format(getString(R.string.count_down_code),area_code+" "+phone,getString(R.string.get_code_again))));
                    }
                }
            }
        };
        sendSmsCode();
        setEvent();
    }
    void findView(){
        title_bar=findViewById(R.id.title_bar2);
        tv_send_sms_ok=findViewById(R.id.tv_send_sms_ok);
        tv_code_error=findViewById(R.id.tv_code_error);
        tv_code1=findViewById(R.id.tv_code1);
        tv_code2=findViewById(R.id.tv_code2);
        tv_code3=findViewById(R.id.tv_code3);
        tv_code4=findViewById(R.id.tv_code4);
        bt_load_next_step=findViewById(R.id.bt_load_next_step);
        tv_send_sms_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend happens only when no countdown is running. Until the first send
                // succeeds the value is still 60, so a tap during the request sends again; the
                // countdown still runs once.
                if (countDownSecond==60)
                    sendSmsCode();
            }
        });
        // Dispatches on type; 1, 0 and any value outside 2 to 5 match no branch.
        bt_load_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 2 and 5 check the code against the number through login/userSms, which
                // answers with a UserInfo on success.
                if (type==2 || type==5) {
                    //验证验证码是否正确。。
                    HashMap<String, String> parms = new HashMap<>();
                    // The code is the four boxes joined in order: for example, 4, 8, 1 and 5 give
                    // "4815". TextWatch enables the button only while no box is empty.
                    parms.put("code", tv_code1.getText().toString()+tv_code2.getText().toString()+tv_code3.getText().toString()+tv_code4.getText().toString());
                    parms.put("area_code", area_code);
                    parms.put("mobile", phone);
                    parms.put("client_type", "android");
                    OkHttpUtils.getInstance().postAsyncForFormParms("https://api.service.example/login/userSms", parms,
                            new HttpObjectCallBack<UserInfo>(UpdatePhoneSendCodeActivity.this, UserInfo.class) {
                                @Override
                                public void updateUi(UserInfo userInfo) {
                                    // The returned user info replaces the stored login, as JSON,
                                    // before the next screen opens.
                                    String userInfoJson = JSON.toJSONString(userInfo);
                                    LoginManager.getInstance().setLoginInfo(UpdatePhoneSendCodeActivity.this, userInfoJson);
                                    //下一步
                                    if (type == 2) {
                                        //修改手机...
                                        Intent intent = new Intent(UpdatePhoneSendCodeActivity.this, UpdatePersonMsgActivity.class);
                                        // Type 2 opens the new-number entry, which comes back here
                                        // as type 3 with the new number, so the old number is
                                        // checked before the new one.
                                        intent.putExtra("type", 2);
                                        startActivity(intent);
                                    }else if(type==5){
                                        // Type 5 hands the checked number and area code on to the
                                        // password screen.
                                        Intent intent = new Intent(UpdatePhoneSendCodeActivity.this, UpdatePasswordActivity.class);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("area_code", area_code);
                                        startActivity(intent);
                                    }
                                    finish();

                                }

                                @Override
                                public void getErrorMsg(String errorMsg) {
                                    // runOnUiThread runs the update at once when already on the UI
                                    // thread and posts it there otherwise, so tv_code_error is
                                    // only touched from that thread.
                                    UpdatePhoneSendCodeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_code_error.setText(errorMsg);
                                        }
                                    });
                                }

                                @Override
                                public void updateUiNoData() {

                                }
                            });
                }else if (type==3){
                    //修改手机号..
                    updatePhone();
                }else  if (type==4){
                    //删除账号。
                    deleteAcccount();
                }
            }
        });
    }

    /**
     * Type 1 posts to sms/send and every other type to sms/sendSms, with the same number and area
     * code; only success starts the countdown.
     */
    private void sendSmsCode() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("area_code", area_code);
        parms.put("mobile",phone);
        String url;
        if (type==1)
            url="https://api.service.example/sms/send";
        else
            url="https://api.service.example/sms/sendSms";
        OkHttpUtils.getInstance().postAsyncForFormParms(url, parms,
                new HttpNoObjectCallBack(this) {
                    @Override
                    public void updateUi() {
                        Toast.makeText(UpdatePhoneSendCodeActivity.this,getString(R.string.sms_has_send),Toast.LENGTH_LONG).show();
                        // A second successful send restarts the one tick chain.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                },
                Contanst.getHeads(this));
    }
    /**
     * Watcher for one code box, pos 0 to 3 from left to right. Filling a box moves focus right and
     * emptying it moves focus left, except that the first box has nowhere to go back and the last
     * nowhere forward. Example: typing into the second box (pos 1) focuses the third, and deleting
     * that digit focuses the first.
     */
    class TextWatch implements TextWatcher{
        public int pos;

        public TextWatch(int pos) {
            this.pos = pos;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (pos){
                case 0:
                    if (!TextUtils.isEmpty(tv_code1.getText().toString())){
                        tv_code2.requestFocus();
                    }
                    break;
                case 1:
                    if (!TextUtils.isEmpty(tv_code2.getText().toString())){
                        tv_code3.requestFocus();
                    }else{
                        tv_code1.requestFocus();
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(tv_code3.getText().toString()))
                        tv_code4.requestFocus();
                    else
                        tv_code2.requestFocus();
                    break;
                case 3:
                    if (TextUtils.isEmpty(tv_code4.getText().toString()))
                        tv_code3.requestFocus();
                    break;
            }
            // Runs after every edit in any box, so the button turns on only while all four hold
            // text and dims to 0.4 again as soon as one is cleared.
            if (!TextUtils.isEmpty(tv_code1.getText().toString())&&!TextUtils.isEmpty(tv_code2.getText().toString())
                    &&!TextUtils.isEmpty(tv_code3.getText().toString())&&!TextUtils.isEmpty(tv_code4.getText().toString())){
                bt_load_next_step.setEnabled(true);
                bt_load_next_step.setAlpha(1f);
            }else{
                bt_load_next_step.setEnabled(false);
                bt_load_next_step.setAlpha(0.4f);
            }
        }
    }
    /**
     * Each box gets its own watcher so that pos tells which box changed; the switch reads the box
     * by pos, not the Editable passed in.
     */
    private  void setEvent(){
        tv_code1.addTextChangedListener(new TextWatch(0));
        tv_code2.addTextChangedListener(new TextWatch(1));
        tv_code3.addTextChangedListener(new TextWatch(2));
        tv_code4.addTextChangedListener(new TextWatch(3));
    }

    /**
     * Returning false leaves a long click unconsumed, so the view's default long-click handling
     * still runs.
     */
    class EidtLongClick implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
    /**
     * Sends the logged-in id, the new number, its area code and the joined code to
     * user/personal/mobile.
     */
    private void updatePhone() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        parms.put("mobile", phone);
        parms.put("area_code", area_code);
        parms.put("code", tv_code1.getText().toString() + tv_code2.getText().toString() +
                tv_code3.getText().toString() + tv_code4.getText().toString());
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.service.example/user/personal/mobile", parms,
                new HttpObjectCallBack<UserInfo>(UpdatePhoneSendCodeActivity.this, UserInfo.class) {
                    @Override
                    public void updateUi(UserInfo userInfo) {
                        // Only the id of the stored login is replaced by the returned one; the
                        // rest of the stored info is kept and saved back.
                        UserInfo loginInfo = LoginManager.getInstance().getLoginInfo(UpdatePhoneSendCodeActivity.this);
                        loginInfo.setId(userInfo.getId());
                        LoginManager.getInstance().setLoginInfo(UpdatePhoneSendCodeActivity.this, loginInfo);
                        Toast.makeText(UpdatePhoneSendCodeActivity.this,R.string.mobile_update_success,Toast.LENGTH_LONG).show();
                        sendBroadcast(new Intent("close_service"));
                        finish();
                    }

                    @Override
                    public void updateUiNoData() {

                    }
                }, Contanst.getHeads(this));

    }

    /**
     * Sends the same fields as updatePhone to user/personal/writeOff; on success it shows a toast,
     * clears the stored login through LoginManager.setClear and closes the screen.
     */
    private void deleteAcccount() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        parms.put("mobile", phone);
        parms.put("area_code",area_code);
        parms.put("code",tv_code1.getText().toString() + tv_code2.getText().toString() +
                tv_code3.getText().toString() + tv_code4.getText().toString());
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.service.example/user/personal/writeOff", parms,
                new HttpNoObjectCallBack(this) {
                    @Override
                    public void updateUi() {
                        Toast.makeText(UpdatePhoneSendCodeActivity.this, R.string.delete_success_update, Toast.LENGTH_LONG).show();
                        LoginManager.getInstance().setClear(UpdatePhoneSendCodeActivity.this);
                        finish();
                    }
                },Contanst.getHeads(this));

    }

}
