/*
 * Splash screen. onCreate creates a Handler on the main thread, then schedules one message: the
 * guide page after 2000 ms on first launch, or the auto-login check after 1000 ms on later
 * launches. It then sets the background bitmap. Auto-login sends the saved access token to the
 * server and ends on MainActivity when the call succeeds, when it fails without a code, or when no
 * token is saved; error code 202 clears the saved login first. A granted permission request and
 * any onActivityResult both re-run goToGuidOrLogin. onDestroy removes pending messages and frees
 * the background bitmap.
 */
package com.peltanor.dingdong.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.UserInfo;
import com.peltanor.dingdong.popwindow.PermissionNoticePop;
import com.peltanor.dingdong.util.Contanst;

import java.util.HashMap;

/**
 * 用处：启动页面
 */
public class StartPageActivity extends BaseActivity {
	/**
	 * Delay in milliseconds before the guide page opens on first launch; the auto-login path uses
	 * its own 1000 ms delay.
	 */
	private static final int STAY_TIME = 2000;
	private static final int TO_GUIDE_CODE = 1;
	private static final int TO_LOGIN_CODE = 2;
	private static final int TO_CHECK_PERMISSION = 3;
	private static final int TO_AUTO_LOGIN_CODE = 4;
	private Handler handler;
	private LinearLayout llBg;
	BitmapDrawable bitmapDrawable;

