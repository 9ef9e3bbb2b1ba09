/*
 * Checkout screen for buying a year card. It reads the card's name, price and meal id from the
 * launching intent and asks the server for a default address. The user can change the address and
 * pick a coupon on other screens, whose replies arrive in onActivityResult. When an address is
 * set, tapping commit posts an order with the pay channel chosen by the two icons: type 0 is
 * WeChat and type 1 is Alipay. A WeChat order returns signed fields that getWXpayOrderInfo sends
 * through the SDK, and the result comes back in onResp. An Alipay order returns an order string
 * that payServerInfo runs through PayTask on a worker thread, and the result reaches mHandler.
 */
package com.peltanor.dingdong.wxapi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nz.baseutils.LoadingDialogUtils;
import com.nz.baseutils.OkHttpUtils;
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
import com.peltanor.dingdong.activity.BaseActivity;
import com.peltanor.dingdong.activity.DiscountCouponsActivity;
import com.peltanor.dingdong.activity.MyAddressActivity;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.AddressInfo;
import com.peltanor.dingdong.mode.DefaultOrderInfo;
import com.peltanor.dingdong.mode.DiscountCouponsInfo;
import com.peltanor.dingdong.mode.WXPayInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.util.MD5Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that WeChat results passed to api.handleIntent, in initData or
 * onNewIntent, are delivered to onReq and onResp here.
 */
