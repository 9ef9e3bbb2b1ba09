/*
 * Shares a web link to WeChat. showShare opens SharedPop, and its click callback maps the chosen
 * position to a chat or Moments scene. share then builds a webpage message titled with the app
 * name and sends it through a newly created and registered IWXAPI.
 */
package com.peltanor.dingdong.util;

import android.app.Activity;

import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mkpop.SharedPop;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a link to a WeChat chat or to Moments, chosen in SharedPop.
 */
public class WxSharedUtils {

    public void showShare(final Activity activity, final String shareUrl) {
        // Any position other than 2, not only 1, falls through to WXSceneSession, so an unexpected
        // position still shares to a chat.
        new SharedPop(activity, new SharedPop.OnClickItem() {
            @Override
            public void click(int position) {
                // 1 is a chat, 2 is Moments
                share(activity, shareUrl, position == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
            }
        }).showPop();
    }

    private void share(Activity activity, String shareUrl, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = activity.getString(R.string.app_name);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is appended so that successive share requests carry
        // distinct transaction strings.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
