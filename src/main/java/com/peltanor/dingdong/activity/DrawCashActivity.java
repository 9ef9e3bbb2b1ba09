/*
 * Runs the cash-withdrawal screen: it loads the user's withdrawal page data, lets them pick WeChat
 * or Alipay, and posts a withdrawal for the typed amount. Page data from getPageData fills
 * drawCashPageInfo, and the withdrawal, Alipay and all-amount taps only act once it is set. When
 * WeChat is chosen and no openid is on record, the tap starts WeChat authorization instead. The
 * BindWx receiver then takes the openid and token from a broadcast and posts them in
 * bindWxAccount, whose success runs draw. After each successful withdrawal the page data is
 * reloaded.
 */
package com.peltanor.dingdong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.baseutils.LogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.DrawCashPageInfo;
import com.peltanor.dingdong.util.Contanst;

import java.util.HashMap;

/**
 * Implementing IWXAPIEventHandler lets handleIntent deliver WeChat SDK callbacks to onReq and
 * onResp here.
 */
public class DrawCashActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * The same receiver instance is registered at the end of initData and unregistered in
     * onDestroy, so it is kept in a field.
     */
    private BindWx bindWx;
    private LinearLayout rl_apply_commit_ok;
    private EditText mk_et_tx_money, et_alipay;
    private TextView tv_all_tx,mk_tv_tx_notice;
    private TextView tv_zfb_select, tv_wx_select;
    /**
     * As an int field this starts at 0, so WeChat is the selected method until the Alipay row is
     * tapped.
     */
    private int drawType;// 0 微信  1支付宝
    private IWXAPI iwxapi;
    private Button mk_tv_tx;
    private RelativeLayout mk_rl_cz_zfb, mk_rl_cz_wx;
    /**
     * Stays null until getPageData's first successful callback, and is replaced by each later one.
     */
    private DrawCashPageInfo drawCashPageInfo;

    @Override
    protected int getResLayoutId() {
        return R.layout.mk_tx;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        rl_apply_commit_ok = (LinearLayout) findViewById(R.id.rl_apply_commit_ok);
        mk_et_tx_money = (EditText) findViewById(R.id.mk_et_tx_money);
        tv_all_tx = (TextView) findViewById(R.id.tv_all_tx);
        mk_tv_tx_notice = (TextView) findViewById(R.id.mk_tv_tx_notice);
        mk_tv_tx = (Button) findViewById(R.id.mk_tv_tx);
        mk_rl_cz_zfb = (RelativeLayout) findViewById(R.id.mk_rl_cz_zfb);
        mk_rl_cz_wx = (RelativeLayout) findViewById(R.id.mk_rl_cz_wx);
        tv_zfb_select = (TextView) findViewById(R.id.tv_zfb_select);
        tv_wx_select = (TextView) findViewById(R.id.tv_wx_select);
        et_alipay = (EditText) findViewById(R.id.et_alipay);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Hands the launch intent to the SDK, which calls back onReq or onResp on this activity if
        // the intent came from WeChat.
        iwxapi.handleIntent(getIntent(), this);

        mk_rl_cz_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Alipay account field is hidden because draw only reads it when drawType is
                // 1.
                drawType = 0;
                tv_zfb_select.setBackgroundResource(R.drawable.circle_no_select);
                tv_wx_select.setBackgroundResource(R.drawable.circle_select);
                if(et_alipay.getVisibility()==View.VISIBLE){
                    et_alipay.setVisibility(View.GONE);
                }
            }
        });
        mk_rl_cz_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tap and the two below do nothing until the page data has arrived.
                if (drawCashPageInfo == null) {
                    return;
                }
                drawType = 1;
                tv_zfb_select.setBackgroundResource(R.drawable.circle_select);
                tv_wx_select.setBackgroundResource(R.drawable.circle_no_select);
                // The account field is shown only when the server has no Alipay phone on file;
                // draw then sends whatever was typed there as the account.
                if(TextUtils.isEmpty(drawCashPageInfo.getAlipay_phone())){
                    et_alipay.setVisibility(View.VISIBLE);
                }
            }
        });
        mk_tv_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawCashPageInfo == null) {
                    return;
                }
                // Only emptiness is checked; the amount text goes to the server exactly as typed.
                if (TextUtils.isEmpty(mk_et_tx_money.getText().toString())) {
                    Toast.makeText(DrawCashActivity.this,R.string.draw_cash_no_null,Toast.LENGTH_LONG).show();
                    return;
                }
                // WeChat with an empty openid first asks WeChat for authorization, and the
                // withdrawal happens later. For example, an openid of "" leads to sendAutoWx, then
                // the BIND_WX_ACTION broadcast, then bindWxAccount, then draw.
                if (drawType == 0) {
                    if (TextUtils.isEmpty(drawCashPageInfo.getWechat_openid())) {
                        sendAutoWx();
                    } else {
                        draw();
                    }
                } else {
                    draw();
                }

            }
        });
        tv_all_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawCashPageInfo == null) {
                    return;
                }
                // Fills the amount with the full usable balance string from the page data, so the
                // user can withdraw everything.
                mk_et_tx_money.setText(drawCashPageInfo.getUsable_cash_amount());
            }
        });

        regToWx();
        getPageData();
        IntentFilter intentFilter = new IntentFilter(Contanst.BIND_WX_ACTION);
        bindWx = new BindWx();
        // The permission argument means only broadcasters holding Contanst.WX_BROADCAST_PERMISSION
        // can reach BindWx.
        registerReceiver(bindWx, intentFilter, Contanst.WX_BROADCAST_PERMISSION, null);
    }

    /**
     * Builds the form for the withdraw POST. Alipay sends withdraw_account, taken from the typed
     * field when no phone is on record and from the stored phone otherwise. WeChat sends only the
     * type, with no account. Callers must have a non-null drawCashPageInfo, which is always true
     * for the paths above.
     */
    private void draw() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId() + "");
        if(drawType==1){
            if(TextUtils.isEmpty(drawCashPageInfo.getAlipay_phone())){
                paramsMap.put("withdraw_account", et_alipay.getText().toString());
            }else{
                paramsMap.put("withdraw_account", drawCashPageInfo.getAlipay_phone());
            }
            paramsMap.put("withdraw_type", "alipay");
        }else{
            paramsMap.put("withdraw_type", "wechat");
        }
        paramsMap.put("cash_amount", mk_et_tx_money.getText().toString());
        paramsMap.put("city_id", LoginManager.getInstance().getLoginInfo(this).getCity_id() + "");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.example/user/withdraw", paramsMap, new HttpNoObjectCallBack(this) {
            @Override
            public void updateUi() {
                Toast.makeText(DrawCashActivity.this, R.string.draw_ok, Toast.LENGTH_LONG).show();
                // Reloads the page data so the notice shows the balance after the withdrawal.
                getPageData();
            }
        }, Contanst.getHeads(this));
    }

    /**
     * Fetches the withdrawal page info for the current user and city from the same URL that draw
     * posts to. On success it stores the result and formats money, usable amount and rate into
     * R.string.tx_money for the notice. With no data the callback does nothing, so any earlier
     * info and notice stay.
     */
    private void getPageData() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId() + "");
        paramsMap.put("city_id", LoginManager.getInstance().getLoginInfo(this).getCity_id() + "");
        OkHttpUtils.getInstance().getAsync("https://api.example/user/withdraw", paramsMap, new HttpObjectCallBack<DrawCashPageInfo>(this, DrawCashPageInfo.class) {
            @Override
            public void updateUi(DrawCashPageInfo drawCashPageInfo) {
                DrawCashActivity.this.drawCashPageInfo = drawCashPageInfo;
                String noticeStr = String.format(getString(R.string.tx_money), DrawCashActivity.this.drawCashPageInfo.getMoney(), DrawCashActivity.this.drawCashPageInfo.getUsable_cash_amount(), DrawCashActivity.this.drawCashPageInfo.getRate());
                mk_tv_tx_notice.setText(noticeStr);
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    /**
     * Posts the WeChat token and openid for the current user. On success it calls draw, so the
     * withdrawal the user tapped for carries on without a second tap.
     */
    private void bindWxAccount(String accessToken, String openid) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("accessToken", accessToken);
        paramsMap.put("openid", openid);
        paramsMap.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId() + "");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.example/wechat/appUserInfo", paramsMap, new HttpNoObjectCallBack(this) {
            @Override
            public void updateUi() {
                draw();
            }
        }, Contanst.getHeads(this));
    }

    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.handleIntent(this.getIntent(), this);
    }

    /**
     * Asks WeChat for authorization with the snsapi_userinfo scope. onResp here is empty; the
     * openid and token this activity uses arrive through the BIND_WX_ACTION broadcast handled by
     * BindWx.
     */
    public void sendAutoWx() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "456";
        iwxapi.sendReq(req);
    }

    /**
     * Reads the openid and wx_token extras from a matching broadcast and binds them, which then
     * runs the withdrawal.
     */
    public class BindWx extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Contanst.BIND_WX_ACTION)) {
                String openid = intent.getStringExtra("openid");
                String accessToken = intent.getStringExtra("wx_token");
                bindWxAccount(accessToken, openid);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(bindWx);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only logs the request's openId; nothing else reacts to WeChat requests here.
        LogUtil.e("LoginWx.onReq", "openId:" + baseReq.openId);
    }

    @Override
    public void onResp(BaseResp baseResp) {

    }
}
