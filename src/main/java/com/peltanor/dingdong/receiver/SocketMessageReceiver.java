/*
 * Forwards one push from a broadcast to the given Handler, so handling runs on that Handler's
 * thread instead of in onReceive.
 */
package com.peltanor.dingdong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.peltanor.dingdong.mode.SocketPushInfo;

/**
 * Receives "dong.jx.socket_msg" and posts the push to the screen's Handler as message 3, the
 * SocketPushInfo under the bundle key "message".
 */
public class SocketMessageReceiver extends BroadcastReceiver {
    private Handler handler;

    public SocketMessageReceiver(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SocketPushInfo pushInfo = (SocketPushInfo) intent.getSerializableExtra("message");
        // A push without the extra or without a type is dropped, the same check the socket service
        // makes before broadcasting.
        if (pushInfo == null || pushInfo.getType() == null) {
            return;
        }
        // obtainMessage returns a Message already targeted at this handler, so sendMessage
        // delivers it there.
        Message msg = handler.obtainMessage(3);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", pushInfo);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
