/*
 * Entry screen that the WeChat SDK opens to deliver results. It registers the app and passes its
 * intent to the SDK. In onResp, a successful login authorization code is exchanged for an access
 * token at the WeChat OAuth endpoint. The token and openid are then broadcast inside this app's
 * package, on WX_LOAD_ACTION when the auth state is "1234" and on BIND_WX_ACTION otherwise. A
 * non-OK code, a non-auth response, a network failure or an "errcode" reply finishes the activity
 * without a broadcast.
 */
package com.peltanor.dingdong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.nz.baseutils.LogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltanor.dingdong.mode.WxTokenInfo;
import com.peltanor.dingdong.mode.WxUserInfo;
import com.peltanor.dingdong.util.Contanst;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private WxTokenInfo wxTokenInfo;
    private long firstTime=0;
    private IWXAPI iwxapi;
    private WxUserInfo wxUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty View is used as the content, so the screen shows nothing while results are
        // handled.
        setContentView(new View(this));
        regToWx();
    }

    private void regToWx() {
        iwxapi = WXAPIFactory.createWXAPI(WXEntryActivity.this, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");//注册微信客户端的appId
        // Passes the launching intent to the SDK, which calls onReq or onResp on this handler.
        iwxapi.handleIntent(getIntent(), this);
    }

    /****
     * 编辑发送信息
     */
    private void initWxSendData(String text) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        iwxapi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.e("LoginWx.onReq","openId:" + baseReq.openId);
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.e("onResp", "wx=" + resp.errCode);
        // Only an OK auth response goes on to the token exchange. Every other outcome closes the
        // screen at once.
        if(resp.errCode==BaseResp.ErrCode.ERR_OK){
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                LogUtil.e("LoginWx","openId:"+authResp.openId+"__errCode="+authResp.errCode+"__code="+authResp.code+"__state="+authResp.state);
                //这里的code其实就是登录wx返回的code
                sendReqToWxGetToken(authResp.code, authResp.state);
            }else{
                finish();
            }
        }else{
            finish();
        }

    }

    private void sendReqToWxGetToken(final String code,final String state) {
        // The authorization code is put directly into the token URL, with grant_type
        // authorization_code.
        String url="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code";
        OkHttpUtils.getInstance().postAsyncFoString(url,"",new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the OkHttp callback thread, and the body can be read only once.
                String result=response.body().string();
                LogUtil.e("activity","token response length=" + result.length());
                // Any reply text that contains "errcode" is treated as a failure.
                if(!result.contains("errcode")){
                    wxTokenInfo=JSON.parseObject(result,WxTokenInfo.class );
                    if(state.equals("1234")){
                        Intent intent=new Intent(Contanst.WX_LOAD_ACTION);
                        // Setting the package limits delivery to receivers inside this app.
                        intent.setPackage(getPackageName());
                        intent.putExtra("openid",wxTokenInfo.getOpenid());
                        intent.putExtra("wx_token",wxTokenInfo.getAccess_token());
                        sendBroadcast(intent);
                        finish();
                    }else{
                        Intent intent=new Intent(Contanst.BIND_WX_ACTION);
                        intent.setPackage(getPackageName());
                        intent.putExtra("openid",wxTokenInfo.getOpenid());
                        intent.putExtra("wx_token",wxTokenInfo.getAccess_token());
                        sendBroadcast(intent);
                        finish();
                    }

                }else{
                    finish();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("getininent",""+getIntent());
        if (getIntent() != null) {
            // Passes the current intent to the SDK again on every resume and logs whether the SDK
            // handled it.
            boolean handled = iwxapi.handleIntent(getIntent(), this);
            LogUtil.e("handle",""+handled);
        }
    }

    /**
     * Builds the accessToken and openid parameter map from a token reply.
     */
    public HashMap<String,String> getWxLoadParms(String openid,String wx_token){
        HashMap<String,String> map=new HashMap<>();
        map.put("accessToken",wx_token);
        map.put("openid",openid);
        return map;
    }

    @Override
    protected void onDestroy() {
        iwxapi.unregisterApp();
        iwxapi.detach();
        super.onDestroy();
    }
}
