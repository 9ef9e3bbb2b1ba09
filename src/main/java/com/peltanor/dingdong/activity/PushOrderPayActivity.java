/*
 * Shows a pushed order's costs and collects payment for it by WeChat, Alipay, cash or account
 * balance. On create it reads the order and city ids from the intent, wires the views, registers
 * with the WeChat SDK and a pay-done broadcast, then fetches the order; when the order arrives,
 * setData fills the cost rows and starts a once-a-second countdown on mHandler. The chosen method
 * is held in type, and the pay button dispatches on it to a server request that either settles the
 * payment itself or returns the data needed to launch the WeChat or Alipay app. A coupon picked in
 * DiscountCouponsActivity comes back through onActivityResult and changes both the shown amount
 * due and the pay request. A successful payment by any route, or the broadcast, finishes the
 * screen.
 */
package com.peltanor.dingdong.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nz.baseutils.LogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PhoneUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltanor.dingdong.AuthResult;
import com.peltanor.dingdong.PayResult;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.CostDetailInfo;
import com.peltanor.dingdong.mode.DiscountCouponsInfo;
import com.peltanor.dingdong.mode.OrderDetailInfo;
import com.peltanor.dingdong.mode.WXPayInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.util.MD5Utils;
import com.peltanor.dingdong.wxapi.WXPayEntryActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushOrderPayActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Request code for the coupon picker; onActivityResult only accepts results carrying this
     * code.
     */
    public static final int REQUEST_CODE_DISCOUNT = 200;
    /**
     * Both ids come from intent extras and default to 0 when the extra is absent.
     */
    private int order_id;
    private int order_city_id;
    private TextView tv_close;
    private TextView tv_pay_count_down_time;
    private TextView tv_coupons_msg;
    private TextView tv_coupons_arrows;
    private TextView tv_sm_money;
    private TextView tv_cl_money;
    private TextView tv_rg_money;
    private TextView tv_total_money;
    private TextView tv_gift_money;
    private TextView tv_dj_money;
    private TextView iv_cash;
    private TextView tv_ljzf;
    private LinearLayout ll_contacts;
    /**
     * Stays null until the viewOrder request succeeds, which is why the click handlers and
     * setDownTime check it first.
     */
    private OrderDetailInfo orderDetail;
    /**
     * The coupon currently applied, or null; it is sent as coupon_id in the pay request and is
     * subtracted from the shown amount due.
     */
    DiscountCouponsInfo sysCouponInfo;
    private RelativeLayout rl_coupons;
    private TextView iv_wx;
    private TextView iv_zfb;
    private RelativeLayout rl_cash_pay;
    private IWXAPI api;
    /**
     * Message code for one countdown tick; it must stay distinct from SDK_PAY_FLAG and
     * SDK_AUTH_FLAG because all three share mHandler's switch.
     */
    private static final int DOWN_TIME = 3;
    /**
     * Length of the payment countdown in seconds, 30 minutes measured from the order's order_time.
     */
    private static final int DOWN_TIME_VALUE = 1800;
    private TextView iv_yuer;
    private RelativeLayout rl_yuer_pay;
    private TextView tv_yuer_money;
    private String coupon_id;
    private RelativeLayout rl_wx;
    private RelativeLayout rl_zfb;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Selected payment route: 0 WeChat, 1 Alipay, 2 cash, 4 balance. Being an int field it starts
     * at 0, so tapping pay without picking a method takes the WeChat route.
     */
    private int type;
    private WXPayOkReceiver wxPayOk;
    private IntentFilter wxPayOkFilter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_push_pay);
        // Stretches the window to fill the screen in both directions, whatever size the layout's
        // theme would otherwise give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initData();
    }

    private void findView() {
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_pay_count_down_time = (TextView) findViewById(R.id.tv_pay_count_down_time);
        tv_coupons_msg = (TextView) findViewById(R.id.tv_coupons_msg);
        tv_coupons_arrows = (TextView) findViewById(R.id.tv_coupons_arrows);
        tv_sm_money = (TextView) findViewById(R.id.tv_sm_money);
        tv_cl_money = (TextView) findViewById(R.id.tv_cl_money);
        tv_rg_money = (TextView) findViewById(R.id.tv_rg_money);
        tv_cl_money = (TextView) findViewById(R.id.tv_cl_money);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_gift_money = (TextView) findViewById(R.id.tv_gift_money);
        tv_dj_money = (TextView) findViewById(R.id.tv_dj_money);
        iv_cash = (TextView) findViewById(R.id.iv_cash);
        tv_ljzf = (TextView) findViewById(R.id.tv_ljzf);
        ll_contacts = (LinearLayout) findViewById(R.id.ll_contacts);
        rl_coupons = (RelativeLayout) findViewById(R.id.rl_coupons);
        iv_wx = (TextView) findViewById(R.id.iv_wx);
        iv_zfb = (TextView) findViewById(R.id.iv_zfb);
        rl_cash_pay = (RelativeLayout) findViewById(R.id.rl_cash_pay);
        iv_yuer = (TextView) findViewById(R.id.iv_yuer);
        rl_yuer_pay = (RelativeLayout) findViewById(R.id.rl_yuer_pay);
        tv_yuer_money = (TextView) findViewById(R.id.tv_yuer_money);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
    }

    /**
     * Runs on the main thread, so results from the Alipay worker thread and the countdown ticks
     * can both touch views here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map returned by PayTask.payV2 in payServerInfo.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PushOrderPayActivity.this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                        // Only success closes the screen; on failure the user stays here and can
                        // choose another method.
                        finish();
                    } else {
                        Toast.makeText(PushOrderPayActivity.this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PushOrderPayActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PushOrderPayActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case DOWN_TIME:
                    // Ticks reschedule themselves only while the countdown view is visible;
                    // setDownTime hides it once time runs out, which ends the loop without any
                    // separate cancel.
                    setDownTime();
                    if (tv_pay_count_down_time.getVisibility() == View.VISIBLE) {
                        mHandler.sendEmptyMessageDelayed(DOWN_TIME, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * The order of calls matters: findView must run before initWx, initEvent and the listeners
     * below because they use the view fields, and getData only starts the async fetch, so the
     * views already exist when setData runs.
     */
    protected void initData() {
        order_id = getIntent().getIntExtra("order_id", 0);
        order_city_id = getIntent().getIntExtra("order_city_id", 0);
        findView();
        initWx();
        initEvent();
        getData();
        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selector sets type and marks only itself as selected, keeping the four
                // circles mutually exclusive.
                type = 0;
                iv_wx.setBackgroundResource(R.drawable.circle_select);
                iv_zfb.setBackgroundResource(R.drawable.circle_no_select);
                iv_cash.setBackgroundResource(R.drawable.circle_no_select);
                iv_yuer.setBackgroundResource(R.drawable.circle_no_select);
            }
        });
        iv_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                iv_wx.setBackgroundResource(R.drawable.circle_no_select);
                iv_zfb.setBackgroundResource(R.drawable.circle_select);
                iv_cash.setBackgroundResource(R.drawable.circle_no_select);
                iv_yuer.setBackgroundResource(R.drawable.circle_no_select);
            }
        });
        iv_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                iv_wx.setBackgroundResource(R.drawable.circle_no_select);
                iv_zfb.setBackgroundResource(R.drawable.circle_no_select);
                iv_cash.setBackgroundResource(R.drawable.circle_select);
                iv_yuer.setBackgroundResource(R.drawable.circle_no_select);
            }
        });
        iv_yuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 4;
                iv_wx.setBackgroundResource(R.drawable.circle_no_select);
                iv_zfb.setBackgroundResource(R.drawable.circle_no_select);
                iv_cash.setBackgroundResource(R.drawable.circle_no_select);
                iv_yuer.setBackgroundResource(R.drawable.circle_select);
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wxPayOk = new WXPayOkReceiver();
        wxPayOkFilter = new IntentFilter(WXPayEntryActivity.WX_PAY_ACTION);
        // Paired with unregisterReceiver in onDestroy; the receiver finishes this screen when the
        // WeChat pay-done action is broadcast.
        registerReceiver(wxPayOk, wxPayOkFilter);
    }

    private void initWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Passes the launching intent to the SDK so a response carried in it reaches onReq or
        // onResp.
        api.handleIntent(getIntent(), this);
    }

    private void getData() {
        HashMap<String, String> paramse = new HashMap<>();
        paramse.put("order_id", order_id + "");
        paramse.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        // The coupon is sent only when one has been chosen, so the server may price the order with
        // it.
        if(sysCouponInfo != null) {
            paramse.put("coupon_id", sysCouponInfo.getId() + "");
        }
        OkHttpUtils.getInstance().getAsync("https://shop-api.example/order/viewOrder", paramse, new HttpObjectCallBack<OrderDetailInfo>(this, OrderDetailInfo.class) {
            @Override
            public void updateUi(OrderDetailInfo response) {
                orderDetail = response;
                setData();
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    /**
     * Formats a count of seconds as zero-padded MM:SS. For example, 1800 gives 30 and 00, so
     * "30:00"; 545 falls under 600 and gives "09:05"; 7 gives "00:07". Minutes are not capped, so
     * 6000 gives "100:00".
     */
    private String getMinuteAndSecond(long downTime) {
        String sec = "";
        // Three branches: 600 seconds or more needs no leading zero on the minutes, 60 to 599 pads
        // the minutes to two digits, and under 60 shows "00" minutes.
        if (downTime >= 60) {
            if (downTime >= 600) {
                sec = (downTime / 60) + "";
                long mod = (downTime % 60);
                if (mod >= 10) {
                    sec += ":" + mod;
                } else {
                    sec += ":0" + mod;
                }
            } else {
                sec += "0" + (downTime / 60);
                long mod = (downTime % 60);
                if (mod >= 10) {
                    sec += ":" + mod;
                } else {
                    sec += ":0" + mod;
                }
            }
        } else {
            if (downTime < 10) {
                sec += "00:0" + downTime;
            } else {
                sec += "00:" + downTime;
            }
        }
        return sec;
    }

    private void setDownTime() {
        if (orderDetail == null) {
            return;
        }
        // Elapsed seconds since the order was placed, assuming order_time is in epoch seconds. If
        // the order is 100 seconds old, 1800 - 100 = 1700 remaining shows as "28:20".
        long downTime = System.currentTimeMillis() / 1000 - orderDetail.getOrder_time();
        // At exactly 1800 elapsed the label still shows "00:00"; only past that is it hidden,
        // which also stops the tick loop in mHandler.
        if (downTime > DOWN_TIME_VALUE) {
            tv_pay_count_down_time.setVisibility(View.INVISIBLE);
        } else {
            tv_pay_count_down_time.setText(getMinuteAndSecond(DOWN_TIME_VALUE - downTime));
        }
    }

    private void setData() {
        // Starts the countdown; later ticks are rescheduled by mHandler itself.
        mHandler.sendEmptyMessageDelayed(DOWN_TIME, 1000);
        CostDetailInfo cost_detail = orderDetail.getCost_detail();
        String sm_str = "";
        // The appointment fee line uses the same format either way; only the trailing paid or
        // unpaid label differs.
        if (orderDetail.getIs_appointment_cost() == 0) {
            sm_str = String.format(getString(R.string.order_detial_sm_money), orderDetail.getSymbol() + cost_detail.getAppointment_cost(), getString(R.string.no_pay));
        } else {
            sm_str = String.format(getString(R.string.order_detial_sm_money), orderDetail.getSymbol() + cost_detail.getAppointment_cost(), getString(R.string.pay_ok));
        }
        tv_sm_money.setText(Html.fromHtml(sm_str));
        String cl_str = String.format(getString(R.string.order_detial_cl_money), orderDetail.getSymbol() + cost_detail.getMaterial_cost());
        tv_cl_money.setText(Html.fromHtml(cl_str));
        String rg_str = String.format(getString(R.string.order_detial_rg_money), orderDetail.getSymbol() + cost_detail.getLabor_cost());
        tv_rg_money.setText(Html.fromHtml(rg_str));
        String total_str = String.format(getString(R.string.order_detial_total_money), orderDetail.getSymbol() + cost_detail.getTotal_fee());
        tv_total_money.setText(Html.fromHtml(total_str));
        String lj_str = String.format(getString(R.string.order_detial_lj_money), orderDetail.getSymbol() + cost_detail.getCoupon_fee());
        tv_gift_money.setText(Html.fromHtml(lj_str));
        String dj_str = String.format(getString(R.string.order_push_dj_money), orderDetail.getSymbol() + cost_detail.getPaid_fee());
        tv_dj_money.setText(Html.fromHtml(dj_str));
        // Only at order status 10 is the cash row shown or hidden by city; at other statuses the
        // row keeps the visibility it has in the layout, unless the zero-due case below overrides
        // it.
        if (orderDetail.getOrder_status() == 10) {
            // cash payment is only offered for these two cities
            if (order_city_id != 396 && order_city_id != 395) {
                rl_cash_pay.setVisibility(View.GONE);
            } else {
                rl_cash_pay.setVisibility(View.VISIBLE);
            }
        }
        ArrayList<DiscountCouponsInfo> coupon_list = orderDetail.getCoupon_list();
        // A null list hides the coupon arrow and shows the no-coupon text. A non-null list shows
        // its size, even 0, but the coupon taps below still need at least one entry before they
        // open the picker.
        if (coupon_list == null) {
            setDefaultCouponInfo(null);
        }else {
            tv_coupons_msg.setText(String.format(getString(R.string.enable_used_coupon), coupon_list.size() + ""));
        }
        tv_yuer_money.setText("(可用："+ orderDetail.getMoney() + " " + orderDetail.getMoney_symbol() + ")");
        // When nothing is left to pay, cash becomes the only visible route and is preselected, so
        // the pay button sends the cashOrder request. paid_fee must parse as a number here, or
        // Double.valueOf throws.
        if(Double.valueOf(cost_detail.getPaid_fee()) <= 0){
            rl_cash_pay.setVisibility(View.VISIBLE);
            rl_yuer_pay.setVisibility(View.GONE);
            rl_wx.setVisibility(View.GONE);
            rl_zfb.setVisibility(View.GONE);
            type = 2;
            iv_cash.setBackgroundResource(R.drawable.circle_select);
        }
    }

    /**
     * The server records the order as paid in cash; the client only reports that the request
     * succeeded and closes.
     */
    private void cashPay() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        params.put("order_id", order_id + "");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://shop-api.example/order/cashOrder", params, new HttpNoObjectCallBack(this) {
            @Override
            public void updateUi() {
                Toast.makeText(PushOrderPayActivity.this, R.string.cash_pay_commit, Toast.LENGTH_LONG).show();
                finish();
            }
        }, Contanst.getHeads(this));
    }

    private void initEvent() {
        ll_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap here needs the order, so none does anything before it has arrived.
                if (orderDetail == null) {
                    return;
                }
                PhoneUtils.skipToDial(PushOrderPayActivity.this, orderDetail.getService_mobile());
            }
        });
        tv_ljzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPayParms reads orderDetail, so no pay request can be built before the order
                // has loaded.
                if (orderDetail == null) {
                    return;
                }
                if (type == 0) {
                    wxPay();
                } else if (type == 1) {
                    zfbPay();
                } else if (type == 2) {
                    // 现金支付
                    cashPay();
                } else if (type == 4) {
                    yuerPay();
                }
            }
        });
        tv_coupons_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coupon taps use the same guard: the order must be loaded and have at least
                // one coupon.
                if (orderDetail != null && orderDetail.getCoupon_list() != null && orderDetail.getCoupon_list().size() > 0) {
                    goToDiscountList();
                }
            }
        });
        tv_coupons_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null && orderDetail.getCoupon_list() != null && orderDetail.getCoupon_list().size() > 0) {
                    goToDiscountList();
                }
            }
        });
    }

    /**
     * Asks the server to place the order for WeChat; the returned WXPayInfo carries the prepay
     * fields that getWXpayOrderInfo uses to open the WeChat app.
     */
    private void wxPay() {
        OkHttpUtils.getInstance().postAsyncForFormParms("https://shop-api.example/order/placeOrder", getPayParms("wechat"), new HttpObjectCallBack<WXPayInfo>(this, WXPayInfo.class, false) {
            @Override
            public void updateUi(WXPayInfo response) {
                getWXpayOrderInfo(response);
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    /**
     * Builds the shared form for placeOrder: user, order, current order status, the pay_type
     * string and the APP channel. coupon_id is "0" when no coupon is chosen or its id is not
     * positive, so the key is always present.
     */
    private HashMap<String, String> getPayParms(String pay_type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        params.put("order_id", order_id + "");
        params.put("order_status", orderDetail.getOrder_status() + "");
        params.put("pay_type", pay_type);
        params.put("type", "APP");

        if (sysCouponInfo != null && sysCouponInfo.getId() > 0) {
            params.put("coupon_id", sysCouponInfo.getId() + "");
        } else {
            params.put("coupon_id", "0");
        }
        return params;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one, then lets the
        // SDK dispatch any WeChat response it carries to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.e("OrderDetailWxPay", "onPayFinish, errCode = " + baseResp.errCode);
        // Only pay responses are handled. Code 0 shows success and closes, -1 shows the code, and
        // any other code does nothing here.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case 0:
                    Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case -1:
                    Toast.makeText(this, "pay.error=" + baseResp.errCode, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    // 调微信支付
    public void getWXpayOrderInfo(WXPayInfo mWXPayInfo) {
        PayReq req = new PayReq();
        req.appId = mWXPayInfo.appid;
        req.partnerId = mWXPayInfo.partnerid;
        req.prepayId = mWXPayInfo.getPrepayid();
        req.nonceStr = mWXPayInfo.getNoncestr();
        req.timeStamp = mWXPayInfo.getTimestamp();
        req.packageValue = "Sign=WXPay";
        req.sign = mWXPayInfo.getSign();
        // The locally computed signature is only logged next to the server's, so the two can be
        // compared; the request uses the server value.
        LogUtil.e("sign", "getSign=" + getSign(mWXPayInfo.getPrepayid(), mWXPayInfo.getNoncestr(), mWXPayInfo.getTimestamp(), req.partnerId) + "__server=" + mWXPayInfo.getSign());
        api.sendReq(req);
    }

    /**
     * Joins the fields in alphabetical key order as key=value pairs, appends the key parameter,
     * and returns the upper-cased MD5 of the result.
     */
    public String getSign(String prepayid, String noncestr, String timestamp, String partnerid) {
        LogUtil.e("gesin", "prepayId=" + prepayid + "__noncestr=" + noncestr + "__timestamp=" + timestamp);
        String stringA = "appid=YOUR_WECHAT_APP_ID&noncestr=" + noncestr + "&package=Sign=WXPay" + "&partnerid=" + partnerid + "&prepayid=" + prepayid + "&timestamp=" + timestamp;
        String stringSignTemp = stringA + "&key=YOUR_WECHAT_API_KEY";
        return MD5Utils.md5(stringSignTemp).toUpperCase();
    }

    /**
     * The placeOrder response for Alipay must be a JSON string with a url field, which is passed
     * on as the Alipay order info; a missing or malformed field lands in the catch and shows a
     * data-error toast.
     */
    private void zfbPay() {
        OkHttpUtils.getInstance().postAsyncForFormParms("https://shop-api.example/order/placeOrder", getPayParms("alipay"), new HttpObjectCallBack<String>(this, String.class) {
            @Override
            public void updateUi(String order) {
                LogUtil.e("pay.parms", "parms.order=" + order);
                try {
                    JSONObject jsonObject = new JSONObject(order);
                    String url = jsonObject.getString("url");
                    LogUtil.e("pay.parms", "url=" + url);
                    payServerInfo(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PushOrderPayActivity.this, R.string.service_data_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    // 调支付宝
    public void payServerInfo(final String orderInfo) {
        // payV2 blocks until the Alipay flow returns, so it runs on its own thread and hands the
        // result map back to mHandler under SDK_PAY_FLAG for the main-thread UI work.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PushOrderPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtil.e("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any result that carries data under the discount request code
        // counts. A missing couponsinfo extra yields null and clears the coupon display.
        if (null != data && requestCode == REQUEST_CODE_DISCOUNT) {
            sysCouponInfo = (DiscountCouponsInfo) data.getSerializableExtra("couponsinfo");
            setDefaultCouponInfo(sysCouponInfo);
        }
    }

    /**
     * Stores the coupon and updates the coupon row. With a coupon it also recomputes the shown
     * amount due as paid_fee minus the coupon money, e.g. 120.00 minus 20 shows 100.00. That
     * branch reads orderDetail, so it needs the order loaded, which both callers ensure.
     */
    private void setDefaultCouponInfo(DiscountCouponsInfo sysCouponInfo) {
        this.sysCouponInfo = sysCouponInfo;
        if (sysCouponInfo != null) {
            String msg = String.format(getResources().getString(R.string.pay_full_cut), sysCouponInfo.getFull_money(), sysCouponInfo.getMoney());
            tv_coupons_msg.setText(msg);
            tv_coupons_arrows.setEnabled(true);
            tv_coupons_arrows.setVisibility(View.VISIBLE);
            // BigDecimal keeps the subtraction exact, so decimal amounts do not pick up
            // floating-point rounding.
            BigDecimal priceCou = new BigDecimal(sysCouponInfo.getMoney());
            BigDecimal price = new BigDecimal(orderDetail.getCost_detail().getPaid_fee());
            String dj_str = String.format(getString(R.string.order_push_dj_money), orderDetail.getSymbol() + price.subtract(priceCou));
            tv_dj_money.setText(Html.fromHtml(dj_str));
        } else {
            tv_coupons_arrows.setEnabled(false);
            tv_coupons_arrows.setVisibility(View.INVISIBLE);
            tv_coupons_msg.setText(R.string.no_coupons);
        }
    }

    private void goToDiscountList() {
        Intent intent = new Intent(this, DiscountCouponsActivity.class);
        // The picker is given the order total, not the amount still due.
        intent.putExtra("money", orderDetail.getCost_detail().getTotal_fee() + "");
        startActivityForResult(intent, REQUEST_CODE_DISCOUNT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown and pay messages so none reach views of a destroyed activity;
        // the receiver registered in initData is released here too.
        mHandler.removeCallbacksAndMessages(null);
        api.unregisterApp();
        api.detach();
        unregisterReceiver(wxPayOk);
    }

    /**
     * Paying from the balance needs no third-party app: whether or not the response has a body,
     * both callbacks end in the same success toast and close.
     */
    private void yuerPay() {
        OkHttpUtils.getInstance().postAsyncForFormParms("https://shop-api.example/order/placeOrder", getPayParms("balance"), new HttpObjectCallBack<WXPayInfo>(this, WXPayInfo.class, false) {
            @Override
            public void updateUi(WXPayInfo response) {
                updateUiNoData();
            }

            // The balance is charged by the server itself: its success is the payment.
            @Override
            public void updateUiNoData() {
                Toast.makeText(PushOrderPayActivity.this, getString(R.string.pay_success), Toast.LENGTH_LONG).show();
                finish();
            }
        }, Contanst.getHeads(this));
    }

    class WXPayOkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is rechecked even though the filter already restricts it, and a null
            // intent is ignored.
            if (intent != null && intent.getAction().equals(WXPayEntryActivity.WX_PAY_ACTION)) {
                finish();
            }
        }
    }
}
