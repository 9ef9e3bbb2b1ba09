/*
 * Receives WeChat payment results. initData creates an SDK handle that parses the launching
 * intent, and onNewIntent does the same for later intents; both report back through onResp. A pay
 * response shows a toast based on its code, broadcasts WX_PAY_ACTION on success only, and then
 * closes the blank screen.
 */
package com.peltanor.dingdong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.nz.baseutils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltanor.dingdong.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
    /**
     * Broadcast only when errCode is 0; other codes send nothing.
     */
    public static String WX_PAY_ACTION="wx_pay_action";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=new View(this);
		setContentView(view);
		initData();
	}

	protected void initData(){
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
		api.registerApp("YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.e("WxPay", "onPayFinish, errCode = " + resp.errCode);
		// Responses that are not payments are ignored and leave the activity open. Codes other
		// than 0, -1 and -2 show no toast but still finish.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode){
				case 0:
					Toast.makeText(this, R.string.pay_success, Toast.LENGTH_LONG).show();
					sendBroadcast(new Intent(WX_PAY_ACTION));
					break;
				case -1:
					Toast.makeText(this, R.string.pay_fail, Toast.LENGTH_LONG).show();
					break;
				case -2:
					Toast.makeText(this, R.string.pay_cancel, Toast.LENGTH_LONG).show();
					break;
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		api.unregisterApp();
		api.detach();
		super.onDestroy();
	}
}
