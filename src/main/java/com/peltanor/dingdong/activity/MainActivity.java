/*
 * Hosts the app's four bottom-tab pages in a pager and, around them, drives the status bar style,
 * order payments, socket pushes and delayed startup checks. onCreate sets the window flags before
 * setContentView, registers the WeChat API, builds the tabs, and queues a coupon check and a
 * version check five seconds later. mHandler is the shared hub on the main thread: it receives
 * Alipay results from a worker thread, socket pushes as CODE_SOCKET_MSG, the delayed white-status
 * request and both startup checks. Order payments go from the order list callbacks to the server's
 * payment endpoint, and then to the Alipay task or a WeChat PayReq. A broadcast receiver and a
 * binding to JWebSocketClientService are attached in onResume and released in onStop, paired
 * through hasRegisterMsgSocket.
 */
package com.peltanor.dingdong.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nz.baseutils.DownloadUtil;
import com.nz.baseutils.LogUtil;
import com.nz.baseutils.NoticeDialogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PhoneUtils;
import com.nz.baseutils.SystemUtil;
import com.nz.baseutils.UpgradePop;
import com.nz.baseutils.interfaces.BaseCallBack;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltanor.dingdong.AuthResult;
import com.peltanor.dingdong.JWebSocketClient;
import com.peltanor.dingdong.PayResult;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.OrderListAdapter;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mkpop.ActivityPop;
import com.peltanor.dingdong.mode.ActivityCoupon;
import com.peltanor.dingdong.mode.PatchInfo;
import com.peltanor.dingdong.mode.SocketPushInfo;
import com.peltanor.dingdong.mode.VersionInfo;
import com.peltanor.dingdong.mode.WXPayInfo;
import com.peltanor.dingdong.present.HomePresent;
import com.peltanor.dingdong.present.MyPresent;
import com.peltanor.dingdong.receiver.SocketMessageReceiver;
import com.peltanor.dingdong.service.JWebSocketClientService;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.NoScrollViewPager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that onCreate can pass this activity to api.handleIntent, which
 * delivers the WeChat request or response carried by the launch intent to onReq or onResp.
 */