public class PayVipCardActivity extends BaseActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    Dialog mLoadingDialog;
    private RelativeLayout cl_pay_type;
    private TextView tv_fix_name,tv_location,tv_location_arrows,tv_contacts,tv_coupons_arrows,tv_coupons_msg,
            tv_yy_money,tv_commit_order;
    /**
     * Address sent with the order. It stays null until the default-address reply or the address
     * screen supplies one, and commit refuses to order while it is null.
     */
    private AddressInfo addressInfo;
    /**
     * Chosen coupon. Null means no coupon, which getYearCardOrderParms sends as coupon id "0".
     */
    private DiscountCouponsInfo couponInfo;
    private String yearCardMoney,yearCardName,meal_id;
    /**
     * Selected pay channel. It starts at 0 (WeChat) because int fields default to zero; the icon
     * clicks set it to 0 or 1, and the commit button reads it.
     */
    private int type;
    private ImageView iv_wx,iv_zfb;
    Calendar now;
    /**
     * What-codes that tell the two kinds of result message apart in mHandler; payServerInfo posts
     * SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayVipCardActivity.this,getString(R.string.pay_success),Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(PayVipCardActivity.this,getString(R.string.pay_fail),Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(PayVipCardActivity.this,"授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PayVipCardActivity.this,"授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        now=Calendar.getInstance();
        yearCardMoney=getIntent().getStringExtra("yearmoney");
        yearCardName=getIntent().getStringExtra("yearname");
        meal_id=getIntent().getStringExtra("meal_id");
        // The API is created and registered before findView so that every later call (commit,
        // onNewIntent, onDestroy) finds api set; handleIntent passes any WeChat result already in
        // the launching intent to onResp.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        findView();
        getDefaultMsg();
        tv_fix_name.setText(yearCardName);
        // A null price becomes the text "null" through string concatenation. The filled string is
        // HTML, so Html.fromHtml renders its markup, for example a price of "199" inside the
        // resource's styled text.
        String moneyText=String.format(getString(R.string.year_order_money),yearCardMoney+"");
        tv_yy_money.setText(Html.fromHtml(moneyText));
    }

    private void findView() {
        tv_fix_name=findViewById(R.id.tv_fix_name);
        tv_location=findViewById(R.id.tv_location);
        tv_contacts=findViewById(R.id.tv_contacts);
        tv_location_arrows=findViewById(R.id.tv_location_arrows);
        tv_yy_money=findViewById(R.id.tv_yy_money);
        iv_wx=findViewById(R.id.iv_wx);
        iv_zfb=findViewById(R.id.iv_zfb);
        cl_pay_type=findViewById(R.id.cl_pay_type);
        tv_commit_order=findViewById(R.id.tv_commit_order);
        tv_commit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address check comes first because getYearCardOrderParms reads
                // addressInfo.getId(). The loading dialog is created before the request so the
                // callbacks can dismiss it.
                if(addressInfo!=null){
                    if(type==0){
                        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(PayVipCardActivity.this, getString(R.string.up_load));
                        wxPay();
                    }
                    if(type==1){
                        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(PayVipCardActivity.this, getString(R.string.up_load));
                        zfbPay();
                    }
                }else{
                    Toast.makeText(PayVipCardActivity.this,R.string.please_select_address,Toast.LENGTH_LONG).show();
                }
            }
        });
        tv_location_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PayVipCardActivity.this, MyAddressActivity.class);
                intent.putExtra("type",2);
                // The address screen's reply is recognised in onActivityResult by result code 400,
                // not by this request code.
                startActivityForResult(intent,400);
            }
        });
        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type=0;
                iv_wx.setBackgroundResource(R.drawable.circle_select);
                iv_zfb.setBackgroundResource(R.drawable.circle_no_select);
            }
        });

        iv_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type=1;
                iv_wx.setBackgroundResource(R.drawable.circle_no_select);
                iv_zfb.setBackgroundResource(R.drawable.circle_select);
            }
        });

        tv_coupons_arrows=findViewById(R.id.tv_coupons_arrows);
        tv_coupons_msg=findViewById(R.id.tv_coupons_msg);

        tv_coupons_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDiscountList();
            }
        });
        tv_coupons_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDiscountList();
            }
        });
    }

    private void zfbPay(){
        // Posts the order with pay_type "alipay". The reply must be JSON whose "url" field holds
        // the order string passed to PayTask. On a JSONException the trace is printed and no
        // payment starts.
        OkHttpUtils.getInstance().upFile("https://api.shop.example/meal/order",getYearCardOrderParms("alipay"), new HttpObjectCallBack<String>(PayVipCardActivity.this, String.class) {
            @Override
            public void updateUi(final String data) {
                mLoadingDialog.dismiss();
                try {
                    JSONObject object=new JSONObject(data);
                    String url=object.getString("url");
                    payServerInfo(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailData() {
                super.onFailData();
                // Dismissal is posted with runOnUiThread so that it runs on the main thread,
                // whichever thread calls onFailData.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void updateUiNoData() {

            }
        },Contanst.getHeads(this));
    }

    private void wxPay(){
        // Same order endpoint with pay_type "wechat". The reply is parsed into WXPayInfo, whose
        // fields become the SDK pay request.
        OkHttpUtils.getInstance().upFile("https://api.shop.example/meal/order",getYearCardOrderParms("wechat"), new HttpObjectCallBack<WXPayInfo>(PayVipCardActivity.this, WXPayInfo.class,false) {
            @Override
            public void updateUi(final WXPayInfo data) {
                mLoadingDialog.dismiss();
                getWXpayOrderInfo(data);
            }

            @Override
            public void onFailData() {
                super.onFailData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
            }

            @Override
            public void updateUiNoData() {

            }
        },Contanst.getHeads(this));
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent current for later reads, and handleIntent then
        // delivers the WeChat result it carries to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are handled here. errCode 0 shows success and -1 shows the code. Any
        // other code falls through the switch and shows nothing.
        if(baseResp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
            switch (baseResp.errCode) {
                case 0:{
                    Toast.makeText(PayVipCardActivity.this,getString(R.string.pay_success), Toast.LENGTH_LONG).show();
                }
                break;
                case -1:
                    Toast.makeText(PayVipCardActivity.this, "pay.error=" + baseResp.errCode, Toast.LENGTH_LONG).show();
                    break;

            }
        }
    }

    /**
     * Copies the server-signed prepay fields into a PayReq. The package value is the fixed
     * "Sign=WXPay" and the signature is the one the server returned, and api.sendReq hands the
     * request to the WeChat app.
     */
    public void getWXpayOrderInfo(WXPayInfo info) {
        PayReq request = new PayReq();
        request.appId = info.appid;
        request.partnerId = info.partnerid;
        request.prepayId = info.getPrepayid();
        request.nonceStr = info.getNoncestr();
        request.timeStamp = info.getTimestamp();
        request.packageValue = "Sign=WXPay";
        request.sign = info.getSign();
        getSign(info.getPrepayid(), info.getNoncestr(), info.getTimestamp());
        api.sendReq(request);
    }

    /**
     * Builds the parameter string with keys in alphabetical order (appid, noncestr, package,
     * partnerid, prepayid, timestamp), appends the key, and returns the uppercase MD5. For
     * example, noncestr "abc", prepayid "p1" and timestamp "100" give
     * "...&noncestr=abc&package=Sign=WXPay&...&prepayid=p1&timestamp=100&key=..." before hashing.
     */
    public String getSign(String prepayid, String noncestr, String timestamp) {
        StringBuilder sb = new StringBuilder();
        sb.append("appid=" + "YOUR_WX_APP_ID")
                .append("&noncestr=" + noncestr)
                .append("&package=Sign=WXPay")
                .append("&partnerid=" + "YOUR_PARTNER_ID")
                .append("&prepayid=" + prepayid)
                .append("&timestamp=" + timestamp);
        String return_str = sb.toString() + "&key=" + "YOUR_API_KEY";
        String str = MD5Utils.md5(return_str).toUpperCase();
        return str;
    }

    /**
     * Order parameters shared by both pay paths. It needs addressInfo to be non-null, which the
     * commit check ensures, and it needs a stored login. The ids and the price are turned into
     * strings through concatenation.
     */
    public HashMap<String,String> getYearCardOrderParms(String pay_type){
        HashMap<String,String> map=new HashMap<>();
        map.put("user_id",LoginManager.getInstance().getLoginInfo(this).getId());
        map.put("meal_id",meal_id);
        map.put("address_id",addressInfo.getId()+"");
        map.put("total_fee",yearCardMoney+"");
        map.put("pay_type",pay_type);
        map.put("city_id",LoginManager.getInstance().getLoginInfo(this).getCity_id()+"");
        map.put("coupon_id",couponInfo!=null?couponInfo.getId()+"":"0");
        return map;
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result Map is
     * handed back to the main thread through mHandler as SDK_PAY_FLAG.
     */
    public void payServerInfo(final String orderInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayVipCardActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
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
        // The coupon screen is started with request code 300 in goToDiscountList and replies with
        // result code 500. The label shows the coupon's threshold amount and its discount.
        if(requestCode==300&&resultCode==500&&data!=null){
            couponInfo=(DiscountCouponsInfo) data.getSerializableExtra("couponsinfo");
            tv_coupons_msg.setText(String.format(getString(R.string.pay_full_cut),couponInfo.getFull_money(),couponInfo.getMoney()));
        }
        // Any result with code 400 is taken as an address reply, whatever the request code.
        if(resultCode==400){
            if(data!=null){
                addressInfo= (AddressInfo) data.getSerializableExtra("address");
                setAddress(addressInfo);
            }
        }
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.write_vip_card;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages stops a late Alipay result from reaching a destroyed activity.
        // The WeChat API is then unregistered and detached before the base teardown.
        mHandler.removeCallbacksAndMessages(null);
        api.unregisterApp();
        api.detach();
        super.onDestroy();
    }

    /**
     * Also stores the address for ordering. The location text joins province, city, area and
     * street with no separators, and the contact line is "name  phone".
     */
    private void setAddress(AddressInfo addressInfo){
        this.addressInfo=addressInfo;
        if(addressInfo==null){
            tv_location.setText(R.string.no_write_address);
            tv_contacts.setVisibility(View.GONE);
        }else{
            tv_location.setText(addressInfo.getProvince_name()+addressInfo.getCity_name()+addressInfo.getArea_name()+addressInfo.getAddress());
            tv_contacts.setText(addressInfo.getName()+"  "+addressInfo.getPhone());
            tv_contacts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载当前订单默认地址
     */
    private void getDefaultMsg(){
        // Requests the pre-order defaults with service id "0", the login's door fee as "advance",
        // and the user's city.
        HashMap<String,String> map=new HashMap<>();
        map.put("user_id",LoginManager.getInstance().getLoginInfo(this).getId());
        map.put("service_id","0");
        map.put("advance",LoginManager.getInstance().getLoginInfo(this).getDoor_fee()+"");
        map.put("city_id",LoginManager.getInstance().getLoginInfo(this).getCity_id()+"");
        OkHttpUtils.getInstance().getAsync("https://api.shop.example/order/preOrder", map, new HttpObjectCallBack<DefaultOrderInfo>(PayVipCardActivity.this, DefaultOrderInfo.class) {
            @Override
            public void updateUi(DefaultOrderInfo data) {
                // A returned address whose door fee is 0 only shows the "has buy" text and is not
                // stored. addressInfo stays null, so the user must still pick an address before
                // committing.
                if(data.getAddress_list()!=null){
                    if(data.getAddress_list().getDoor_fee()==0){
                        tv_location.setText(R.string.normal_address_has_buy);
                        tv_contacts.setVisibility(View.GONE);
                    }else{
                        setAddress(data.getAddress_list());
                    }
                }else{
                    tv_location.setText(R.string.no_write_address);
                    tv_contacts.setVisibility(View.GONE);
                }
            }

            @Override
            public void updateUiNoData() {

            }
        },Contanst.getHeads(this));
    }

    /**
     * Passes the price as a string so the coupon list can judge which coupons apply. Request code
     * 300 matches the check in onActivityResult.
     */
    private void goToDiscountList(){
        Intent intent=new Intent(PayVipCardActivity.this,DiscountCouponsActivity.class);
        intent.putExtra("money",yearCardMoney+"");
        startActivityForResult(intent,300);
    }
}
