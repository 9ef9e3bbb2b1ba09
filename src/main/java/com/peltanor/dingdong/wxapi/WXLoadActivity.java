/*
 * Runs the login screen, which offers three routes: phone plus SMS code, phone plus password, and
 * WeChat authorization. The SMS route only validates the phone and hands it to
 * InputSmsCodeActivity. The password route posts the typed fields to a login endpoint. The WeChat
 * route sends an auth request through the WeChat SDK, then waits for a broadcast with action
 * Contanst.WX_LOAD_ACTION carrying openid and wx_token, which LoadReciver forwards to a second
 * endpoint. Both server routes end in loadSuccess, which stores the returned UserInfo and opens
 * MainActivity.
 */
package com.peltanor.dingdong.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Html;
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

import com.alibaba.fastjson.JSON;
import com.nz.baseutils.NoticeDialogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.interfaces.BaseCallBack;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.activity.BaseActivity;
import com.peltanor.dingdong.activity.ForgetPasswordActivity;
import com.peltanor.dingdong.activity.InputSmsCodeActivity;
import com.peltanor.dingdong.activity.MainActivity;
import com.peltanor.dingdong.activity.WebViewActivity;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.UserInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.PhoneDistrict;

import java.util.HashMap;

public class WXLoadActivity extends BaseActivity {

    ImageView iv_close;
    ImageView iv_wx_load;
    PhoneDistrict phone_district;
    EditText et_phone;
    TextView tv_no_register_notice;
    ConstraintLayout ll_account_load;
    EditText et_psw;
    View show_hide_psw;
    TextView tv_load_error;
    TextView tv_psw_load;
    TextView tv_agreement;
    Button load_just_now;
    Button get_msg_code;
    TextView tv_yzm_load;
    TextView tv_forget_psw;
    /**
     * True while the password is shown as plain text. It starts false, so the first tap on
     * show_hide_psw switches the field to plain text.
     */
    boolean isshowpwd;
    private IWXAPI iwxapi;
    LoadReciver loadReciver;
    /**
     * Any message re-enables the WeChat button. The only one sent is the delayed message queued
     * when an auth request goes out, so repeated taps stay blocked for 7 seconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            iv_wx_load.setClickable(true);
        }
    };

    @Override
    protected int getResLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView must run first, because setEvent and initDatas both dereference the view fields
        // it fills.
        findView();
        setEvent();
        initDatas();
    }

    protected void findView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_wx_load = (ImageView) findViewById(R.id.iv_wx_load);
        phone_district = (PhoneDistrict) findViewById(R.id.phone_district);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_no_register_notice = (TextView) findViewById(R.id.tv_no_register_notice);
        ll_account_load = (ConstraintLayout) findViewById(R.id.ll_account_load);
        et_psw = (EditText) findViewById(R.id.et_psw);
        show_hide_psw = findViewById(R.id.show_hide_psw);
        tv_load_error = (TextView) findViewById(R.id.tv_load_error);
        tv_psw_load = (TextView) findViewById(R.id.tv_psw_load);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        load_just_now = (Button) findViewById(R.id.load_just_now);
        get_msg_code = (Button) findViewById(R.id.get_msg_code);
        tv_yzm_load = (TextView) findViewById(R.id.tv_yzm_load);
        tv_forget_psw = (TextView) findViewById(R.id.tv_forget_psw);
    }

    /**
     * Left empty; the real setup is in initDatas, which onCreate calls directly.
     */
    @Override
    protected void initData() {

    }