public class MainActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * what codes for mHandler. The delayed white status bar uses the bare value 4, which has no
     * constant here.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int CODE_SOCKET_MSG = 3;
    private static final int CODE_CHECK_COUPON = 10;
    private static final int CODE_CHECK_VERSION = 11;

    BottomNavigationView bottomNavigationView;
    NoScrollViewPager viewPager;
    View statusBarView;
    MenuItem menuItem;
    ViewPagerAdapter viewPagerAdapter;

    private HomeFragment homeFragment;
    private OrderFragment orderFragment;
    private MapFragment mapFragment;
    private MyFragment myFragment;

    private boolean statusIsWhite;
    private IWXAPI api;
    private String updateApkUrl;
    private String updateContent;

    IntentFilter intentFilter;
    private SocketMessageReceiver socketMessageReceiver;
    /**
     * True between a register/bind in onResume and the matching unregister/unbind in onStop, so
     * each pair runs once even when onResume repeats.
     */
    private boolean hasRegisterMsgSocket;

    @Override
    protected void attachBaseContext(Context newBase) { //用于设置语言类型，7.0及以上版本生效
        // The locale has to be applied before the base context is attached, so that every resource
        // this activity loads resolves against it. A LANGUAGE_TYPE of "zh_MO" selects traditional
        // Chinese and any other value selects simplified Chinese; below N the device locale is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Contanst.LANGUAGE_TYPE.equals("zh_MO")) {
                super.attachBaseContext(updateResources(newBase, Locale.TRADITIONAL_CHINESE));
            } else {
                super.attachBaseContext(updateResources(newBase, Locale.SIMPLIFIED_CHINESE));
            }
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Sets both the single locale and the locale list on the configuration, so code reading either
     * one sees the same value. It then returns a new context whose resources use that
     * configuration.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initStatus calls requestWindowFeature, which Android only accepts before content is set,
        // so it must stay ahead of setContentView.
        initStatus();
        setSemiTrans();
        setContentView(R.layout.main_layout);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        initData();
        // The receiver and the filter are only created here; registering them waits for onResume.
        // The receiver is given mHandler, which is where CODE_SOCKET_MSG is handled.
        socketMessageReceiver = new SocketMessageReceiver(this, mHandler);
        intentFilter = new IntentFilter("dong.jx.socket_msg");
        // Both checks run 5000 ms after creation. onDestroy drops them if the activity goes away
        // before then.
        mHandler.sendEmptyMessageDelayed(CODE_CHECK_COUPON, 5 * 1000);
        mHandler.sendEmptyMessageDelayed(CODE_CHECK_VERSION, 5 * 1000);
    }

    /**
     * Wires the bottom navigation and the pager. Each fragment's place in the list becomes its
     * pager position, and the listener's setCurrentItem calls depend on that order: home 0, order
     * 1, map 2, mine 3.
     */
    protected void initData() {
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        // A null tint list makes the menu draw each icon drawable's own colours, so the selected
        // and normal drawables swapped by the listener appear as drawn.
        bottomNavigationView.setItemIconTintList(null);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // The home page picks the status bar style itself through these callbacks: white or
        // transparent.
        homeFragment = new HomeFragment().newInstance(0, false, new HomePresent.StatusBarInter() {
            @Override
            public void setWhiteStatusHome() {
                setStatusWhite();
            }

            @Override
            public void setTranslateStatus() {
                setStatusTranlse();
            }
        });
        // The pay buttons in the order list reach the activity's payment flows through this
        // callback, with the order id and status.
        orderFragment = new OrderFragment().newInstance(1, true, new OrderListAdapter.JustPay() {
            @Override
            public void WxPay(String id, String status) {
                wxPay(id, status);
            }

            @Override
            public void ZfbPay(String id, String status) {
                zfbPay(id, status);
            }
        });
        mapFragment = new MapFragment().newInstance(2, true);
        // After a language switch, the four menu titles are read again from resources, and the
        // home presenter is asked to switch as well.
        myFragment = new MyFragment().newInstance(3, true, new MyPresent.SwitchLanguageInter() {
            @Override
            public void onSwitch(String type) {
                bottomNavigationView.getMenu().getItem(0).setTitle(R.string.index_page);
                bottomNavigationView.getMenu().getItem(1).setTitle(R.string.order_page);
                bottomNavigationView.getMenu().getItem(2).setTitle(R.string.menu_map);
                bottomNavigationView.getMenu().getItem(3).setTitle(R.string.my_page);
                homeFragment.getHomePresent().switchLanguage();
            }
        });
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(orderFragment);
        fragments.add(mapFragment);
        fragments.add(myFragment);
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.index_page));
        titles.add(getString(R.string.order_page));
        titles.add(getString(R.string.menu_map));
        titles.add(getString(R.string.my_page));
        viewPagerAdapter.setList(fragments, titles);
    }

    /**
     * Resets all four icons to their normal drawables, then sets the selected icon and moves the
     * pager. On the home tab the bar turns white only when the home presenter exists and
     * hasScrollTop is false; otherwise it is transparent. The other tabs turn it white, on O and
     * later through message 4 after 300 ms, and immediately below O. Returning false for an
     * unknown id leaves the current selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            resetToDefaultIcon();
            menuItem = item;
            switch (item.getItemId()) {
                case R.id.item_home:
                    if (homeFragment.getHomePresent() != null && !homeFragment.getHomePresent().hasScrollTop) {
                        setStatusWhite();
                        homeFragment.setWhiteTitle();
                    } else {
                        setStatusTranlse();
                    }
                    viewPager.setCurrentItem(0);
                    item.setIcon(R.drawable.home_select);
                    return true;
                case R.id.item_order:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mHandler.sendEmptyMessageDelayed(4, 300);
                    } else {
                        setStatusWhite();
                    }
                    viewPager.setCurrentItem(1);
                    item.setIcon(R.drawable.order_select);
                    return true;
                case R.id.item_mine:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mHandler.sendEmptyMessageDelayed(4, 300);
                    } else {
                        setStatusWhite();
                    }
                    viewPager.setCurrentItem(3);
                    item.setIcon(R.drawable.my_select);
                    return true;
                case R.id.item_map:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mHandler.sendEmptyMessageDelayed(4, 300);
                    } else {
                        setStatusWhite();
                    }
                    viewPager.setCurrentItem(2);
                    item.setIcon(R.drawable.order_detail_location);
                    return true;
            }
            return false;
        }
    };

    /**
     * The map item's normal icon is write_oder_location, and the listener switches it to
     * order_detail_location when selected.
     */
    private void resetToDefaultIcon() {
        MenuItem homeItem = bottomNavigationView.getMenu().findItem(R.id.item_home);
        MenuItem orderItem = bottomNavigationView.getMenu().findItem(R.id.item_order);
        MenuItem mapItem = bottomNavigationView.getMenu().findItem(R.id.item_map);
        MenuItem myItem = bottomNavigationView.getMenu().findItem(R.id.item_mine);
        homeItem.setIcon(R.drawable.home_normal);
        orderItem.setIcon(R.drawable.order_normal);
        mapItem.setIcon(R.drawable.write_oder_location);
        myItem.setIcon(R.drawable.my_normal);
    }

    /**
     * A Handler made without a Looper binds to the thread that builds the activity, the main
     * thread. Messages posted from the payment thread therefore run their Toasts and dialogs on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map that payServerInfo's thread gets from payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                    // Any status other than "9000" shows the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(MainActivity.this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(MainActivity.this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    // Success needs both status "9000" and result code "200". Both toasts append
                    // the auth code.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 获取alipay_open_id，调支付时作为参数extern_token 的value
                        // 传入，则支付账户为该授权账户
                        Toast.makeText(MainActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(MainActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case CODE_SOCKET_MSG:
                    Bundle bundle = msg.getData();
                    // The push is read back as the Serializable stored under the key "message".
                    SocketPushInfo pushInfo = (SocketPushInfo) bundle.getSerializable("message");
                    handlerSocket(pushInfo);
                    break;
                // Posted 300 ms after the order, mine or map tab is chosen on O and later.
                case 4:
                    setStatusWhite();
                    break;
                case CODE_CHECK_COUPON:
                    checkCoupons();
                    break;
                case CODE_CHECK_VERSION:
                    checkVersion();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * On O and later, the window draws its own transparent status bar background. From KitKat up
     * to N_MR1 the bar is made translucent, and addStatus places a coloured view beneath it. Below
     * KitKat only the title bar and orientation settings apply.
     */
    private void initStatus() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            addStatus();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制纵向
    }

    /**
     * Adds a full-width view of status-bar height at the top of the decor view and stores it in
     * the field. It is only created on the KitKat-to-N_MR1 path, so statusBarView stays null on
     * other versions, and the colour methods check for that.
     */
    public void addStatus() {
        ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
        View statusBarView = new View(this.getWindow().getContext());
        int statusBarHeight = getStatusBarHeight();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        layoutParams.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        decorView.addView(statusBarView);
        this.statusBarView = statusBarView;
    }

    /**
     * Reads the platform dimension "status_bar_height". If the resource is missing it returns 0,
     * which yields a zero-height overlay.
     */
    private int getStatusBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * On O and later the window's bar colour becomes white. Before O the overlay view, if present,
     * is coloured white. From M on, LIGHT_STATUS_BAR switches the bar icons to dark so they stay
     * visible on white, while LAYOUT_FULLSCREEN keeps content drawn under the bar.
     */
    private void setStatusWhite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.white, null));
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Mirrors setStatusWhite with transparent colours. setSystemUiVisibility replaces the whole
     * flag set, so leaving out LIGHT_STATUS_BAR returns the bar icons to light.
     */
    private void setStatusTranlse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent, null));
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Sets DecorView's private semi-transparent status bar colour to fully transparent by
     * reflection. If the class or field is not found or cannot be written, the exception is logged
     * and nothing changes.
     */
    private void setSemiTrans() {
        //去除状态栏的半透明遮罩
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//反射在7.0一下手机不兼容
            try {
                @SuppressLint("PrivateApi")
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                @SuppressWarnings("ConstantConditions")
                int color = Color.TRANSPARENT;
                field.setInt(getWindow().getDecorView(), color);
            } catch (Exception e) {
                LogUtil.e("setTrans", "ex" + e.getMessage());
            }
        }
    }

    /**
     * Drops pending handler messages, including the five-second checks and delayed status changes,
     * so none of them run against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 500 from any started activity switches the pager back to the home page.
        if (resultCode == 500) {
            viewPager.setCurrentItem(0);
        }

        // 123 is the request code goGoAppSetting-style return from the app settings screen opened
        // by goToAppSetting; if storage read access is still not granted, the settings prompt is
        // shown again.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserGoToAppSettting(getString(R.string.save_permission_open_setting), getString(R.string.save_permission_open_setting));
            }
        }
    }

    /**
     * Posts the order to the payment endpoint with pay_type "alipay". The response's "url" string
     * is handed to payServerInfo as the Alipay order info. If the JSON cannot be parsed, only a
     * stack trace is printed and no payment starts; an empty response does nothing.
     */
    private void zfbPay(String id, String status) {
        OkHttpUtils.getInstance().postAsyncForFormParms("https://service.example/order/payment", getPayParms("alipay", id, status), new HttpObjectCallBack<String>(this, String.class) {
            @Override
            public void updateUi(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String zfbUrl = jsonObject.getString("url");
                    payServerInfo(zfbUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    /**
     * 在子线程调起支付宝支付，结果通过 mHandler 发回
     */
    public void payServerInfo(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MainActivity.this);
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread
                // rather than the UI thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result goes back through mHandler, so SDK_PAY_FLAG is handled on the main
                // thread.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }


    /**
     * Same endpoint as zfbPay but with pay_type "wechat". The response is parsed into WXPayInfo
     * and turned into a WeChat pay request.
     */
    private void wxPay(String id, String status) {
        OkHttpUtils.getInstance().postAsyncForFormParms("https://service.example/order/payment", getPayParms("wechat", id, status), new HttpObjectCallBack<WXPayInfo>(this, WXPayInfo.class, false) {
            @Override
            public void updateUi(WXPayInfo wxPayInfo) {
                getWXpayOrderInfo(wxPayInfo);
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    /**
     * Form fields shared by both payment flows. user_id comes from the current login info and
     * pay_type names the channel.
     */
    private HashMap<String, String> getPayParms(String payway, String id, String status) {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        parms.put("order_id", id);
        parms.put("order_status", status);
        parms.put("pay_type", payway);
        return parms;
    }

    /**
     * Copies the server-prepared fields into a PayReq. packageValue is the fixed "Sign=WXPay" that
     * WeChat app payment expects, and the signature comes from the server rather than being
     * computed here. sendReq hands the request to the WeChat app through the api registered in
     * onCreate.
     */
    public void getWXpayOrderInfo(WXPayInfo wxPayInfo) {
        PayReq request = new PayReq();
        request.appId = wxPayInfo.appid;
        request.partnerId = wxPayInfo.partnerid;
        request.prepayId = wxPayInfo.getPrepayid();
        request.nonceStr = wxPayInfo.getNoncestr();
        request.timeStamp = wxPayInfo.getTimestamp();
        request.packageValue = "Sign=WXPay";
        request.sign = wxPayInfo.getSign();
        api.sendReq(request);
    }

    /**
     * Both handler callbacks receive whatever handleIntent passes from the launch intent, and both
     * leave it without action.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }


    private JWebSocketClientService.JWebSocketClientBinder binder;
    private JWebSocketClientService jWebSClientService;
    JWebSocketClient client;
    /**
     * On connect it caches the binder, the service and the service's client field. They are read
     * once, when the connection is made.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
            client = jWebSClientService.client;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 绑定服务
     */
    private void bindService() {
        // BIND_AUTO_CREATE starts the service if needed. The binding lasts until unbindService in
        // onStop.
        bindService(new Intent(this, JWebSocketClientService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Any push refreshes the order list when the order tab is selected. The type string then picks
     * a dialog: serviceOrder and collectMoney show a notice. cancelOrder confirms the cancellation
     * to the server on OK, or dials the service number on the other button. endServiceOrder
     * confirms the end of service. orderFinish opens PushOrderPayActivity for the order. Other
     * types only trigger the refresh.
     */
    private void handlerSocket(SocketPushInfo socketPushInfo) {

        if (bottomNavigationView.getSelectedItemId() == R.id.item_order && orderFragment != null) {
            orderFragment.update();
        }
        //接单
        if (socketPushInfo.getType().equals("serviceOrder")) {
            NoticeDialogUtil.showNoticeDialog(this, getString(R.string.order_has_accept), getString(R.string.picture_confirm));
        }
        //管家取消订单
        if (socketPushInfo.getType().equals("cancelOrder")) {
            NoticeDialogUtil.showNoticeDialog(this, getString(R.string.order_has_cancel), getString(R.string.service), getString(R.string.picture_confirm), new BaseCallBack() {
                @Override
                public void onOk() {
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("user_id", LoginManager.getInstance().getLoginInfo(MainActivity.this).getId());
                    // The order id is concatenated with "" so the form field gets its string form.
                    parms.put("order_id", "" + socketPushInfo.getData().getOrder_id());
                    OkHttpUtils.getInstance().postAsyncForFormParms("https://service.example/order/cancelConfirm", parms, new HttpNoObjectCallBack(MainActivity.this) {
                        @Override
                        public void updateUi() {

                        }
                    }, Contanst.getHeads(MainActivity.this));
                }

                @Override
                public void onCancel() {
                    // Without login info there is no service number to dial, so the button does
                    // nothing.
                    if (LoginManager.getInstance().getLoginInfo(MainActivity.this) == null) {
                        return;
                    }
                    PhoneUtils.skipToDial(MainActivity.this, LoginManager.getInstance().getLoginInfo(MainActivity.this).getService_mobile());
                }
            });
        }
        //结束服务
        if (socketPushInfo.getType().equals("endServiceOrder")) {
            NoticeDialogUtil.showNoticeDialog(this, getString(R.string.order_confirm_end), getString(R.string.picture_confirm), new BaseCallBack() {
                @Override
                public void onOk() {
                    HashMap<String, String> parms = new HashMap<>();
                    parms.put("user_id", LoginManager.getInstance().getLoginInfo(MainActivity.this).getId());
                    parms.put("order_id", "" + socketPushInfo.getData().getOrder_id());
                    OkHttpUtils.getInstance().postAsyncForFormParms("https://service.example/order/endServiceConfirm", parms, new HttpNoObjectCallBack(MainActivity.this) {
                        @Override
                        public void updateUi() {

                        }
                    }, Contanst.getHeads(MainActivity.this));
                }

                @Override
                public void onCancel() {

                }
            });
        }
        //申请付款
        if (socketPushInfo.getType().equals("orderFinish")) {
            NoticeDialogUtil.showNoticeDialog(this, getString(R.string.order_apply_pay), getString(R.string.picture_confirm), new BaseCallBack() {
                @Override
                public void onOk() {
                    Intent intent = new Intent(MainActivity.this, PushOrderPayActivity.class);
                    // PushOrderPayActivity receives the order id under "order_id" with the type
                    // that getOrder_id returns.
                    intent.putExtra("order_id", socketPushInfo.getData().getOrder_id());
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        //付款成功
        if (socketPushInfo.getType().equals("collectMoney")) {
            NoticeDialogUtil.showNoticeDialog(this, getString(R.string.order_pay_ok), getString(R.string.picture_confirm));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume after a mere pause finds the receiver and the binding still in place.
        if (!hasRegisterMsgSocket) {
            // Registers for the "dong.jx.socket_msg" broadcast and binds the socket service
            // together, so both are released together in onStop.
            registerReceiver(socketMessageReceiver, intentFilter);
            hasRegisterMsgSocket = true;
            bindService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // both releases are guarded by the flag. The flag is then cleared so the next onResume
        // attaches again.
        if (hasRegisterMsgSocket) {
            unregisterReceiver(socketMessageReceiver);
            unbindService(serviceConnection);
        }
        hasRegisterMsgSocket = false;
    }

    /**
     * A dialog that cannot be dismissed: confirm starts the storage permission request, and cancel
     * finishes the activity.
     */
    private void showDialogTipUserRequestPermission() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.save_permission_no_open))
                .setMessage(getString(R.string.save_permission_introduce))
                .setPositiveButton(getString(R.string.picture_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton(getString(R.string.picture_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void startRequestPermission() {
        // Request code 321 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, }, 321);
    }

    /**
     * Only the first result is checked. If storage (321) or location (600) is denied and
     * shouldShowRequestPermissionRationale returns false, the system will not ask again, so the
     * user is sent toward app settings. A granted location permission starts location setup in the
     * home presenter.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    showDialogTipUserGoToAppSettting(getString(R.string.save_permission_open_setting), getString(R.string.save_permission_open_setting));
                }
            }
        }
        //地图相关
        if (requestCode == 600 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    showDialogTipUserGoToAppSettting(getString(R.string.location_enable), getString(R.string.location_permission_open_setting));
                }
            } else {
                homeFragment.getHomePresent().initLoction();
            }
        }
    }

    /**
     * A dialog that cannot be dismissed by touching outside: confirm dismisses it and opens this
     * app's settings page, and cancel only dismisses it.
     */
    private void showDialogTipUserGoToAppSettting(String title, String msg) {
        new AlertDialog.Builder(MainActivity.this).setTitle(title).setMessage(msg).setPositiveButton(getString(R.string.picture_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToAppSetting();
                    }
                }).setNegativeButton(getString(R.string.picture_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started with request code 123, so onActivityResult re-checks storage access when the
        // user comes back.
        startActivityForResult(intent, 123);
    }

    private void checkReadExternalStoragePermission() {

        // The rationale dialog appears only while storage read access is missing.
        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showDialogTipUserRequestPermission();
        }
    }


    private void checkCoupons() {
        // Logged-out users get no coupon request.
        if (LoginManager.getInstance().getLoginInfo(MainActivity.this) == null) {
            return;
        }
        HashMap<String, String> perms = new HashMap<>();
        perms.put("user_id", LoginManager.getInstance().getLoginInfo(MainActivity.this).getId());
        perms.put("city_id", "" + LoginManager.getInstance().getLoginInfo(MainActivity.this).getCity_id());
        // Sends the user id and city id. When data comes back, ActivityPop shows the coupon images
        // on the callback's activity; an empty response shows nothing.
        OkHttpUtils.getInstance().getAsync("https://service.example/coupon/look", perms, new HttpObjectCallBack<ActivityCoupon>(this, ActivityCoupon.class, true) {
            @Override
            public void updateUi(ActivityCoupon activityCoupon) {
                new ActivityPop(activity, activityCoupon.getImages()).showPop();
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(MainActivity.this));
    }

    private void checkVersion() {
        // The update popup appears only with login info, a non-empty server version number, and
        // SystemUtil.isNeedUpdate reporting that the installed version name is older. The forced
        // flag is passed on to UpgradePop.
        if (LoginManager.getInstance().getLoginInfo(MainActivity.this) != null) {
            VersionInfo versionInfo = LoginManager.getInstance().getLoginInfo(MainActivity.this).getVersion();
            if (versionInfo != null && !TextUtils.isEmpty(versionInfo.getVersion_number())
                    && SystemUtil.isNeedUpdate(SystemUtil.getAppVersionName(this), versionInfo.getVersion_number())) {
                new UpgradePop(MainActivity.this, versionInfo.getUpdate_content(), versionInfo.getUpdate_uri(), versionInfo.getForced_update()).showPop();
            }
        }
        //热更补丁包检测
        downPatch();
    }

    /**
     * Patches live in a "patch" folder under the app's external files directory. The server
     * version is compared as an integer with the app's version code, so a value containing "." is
     * rejected with a toast.
     */
    private void downPatch() {
        final File patchDirFile = new File(getExternalFilesDir(null), "patch");
        final String patchDir = patchDirFile.getAbsolutePath();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("app_type", "1");
        parms.put("client_type", "1");
        OkHttpUtils.getInstance().getAsync("https://service.example/utils/patch", parms, new HttpObjectCallBack<PatchInfo>(this, PatchInfo.class) {
            @Override
            public void updateUi(PatchInfo patchInfo) {
                if (patchInfo.getVersion().contains(".")) {
                    Toast.makeText(MainActivity.this, getString(R.string.patch_vesion_code_error), Toast.LENGTH_LONG).show();
                    return;
                }
                // listFiles returns null when the folder does not exist yet, so both loops check
                // for null.
                File[] files = patchDirFile.listFiles();
                // Example: server "12" against version code 10 means a patch is due, and it
                // downloads unless the folder already holds a file with the name
                // SystemUtil.getPathFileName gives for the URL. With version code 12 or higher,
                // every file in the folder is deleted.
                if (Integer.valueOf(patchInfo.getVersion()) > SystemUtil.getAppVersionCode(MainActivity.this)) {
                    boolean isNeedDownload = true;
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            if (file.getName().equals(SystemUtil.getPathFileName(patchInfo.getUrl()))) {
                                isNeedDownload = false;
                                break;
                            }
                        }
                    }
                    if (isNeedDownload) {
                        DownloadUtil.getInstance().download(MainActivity.this, patchInfo.getUrl(), patchDir, null);
                    }

                } else {
                    //删除已下载的补丁
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            files[i].delete();
                        }
                    }
                }

            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(MainActivity.this));
    }

}
