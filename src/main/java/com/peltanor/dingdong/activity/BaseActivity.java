/*
 * Base screen that localizes, styles and fills every activity extending it, then keeps it tied to
 * the web-socket service while it is visible. onCreate sets up the window, takes content from
 * getResLayoutView or, if that is null, getResLayoutId, calls initData, and builds the handler and
 * receiver for "dong.jx.socket_msg" broadcasts. From onResume to onStop it binds
 * JWebSocketClientService to get its client and registers that receiver; each received
 * SocketPushInfo reaches handlerSocket on the main thread, which calls updatePage and shows an
 * order dialog for the push type. checkPermissions and onRequestPermissionsResult share
 * mPermissionListener to report runtime-permission outcomes, and initView binds subclass fields to
 * views through reflection.
 */
package com.peltanor.dingdong.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nz.baseutils.BaseLayoutView;
import com.nz.baseutils.LogUtil;
import com.nz.baseutils.NoticeDialogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PhoneUtils;
import com.nz.baseutils.interfaces.BaseCallBack;
import com.peltanor.dingdong.JWebSocketClient;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mode.SocketPushInfo;
import com.peltanor.dingdong.receiver.SocketMessageReceiver;
import com.peltanor.dingdong.service.JWebSocketClientService;
import com.peltanor.dingdong.util.Contanst;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {
    private BaseLayoutView baseLayoutView;
    /**
     * Content view from getResLayoutView, or the view given to initView; initView looks up its
     * bound views inside it.
     */
    private View layoutView;
    /**
     * Set to this in onCreate; used as the Context in permission checks and in the dialog
     * callbacks of handlerSocket.
     */
    private Activity mContext;

    /**
     * Listener of the latest checkPermissions call; onRequestPermissionsResult reports to it and
     * does nothing while it is null.
     */
    private PermissionsResultListener mPermissionListener;

    /**
     * Permissions from the last checkPermissions call that were not yet granted; cleared at the
     * start of each call.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Null until onServiceConnected copies the bound service's client.
     */
    JWebSocketClient client;
    IntentFilter intentFilter;
    private SocketMessageReceiver socketMessageReceiver;
    private Handler socketHandler;
    private JWebSocketClientService jWebSClientService;
    /**
     * Taken from bindService's return value, so a failed bind leaves it false and the next
     * onResume tries again.
     */
    private boolean hasBind;
    private JWebSocketClientService.JWebSocketClientBinder binder;
    /**
     * Pairs registerReceiver in onResume with unregisterReceiver in onStop, so the receiver is
     * never unregistered when it was not registered.
     */
    private boolean hasRegisterMsgSocket;

    @Override
    protected void attachBaseContext(Context newBase) {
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

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, Locale locale) {
        // Sets both the primary locale and the locale list, then createConfigurationContext
        // returns a new context whose resources resolve strings with that configuration.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The window feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setStatusColor();//设置顶部状态栏颜色
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏方向
        // A non-null view from the subclass wins; the layout id is read only when the view is
        // null.
        layoutView = getResLayoutView();
        if (layoutView != null) {
            setContentView(layoutView);
        } else {
            setContentView(getResLayoutId());
        }

        // The first child of the content frame is the subclass's root; fitsSystemWindows makes it
        // pad itself clear of the status bar that setStatusColor may have made translucent.
        ViewGroup content = (ViewGroup) getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        View rootView = content.getChildAt(0);
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
        }
        // Called after the content is set, so subclasses can look up views here.
        initData();
        // Created on the main thread, so handleMessage runs on the UI thread; it reads the pushed
        // SocketPushInfo as the Serializable under key "message" of the message data.
        socketHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                SocketPushInfo socketPushInfo = (SocketPushInfo) msg.getData().getSerializable("message");

                handlerSocket(socketPushInfo);

            }
        };
        // The receiver gets this handler now but is registered only in onResume.
        socketMessageReceiver = new SocketMessageReceiver(this, socketHandler);

        intentFilter = new IntentFilter("dong.jx.socket_msg");

    }

    public interface PermissionsResultListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionForbidShow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionListener == null) return;
        if (grantResults.length == 0) {
            mPermissionListener.onPermissionForbidShow();
            return;
        }
        //没禁止显示的权限
        int shouldShowCount = 0;
        //禁止显示的权限
        int unShouldShowCount = 0;
        // Example: two refusals, one still allowed to show a rationale, give onPermissionDenied;
        // if neither may show one, onPermissionForbidShow; with no refusal, onPermissionGranted.
        // The request code is not checked.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    shouldShowCount++;
                } else {
                    //记禁止显示的权限值
                    unShouldShowCount++;
                }
            }
        }
        // A refusal that can still show a rationale is a plain refusal and reports
        // onPermissionDenied. onPermissionForbidShow is reported only when every refused
        // permission has its rationale hidden (refused for good).
        if (shouldShowCount > 0) {
            mPermissionListener.onPermissionDenied();
        } else if (unShouldShowCount > 0) {
            mPermissionListener.onPermissionForbidShow();
        } else {
            mPermissionListener.onPermissionGranted();
        }
    }

    /**
     * Granted permissions are filtered out; if none remain the listener hears onPermissionGranted
     * within this call, otherwise the rest are requested with code 1 and the answer arrives in
     * onRequestPermissionsResult. A later call replaces the listener that an earlier pending
     * request would report to.
     */
    public void checkPermissions(String[] permissions, PermissionsResultListener listener) {
        // Below API 23 permissions are granted at install, so the listener hears that at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onPermissionGranted();
            return;
        }
        mPermissionList.clear();
        mPermissionListener = listener;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.isEmpty()) {
            mPermissionListener.onPermissionGranted();
        } else {
            String[] missingPermissions = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(this, missingPermissions, 1);
        }
    }

    /**
     * add a white status bar view on top of the decor view
     */
    @TargetApi(19)
    public void addStatus() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View statusBarView = new View(getWindow().getContext());
        int statusBarHeightResult = getStatusBarHeight();
        FrameLayout.LayoutParams statusBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeightResult);
        statusBarParams.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(statusBarParams);
        statusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        decorView.addView(statusBarView);
    }

    /**
     * get status bar's height
     */
    private int getStatusBarHeight() {
        Resources resources = getResources();
        // Looks up the platform's "status_bar_height" dimension by name; an id of 0 means none was
        // found and the height is 0.
        int resourcesId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourcesId > 0 ? resources.getDimensionPixelSize(resourcesId) : 0;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending push messages are dropped so none is handled after destruction; the receiver was
        // already unregistered in onStop.
        socketHandler.removeCallbacksAndMessages(null);
        socketHandler = null;

    }

    /**
     * Return a ready view, or null to make onCreate use getResLayoutId.
     */
    protected abstract View getResLayoutView();

    protected abstract int getResLayoutId();

    /**
     * Runs once from onCreate, after the content view is set and before the socket handler and
     * receiver exist.
     */
    protected abstract void initData();

    /**
     * make the semi-transparent status bar color of the decor view white
     */
    public void statusBarColor() {
        // On API 24 and above writes white into a hidden field of the platform DecorView through
        // reflection; any exception, such as the field being absent, is swallowed and leaves the
        // color as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.WHITE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * inflate the layout and bind its views to the fields of this class
     */
    public void initView(Activity mActivity, int resIdView) {
        // Inflates without a parent and without calling setContentView; the inflated view only
        // serves as the lookup root for binding.
        layoutView = mActivity.getLayoutInflater().inflate(resIdView, null);
        initView(mActivity, layoutView);
    }

    /**
     * bind each declared field to the view with the same id name through its setter
     */
    public void initView(Activity mActivity, View view) {
        // Only fields declared by the runtime subclass are visited. Example: field mk_cy_lv of
        // type ListView looks up the id named mk_cy_lv and calls a public setMk_cy_lv(ListView);
        // getMethod finds public setters only, and failures are logged with tag "setview".
        layoutView = view;
        Field fields[] = this.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // One field without a setter or view does not stop the binding of the others.
            try {
                String fieldName = fields[i].getName();
                String capitalizedName = fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
                int id = mActivity.getResources().getIdentifier(fields[i].getName(), "id", mActivity.getPackageName());
                Method setter = this.getClass().getMethod("set" + capitalizedName, fields[i].getType());
                setter.invoke(this, layoutView.<View>findViewById(id));
            } catch (Exception e) {
                LogUtil.e("setview", e.getMessage());
            }
        }
    }

    private void setStatusColor() {
        // Subclasses opt into full screen through isFullScreen.
        if (isFullScreen()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // API 26 and above color the bar white directly; API 19 to 25 make it translucent and
            // lay addStatus's white view under it; from API 23 the light-status-bar flag switches
            // the bar's icons to dark so they show on white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.white, null));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                addStatus();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Hook for subclasses; false keeps the white status bar set up by setStatusColor.
     */
    protected boolean isFullScreen() {
        return false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // hasBind is true from the bind until this unbind, connected or not.
        if (hasBind) {
            unbindService(serviceConnection);
            hasBind = false;
        }
        if (hasRegisterMsgSocket) {
            unregisterReceiver(socketMessageReceiver);
        }
        hasRegisterMsgSocket = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding and receiver registration repeat on a resume after onStop released them; a
        // resume after a mere pause finds them still in place.
        if (!hasBind) {
            bindService();
        }

        if (!hasRegisterMsgSocket) {
            hasRegisterMsgSocket = true;
            registerReceiver(socketMessageReceiver, intentFilter);
        }
    }

    private void bindService() {
        // BIND_AUTO_CREATE starts the service if it is not running, for as long as the binding
        // lasts.
        hasBind = bindService(new Intent(BaseActivity.this
                , JWebSocketClientService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Caches the binder, the service and its client so the subclass can use client once
            // connected.
            hasBind = true;
            binder = ((JWebSocketClientService.JWebSocketClientBinder) service);
            jWebSClientService = binder.getService();
            client = jWebSClientService.client;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Every push first calls updatePage; then the type picks the dialog: "serviceOrder" and
     * "collectMoney" only inform, "cancelOrder" confirms the cancel on OK or dials the service
     * number on the other button, "endServiceOrder" confirms the end on OK, and "orderFinish"
     * opens PushOrderPayActivity on OK. Any other type only refreshes.
     */
    private void handlerSocket(SocketPushInfo socketPushInfo) {
        updatePage();
        if (socketPushInfo.getType().equals("serviceOrder")) {
            NoticeDialogUtil.showNoticeDialog(this, getString(R.string.order_has_accept), getString(R.string.picture_confirm));
        }
        if (socketPushInfo.getType().equals("cancelOrder")) {
            NoticeDialogUtil.showNoticeDialog(this, getString(R.string.order_has_cancel), getString(R.string.service), getString(R.string.picture_confirm), new BaseCallBack() {
                @Override
                public void onOk() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", LoginManager.getInstance().getLoginInfo(mContext).getId());
                    // The order id is turned into a String by appending "", as the form parameters
                    // are String to String.
                    params.put("order_id", socketPushInfo.getData().getOrder_id() + "");
                    OkHttpUtils.getInstance().postAsyncForFormParms("https://app.example/order/cancelConfirm", params, new HttpNoObjectCallBack(mContext) {
                        @Override
                        public void updateUi() {

                        }
                    }, Contanst.getHeads(mContext));
                }

                @Override
                public void onCancel() {
                    // Dials the service mobile only when login info exists.
                    if (LoginManager.getInstance().getLoginInfo(mContext) != null)
                        PhoneUtils.skipToDial(mContext, LoginManager.getInstance().getLoginInfo(mContext).getService_mobile());
                }
            });
        }
        if (socketPushInfo.getType().equals("endServiceOrder")) {
            NoticeDialogUtil.showNoticeDialog(this, getString(R.string.order_confirm_end), getString(R.string.picture_confirm), new BaseCallBack() {
                @Override
                public void onOk() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", LoginManager.getInstance().getLoginInfo(mContext).getId());
                    params.put("order_id", socketPushInfo.getData().getOrder_id() + "");
                    OkHttpUtils.getInstance().postAsyncForFormParms("https://app.example/order/endServiceConfirm", params, new HttpNoObjectCallBack(mContext) {
                        @Override
                        public void updateUi() {

                        }
                    }, Contanst.getHeads(mContext));
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (socketPushInfo.getType().equals("orderFinish")) {
            NoticeDialogUtil.showNoticeDialog(this, getString(R.string.order_apply_pay), getString(R.string.picture_confirm), new BaseCallBack() {
                @Override
                public void onOk() {
                    Intent intent = new Intent(mContext, PushOrderPayActivity.class);
                    // The order id is passed unconverted, so the pay screen receives the type that
                    // getOrder_id returns.
                    intent.putExtra("order_id", socketPushInfo.getData().getOrder_id());
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (socketPushInfo.getType().equals("collectMoney")) {
            NoticeDialogUtil.showNoticeDialog(mContext, getString(R.string.order_accept_pay), getString(R.string.picture_confirm));
        }
    }

    /**
     * Hook called for every socket push; subclasses override it to reload their data.
     */
    public void updatePage() {

    }
}