	/**
	 * Requested through checkPermissions once the user accepts the permission notice pop-up.
	 */
	private static final String[] permissions = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler has to exist before goToGuidOrLogin runs, because that method posts delayed
		// messages to it.
		initHandler();
		goToGuidOrLogin();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.startpage);
		bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
		// llBg is assigned only in initData, so initData must have run before this line.
		llBg.setBackgroundDrawable(bitmapDrawable);
	}
	
	@Override
	protected int getResLayoutId() {
		return R.layout.start_page_layout;
	}

	@Override
	protected View getResLayoutView() {
		return null;
	}
	
	@Override
	protected void initData() {
		llBg = (LinearLayout) findViewById(R.id.ll_bg);
	}

	/**
	 * 初始化Handler
	 */
	protected void initHandler() {
		// A Handler built with no Looper argument uses the Looper of the thread that creates it,
		// here the main thread, so each branch runs on the UI thread. The checks are separate ifs,
		// but each message carries a single what value, so only one branch runs.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == TO_GUIDE_CODE){
					// 打开引导页面
					Intent intent = new Intent(StartPageActivity.this,GuidePageActivity.class);
					StartPageActivity.this.startActivity(intent);
					StartPageActivity.this.finish();
				}
				if(msg.what == TO_AUTO_LOGIN_CODE){
					// 自动登陆
					checkAutoLogin();
				}
				if(msg.what == TO_CHECK_PERMISSION){
					// 检查权限
                        showPermissionDialog();

				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops a delayed guide or auto-login message from starting an
		// activity after this one is gone.
		handler.removeCallbacksAndMessages(null);

		// The cast expects the BitmapDrawable set in onCreate. The background is detached and its
		// callback cleared before the bitmap is recycled, so the view never draws a recycled
		// bitmap.
		BitmapDrawable  background = (BitmapDrawable) llBg.getBackground();
		llBg.setBackgroundResource(0);
		background.setCallback(null);
		if (!background.getBitmap().isRecycled()) {
			background.getBitmap().recycle();}
		handler = null;
	}

	/**
	 * 首次启动进入引导页面，否则自动登陆
	 */
	public void goToGuidOrLogin() {
		//判断是否是第一次启动程序
		boolean isUsedApp = SharedPreferencesUtil.getInstance(this).getBoolean("is_used_app");

		// The flag is written when the message is scheduled, not when the guide opens. A user who
		// leaves during the 2000 ms wait still goes through auto-login on the next launch.
		if(!isUsedApp){
			// 首次用手机,进入引导页面
			handler.sendEmptyMessageDelayed(TO_GUIDE_CODE, STAY_TIME);
			SharedPreferencesUtil.getInstance(this).putBoolean("is_used_app",true);
		} else {
			// 已经用过手机
			/** 自动登陆 **/
			handler.sendEmptyMessageDelayed(TO_AUTO_LOGIN_CODE, 1000);
		}
	}

	private void showPermissionDialog() {
		// Cancel closes the notice and ends the splash screen. OK closes it and requests the
		// permissions in the permissions array.
		final PermissionNoticePop permissionNoticePop = new PermissionNoticePop(this);
		permissionNoticePop.getTvCancel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				permissionNoticePop.dismiss();
				StartPageActivity.this.finish();
			}
		});

		permissionNoticePop.getTvOk().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				permissionNoticePop.dismiss();
				checkPermissions( permissions, new PermissionsResultListener() {
					@Override
					public void onPermissionGranted() {
						// Once the permissions are granted, the start flow runs again and posts a
						// new delayed message.
						goToGuidOrLogin();
					}

					@Override
					public void onPermissionForbidShow() {
						// Calls the overload that takes a message, which offers a shortcut to the
						// app's settings.
						showPermissionDialog(getString(R.string.find_forbid_pression));
					}

					@Override
					public void onPermissionDenied() {

					}
				});
			}
		});
		permissionNoticePop.showPop();

	}

	/**
	 * Built on the first call and reused afterwards. Later calls show the same dialog, with the
	 * message given on that first call.
	 */
	AlertDialog permissionDialog;

	/**
	 * 提示权限
	 * @param message
	 */
	private void showPermissionDialog(String message){
		if(null == permissionDialog){
			permissionDialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 处理确定逻辑
							dialog.dismiss();
							// 跳转到权限设置
							Uri packageURI = Uri.parse("package:" + getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
							startActivity(intent);
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 处理取消逻辑
							dialog.dismiss();
						}
					})
					.create();
		}
		permissionDialog.show();
	}

	/**
	 * 自动登陆
	 */
	protected void checkAutoLogin(){
		// 判断用户是否已经登录过，如果没有登陆，直接打开主界面
		// 如果已经登陆过，那么就到服务器请求，看token是否有效

		UserInfo userInfo = LoginManager.getInstance().getLoginInfo(this);
    	// With no saved user or no token object, no request is made and the main screen opens at
    	// once.
    	if(userInfo == null || userInfo.getAccessToken() == null){
    		 /**** 跳转主界面 ***/
            startActivity(new Intent(StartPageActivity.this, MainActivity.class));
            finish();
    	}else{
			String access_token = userInfo.getAccessToken().getAccess_token();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("client_type", "android");
			// TextUtils.isEmpty is true for both null and "", so a blank token also goes straight
			// to the main screen.
			if(!TextUtils.isEmpty(access_token)){
				OkHttpUtils.getInstance().postAsyncForFormParms("https://api.example/login/tokenLogin", map, new HttpObjectCallBack<UserInfo>(StartPageActivity.this, UserInfo.class,false) {
					/**
					 * 接口回调，子类实现
					 *
					 * @param data 网络请求返回字符串转对象
					 */
					@Override
					public void updateUi(UserInfo data) {
						// Only the version is copied from the response into the saved record;
						// every other saved field stays as it was.
						UserInfo oldUserInfo = LoginManager.getInstance().getLoginInfo(StartPageActivity.this);
						oldUserInfo.setVersion(data.getVersion());
						LoginManager.getInstance().setLoginInfo(StartPageActivity.this,oldUserInfo);
                        startActivity(new Intent(StartPageActivity.this, MainActivity.class));
                        finish();
					}

					@Override
					public void onFailData(int errorCode) {
						// Code 202 clears the saved login and goes on to the main screen logged out;
						// this hook runs on the OkHttp thread.
						if(errorCode == 202) {//重新登陆
							LoginManager.getInstance().setClear(StartPageActivity.this);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									startActivity(new Intent(StartPageActivity.this, MainActivity.class));
									finish();
								}
							});
						}

					}

					/**
					 * 在获取网络成功，但是，没有数据回来时回调
					 */
					@Override
					public void updateUiNoData() {

					}

					// A failure without a code goes straight to the main screen while keeping the
					// saved login. Error codes other than 202 do nothing in the handler above.
					@Override
					public void onFailData() {
						/**** 跳转主界面 ***/
						startActivity(new Intent(StartPageActivity.this, MainActivity.class));
						finish();
					}
				},Contanst.getHeads(StartPageActivity.this));
			}else{
				/**** 跳转主界面 ***/
				startActivity(new Intent(StartPageActivity.this, MainActivity.class));
				finish();
			}
    	}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result delivered to this activity re-runs goToGuidOrLogin, which posts a new delayed
		// guide or auto-login message.
		goToGuidOrLogin();
    }

    @Override
    protected boolean isFullScreen() {
    	return true;
    }
}
