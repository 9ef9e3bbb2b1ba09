/*
 * Verifies a phone number with a four-digit SMS code, either to log in or to start a password
 * reset. initData reads the phone, area code and mode from the launching Intent, binds views,
 * builds the countdown Handler, requests a code and attaches focus watchers to the four digit
 * boxes. Each box's watcher moves focus between the boxes and enables the next-step button only
 * when all four hold text. The button posts the joined code. A success stores the returned user as
 * JSON through LoginManager and opens the next screen, while a failure shows the server message
 * under the boxes.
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
import com.nz.baseutils.LogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.UserInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.TitleBarView;

import java.util.HashMap;

public class InputSmsCodeActivity extends BaseActivity
{

    private EditText tv_code1, tv_code2, tv_code3, tv_code4;
    private TitleBarView title_bar;
    /**
     * Mode from the launching Intent, defaulting to 0. Mode 0 logs in and opens MainActivity, and
     * mode 1 is the forgotten-password flow that opens ResetPasswordActivity. Any other value
     * hides the title and leaves the next-step button without an action.
     */
    private int type;
    private String phone, area_code;
    private TextView tv_send_sms_ok, tv_code_error;
    private Handler handler;
    /**
     * Seconds left before another code may be requested. The value 60 means no countdown is
     * running, and it is the only value at which tapping the prompt sends a new code.
     */
    private int countDownSecond = 60;
    private Button bt_load_next_step;

    @Override
    protected void initData()
    {
        type = getIntent().getIntExtra("type", 0);
        phone = getIntent().getStringExtra("phone");
        area_code = getIntent().getStringExtra("area_code");
        // Views must be bound before the title bar and the button are changed below.
        findView();
        // The title stays visible only in the forgotten-password mode.
        if (type != 1)
        {
            title_bar.setHideTitle();
        }
        title_bar.setHideBottomLine();
        if (type == 0)
        {
            bt_load_next_step.setText(R.string.load_just_now);
        }

        // ticks once per second while the resend countdown runs
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // With a fresh countdown, the first tick turns 60 into 59 one second after a
                // successful send. Each tick reschedules the next, so the sixtieth tick takes the
                // count to 0.
                if (msg.what == 1)
                {
                    countDownSecond--;
                    if (countDownSecond > 0)
                    {
                        tv_send_sms_ok.setText(Html.fromHtml(String.format(getString(R.string.count_down_code), area_code + " " + phone + ",", countDownSecond + getString(R.string.second_count_down))));
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    else
                    {
                        // Resetting to 60 instead of leaving 0 is what reopens the resend path in
                        // the prompt's click handler, and no further tick is scheduled.
                        countDownSecond = 60;
                        tv_send_sms_ok.setText(Html.fromHtml(String.format(getString(R.string.count_down_code), area_code + " " + phone, getString(R.string.get_code_again))));
                    }
                }
            }
        };

        // The send runs only after the Handler exists, because its success callback posts the
        // first tick to it.
        sendSmsCode();

        setEvent();
    }

    void findView()
    {
        title_bar = (TitleBarView) findViewById(R.id.title_bar2);
        tv_send_sms_ok = (TextView) findViewById(R.id.tv_send_sms_ok);
        tv_code_error = (TextView) findViewById(R.id.tv_code_error);
        tv_code1 = (EditText) findViewById(R.id.tv_code1);
        tv_code2 = (EditText) findViewById(R.id.tv_code2);
        tv_code3 = (EditText) findViewById(R.id.tv_code3);
        tv_code4 = (EditText) findViewById(R.id.tv_code4);
        bt_load_next_step = (Button) findViewById(R.id.bt_load_next_step);

        tv_send_sms_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps while the count is below 60 only show a wait message.
                if (countDownSecond == 60)
                {
                    sendSmsCode();
                }
                else
                {
                    Toast.makeText(InputSmsCodeActivity.this, R.string.after_try, Toast.LENGTH_LONG).show();
                }
            }
        });

        bt_load_next_step.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only modes 0 and 1 submit, and both build the same request.
                if (type == 0 || type == 1)
                {

                    HashMap<String, String> params = new HashMap<String, String>();
                    // The four boxes are joined in order, so the digits 1, 2, 3 and 4 give the
                    // code "1234".
                    params.put("code", tv_code1.getText().toString() + tv_code2.getText().toString() + tv_code3.getText().toString() + tv_code4.getText().toString());
                    params.put("area_code", area_code);
                    params.put("mobile", phone);
                    params.put("client_type", "android");


                    OkHttpUtils.getInstance().postAsyncForFormParms("https://api.example/login/userSms", params, new HttpObjectCallBack<UserInfo>(InputSmsCodeActivity.this, UserInfo.class)
                    {
                        @Override
                        public void updateUi(UserInfo userInfo)
                        {
                            String json = JSON.toJSONString(userInfo);
                            // The login is saved before navigating, so the next screen can read it
                            // from LoginManager.
                            LoginManager.getInstance().setLoginInfo(InputSmsCodeActivity.this, json);
                            if (type == 0)
                            {
                                Intent mainIntent = new Intent(InputSmsCodeActivity.this, MainActivity.class);
                                InputSmsCodeActivity.this.startActivity(mainIntent);
                            }
                            else if (type == 1)
                            {
                                Intent resetIntent = new Intent(InputSmsCodeActivity.this, ResetPasswordActivity.class);
                                resetIntent.putExtra("phone", phone);
                                resetIntent.putExtra("area_code", area_code);
                                InputSmsCodeActivity.this.startActivity(resetIntent);
                            }
                            // Closing this screen keeps it out of the back stack after either
                            // route.
                            finish();
                        }

                        @Override
                        public void updateUiNoData()
                        {

                        }

                        @Override
                        public void getErrorMsg(String errorMsg)
                        {
                            // The text is set through runOnUiThread so the view is touched on the
                            // UI thread, whatever thread delivers the error.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    tv_code_error.setText(errorMsg);
                                }
                            });
                        }
                    }, Contanst.getHeads(InputSmsCodeActivity.this));
                }
            }
        });
    }

    /**
     * Requests a code from the SMS endpoint, or from the forgotten-password endpoint in mode 1.
     * Both requests send the same form fields.
     */
    private void sendSmsCode()
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("area_code", area_code);
        params.put("mobile", phone);
        params.put("client_type", "android");
        String url = "https://api.example/sms/send";
        if (type == 1)//1.忘记密码
        {
            url = "https://api.example/user/forgotMobile";
        }
        LogUtil.e("url", url);
        OkHttpUtils.getInstance().postAsyncForFormParms(url, params, new HttpNoObjectCallBack(this)
        {
            @Override
            public void updateUi()
            {
                Toast.makeText(InputSmsCodeActivity.this, getString(R.string.code_already_send), Toast.LENGTH_LONG).show();
                // The first tick is posted only after a successful send. A failed send leaves the
                // counter at 60, so resend stays allowed. A second send that succeeds restarts the
                // one tick chain instead of starting another.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }, Contanst.getHeads(this));
    }

    @Override
    protected void onDestroy()
    {
        // No tick may reach the views once the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getResLayoutId()
    {
        return R.layout.sms_code_input;
    }

    @Override
    protected View getResLayoutView()
    {
        return null;
    }

    private void setEvent()
    {
        // Each watcher gets its box's index, so one class can tell which box changed.
        tv_code1.addTextChangedListener(new TextWatch(0));
        tv_code2.addTextChangedListener(new TextWatch(1));
        tv_code3.addTextChangedListener(new TextWatch(2));
        tv_code4.addTextChangedListener(new TextWatch(3));
    }

    /**
     * Focus and button-state watcher shared by the four code boxes. pos is 0 for the first box
     * through 3 for the last.
     */
    class TextWatch implements TextWatcher
    {

        public int pos;

        public TextWatch(int pos)
        {
            this.pos = pos;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // A filled box moves focus forward and an emptied one moves it back, so typing walks
            // right and deleting walks left. The first box never moves focus back and the last
            // never moves it forward.
            switch (pos)
            {
                case 0:
                    if (!TextUtils.isEmpty(tv_code1.getText().toString()))
                    {
                        tv_code2.requestFocus();
                    }
                    break;

                case 1:
                    if (!TextUtils.isEmpty(tv_code2.getText().toString()))
                    {
                        tv_code3.requestFocus();
                    }
                    else
                    {
                        tv_code1.requestFocus();
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(tv_code3.getText().toString()))
                    {
                        tv_code4.requestFocus();
                    }
                    else
                    {
                        tv_code2.requestFocus();
                    }
                    break;
                case 3:
                    if (TextUtils.isEmpty(tv_code4.getText().toString()))
                    {
                        tv_code3.requestFocus();
                    }
                    break;
            }
            // Runs after every change in any box. For example, clearing the third box disables the
            // button and dims it to 40 percent opacity until that box is filled again.
            if (TextUtils.isEmpty(tv_code1.getText().toString()) || TextUtils.isEmpty(tv_code2.getText().toString()) || TextUtils.isEmpty(tv_code3.getText().toString()) || TextUtils.isEmpty(tv_code4.getText().toString()))
            {
                bt_load_next_step.setEnabled(false);
                bt_load_next_step.setAlpha(0.4f);
            }
            else
            {
                bt_load_next_step.setEnabled(true);
                bt_load_next_step.setAlpha(1f);
            }
        }
    }
}