    protected void initDatas() {
        // The agreement string is rendered as HTML, and a tap anywhere on the text view opens the
        // agreement page through gotoXy.
        tv_agreement.setText(Html.fromHtml(getString(R.string.load_agreement)));
        // iwxapi is created here; sendAutoWx and onDestroy both use it.
        regToWx();
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoXy();
            }
        });
    }

    protected void setEvent() {
        // Switches to password mode by showing the password area, the link back to code login and
        // the forgot-password link, and hiding the SMS code button and the not-registered notice.
        tv_psw_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_account_load.setVisibility(View.VISIBLE);
                tv_yzm_load.setVisibility(View.VISIBLE);
                tv_forget_psw.setVisibility(View.VISIBLE);
                get_msg_code.setVisibility(View.GONE);
                tv_psw_load.setVisibility(View.GONE);
                tv_no_register_notice.setVisibility(View.GONE);
            }
        });
        // Reverse of the password switch: returns to SMS code mode.
        tv_yzm_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_psw_load.setVisibility(View.VISIBLE);
                get_msg_code.setVisibility(View.VISIBLE);
                tv_no_register_notice.setVisibility(View.VISIBLE);
                ll_account_load.setVisibility(View.GONE);
                tv_yzm_load.setVisibility(View.GONE);
                tv_forget_psw.setVisibility(View.GONE);
            }
        });
        tv_forget_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WXLoadActivity.this, ForgetPasswordActivity.class));
            }
        });
        get_msg_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while checking, so a double tap cannot start two screens; every early
                // return re-enables it.
                get_msg_code.setEnabled(false);
                if (TextUtils.isEmpty(et_phone.getText().toString())) {
                    Toast.makeText(WXLoadActivity.this, getString(R.string.phone_is_null), Toast.LENGTH_LONG).show();
                    get_msg_code.setEnabled(true);
                    return;
                }
                // District "86" needs exactly 11 trimmed characters, while any other district
                // accepts 6 or 8. For example, "12345678" passes with a non-86 district but is
                // rejected with 86.
                if (phone_district.getSelectDistrict().equals("86")) {
                    if (et_phone.getText().toString().trim().length() != 11) {
                        get_msg_code.setEnabled(true);
                        Toast.makeText(WXLoadActivity.this, R.string.district_phone_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    if (et_phone.getText().toString().trim().length() != 6 &&
                            et_phone.getText().toString().trim().length() != 8) {
                        get_msg_code.setEnabled(true);
                        Toast.makeText(WXLoadActivity.this, R.string.district_phone_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The phone is passed as typed, without trimming, along with the selected district
                // and type "0". The button is re-enabled as soon as the next screen is started.
                Intent intent = new Intent(WXLoadActivity.this, InputSmsCodeActivity.class);
                intent.putExtra("type", "0");
                intent.putExtra("phone", et_phone.getText().toString());
                intent.putExtra("area_code", phone_district.getSelectDistrict());
                startActivity(intent);
                get_msg_code.setEnabled(true);
            }
        });
        load_just_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until the outcome is known: it is re-enabled on a validation
                // failure here, or by accountLoad's error callbacks. On success the activity
                // finishes.
                load_just_now.setEnabled(false);
                if (TextUtils.isEmpty(et_phone.getText().toString()) ||
                        TextUtils.isEmpty(et_psw.getText().toString())) {
                    Toast.makeText(WXLoadActivity.this, getString(R.string.account_psw_is_null), Toast.LENGTH_LONG).show();
                    load_just_now.setEnabled(true);
                    return;
                }
                // Same district length rule as the SMS code button.
                if (phone_district.getSelectDistrict().equals("86")) {
                    if (et_phone.getText().toString().trim().length() != 11) {
                        load_just_now.setEnabled(true);
                        Toast.makeText(WXLoadActivity.this, R.string.district_phone_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    if (et_phone.getText().toString().trim().length() != 6 && et_phone.getText().toString().trim().length() != 8) {
                        load_just_now.setEnabled(true);
                        Toast.makeText(WXLoadActivity.this, R.string.district_phone_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                accountLoad();
            }
        });
        iv_wx_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A confirmation dialog comes first, and the auth request goes out only on OK;
                // cancel does nothing.
                NoticeDialogUtil.showNoticeDialog(WXLoadActivity.this, getString(R.string.is_vister_wx),
                        getString(R.string.not_agree_wx),
                        getString(R.string.agree_wx), new BaseCallBack() {
                            @Override
                            public void onOk() {
                                // The button is disabled before the request, and the 7000 ms
                                // message queued next turns it back on.
                                iv_wx_load.setClickable(false);
                                handler.sendEmptyMessageDelayed(1, 7000);
                                sendAutoWx();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each edit of the phone recomputes the enabled state of both action buttons.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButtonStatus();
            }
        });
        // Password edits matter only for load_just_now, but setButtonStatus recomputes both
        // buttons anyway.
        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButtonStatus();
            }
        });
        // Registered with a permission, so only senders holding Contanst.WX_BROADCAST_PERMISSION
        // can deliver the WeChat result. It is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter(Contanst.WX_LOAD_ACTION);
        loadReciver = new LoadReciver();
        registerReceiver(loadReciver, intentFilter, Contanst.WX_BROADCAST_PERMISSION, null);
        show_hide_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between masked and plain text and swaps the eye icon to match the new
                // state.
                if (isshowpwd) {
                    et_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    show_hide_psw.setBackgroundResource(R.drawable.hide_password);
                } else {
                    et_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    show_hide_psw.setBackgroundResource(R.drawable.show_password);
                }
                isshowpwd = !isshowpwd;
            }
        });
        // The screen opens in SMS code mode, the same state a tap on tv_yzm_load produces.
        tv_psw_load.setVisibility(View.VISIBLE);
        get_msg_code.setVisibility(View.VISIBLE);
        tv_no_register_notice.setVisibility(View.VISIBLE);
        ll_account_load.setVisibility(View.GONE);
        tv_yzm_load.setVisibility(View.GONE);
        tv_forget_psw.setVisibility(View.GONE);
    }

    /**
     * Checks only the untrimmed length (6, 8 or 11), whatever the district; the district rule is
     * applied on click. For example, 11 digits with a non-86 district enables the buttons, but the
     * click then rejects it. load_just_now also needs a non-empty password.
     */
    private void setButtonStatus() {
        if (!TextUtils.isEmpty(et_phone.getText().toString()) &&
                (et_phone.getText().toString().length() == 6 || et_phone.getText().toString().length() == 8 ||
                        et_phone.getText().toString().length() == 11)) {
            get_msg_code.setEnabled(true);
            get_msg_code.setAlpha(1f);
        } else {
            get_msg_code.setEnabled(false);
            get_msg_code.setAlpha(0.4f);
        }
        if (TextUtils.isEmpty(et_psw.getText().toString()) || TextUtils.isEmpty(et_phone.getText().toString()) ||
                (et_phone.getText().toString().length() != 6 && et_phone.getText().toString().length() != 8 &&
                        et_phone.getText().toString().length() != 11)) {
            load_just_now.setEnabled(false);
            load_just_now.setAlpha(0.4f);
        } else {
            load_just_now.setEnabled(true);
            load_just_now.setAlpha(1f);
        }
    }

    /**
     * Creates the SDK handle and registers the app ID; WXPayEntryActivity registers the same ID.
     */
    private void regToWx() {
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");
    }

    public void sendAutoWx() {
        // Requests user-info scope with a fixed state value. The result does not come back to this
        // method; it arrives later through LoadReciver.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "1234";
        iwxapi.sendReq(req);
    }

    /**
     * Builds the form body for the WeChat login endpoint from the token, the openid and the
     * constant client type.
     */
    public HashMap<String, String> getWxLoadParms(String openid, String wxToken) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken", wxToken);
        hashMap.put("openid", openid);
        hashMap.put("client_type", "android");
        return hashMap;
    }

    private void sendToLoadWx(String openid, String wxToken) {
        // The response is parsed into UserInfo and passed to loadSuccess. A response with no data
        // is ignored, so the screen simply stays put. Headers come from Contanst.getHeads.
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.app.example/wechat/appUserInfo", getWxLoadParms(openid, wxToken), new HttpObjectCallBack<UserInfo>(this, UserInfo.class, false) {
            @Override
            public void updateUi(UserInfo bean) {
                loadSuccess(bean);
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    private void loadSuccess(UserInfo bean) {
        // The whole bean is stored as JSON. finish() after starting MainActivity keeps Back from
        // returning to the login screen.
        String loginInfo = JSON.toJSONString(bean);
        LoginManager.getInstance().setLoginInfo(this, loginInfo);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending re-enable message, so the handler cannot touch views after
        // destruction. It then releases the SDK handle and the receiver registered in setEvent.
        handler.removeCallbacksAndMessages(null);
        iwxapi.unregisterApp();
        iwxapi.detach();
        unregisterReceiver(loadReciver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen on its own. A press only records the time, and a second
        // press within 2000 ms exits the process. For example, presses at 0 and 1500 ms exit,
        // while presses at 0 and 2500 ms just restart the window.
        long curTime = System.currentTimeMillis();
        if ((curTime - firstTime) > 2000) {
            firstTime = curTime;
        } else {
            System.exit(0);
        }
    }

    /**
     * Time of the last recorded Back press, in milliseconds. Because it starts at 0, the first
     * press always falls into the recording branch.
     */
    private long firstTime = 0;

    class LoadReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras are read by the names openid and wx_token; a missing extra is forwarded
            // as null.
            if (intent.getAction().equals(Contanst.WX_LOAD_ACTION)) {
                String openid = intent.getStringExtra("openid");
                String wx_token = intent.getStringExtra("wx_token");
                sendToLoadWx(openid, wx_token);
            }
        }
    }

    /**
     * Username and password are sent exactly as typed, untrimmed, even though validation trimmed
     * the phone.
     */
    private void accountLoad() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("username", et_phone.getText().toString());
        hashMap.put("password", et_psw.getText().toString());
        hashMap.put("client_type", "android");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.app.example/login/user", hashMap, new HttpObjectCallBack<UserInfo>(this, UserInfo.class, true) {
            @Override
            public void updateUi(UserInfo bean) {
                loadSuccess(bean);
            }

            @Override
            public void getErrorMsg(String msg) {
                // The view updates are wrapped in runOnUiThread. They re-enable the login button
                // and show the server's message in tv_load_error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        load_just_now.setEnabled(true);
                        tv_load_error.setText(msg);
                    }
                });
            }

            @Override
            public void onFailData() {
                // Re-enables the button on the main thread, then keeps the base class's failure
                // handling.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        load_just_now.setEnabled(true);
                    }
                });
                super.onFailData();
            }

            @Override
            public void updateUiNoData() {
            }
        }, Contanst.getHeads(this));
    }

    /**
     * 去协议
     */
    private void gotoXy() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webUrl", "https://api.app.example/view/agreement");
        // The title is put as a string resource ID (an int), not as text.
        intent.putExtra("title", R.string.my_yszc);
        startActivity(intent);
    }
}
