package com.peltanor.dingdong.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.peltanor.dingdong.JWebSocketClient;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mode.SocketPushInfo;
import com.peltanor.dingdong.mode.UserInfo;
import com.peltanor.dingdong.util.Contanst;

import java.net.URI;

/**
 * Bound-only service holding the order push socket. It connects as the logged-in user
 * (Contanst.SOCKET_URL + "?uid=" + user id), checked again on every bind, and rebroadcasts each
 * frame as "dong.jx.socket_msg" with the SocketPushInfo under "message". "close_service" (log-out,
 * phone change) closes the socket and connects again for the login then stored.
 * When the system property "server.url" is set, its host and port replace the socket URL's.
 */
public class JWebSocketClientService extends Service {
    public JWebSocketClient client;
    private final JWebSocketClientBinder binder = new JWebSocketClientBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeClient();
            connect();
        }
    };

    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            // Each bind passes here, so a login made since the last bind gets connected.
            connect();
            return JWebSocketClientService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("close_service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
        connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        closeClient();
        super.onDestroy();
    }

    private void connect() {
        if (client != null && !client.isClosed()) {
            return;
        }
        UserInfo userInfo = LoginManager.getInstance().getLoginInfo(this);
        if (userInfo == null) {
            return;
        }
        String url = Contanst.SOCKET_URL;
        String server = System.getProperty("server.url");
        if (server != null && !server.isEmpty()) {
            URI serverUri = URI.create(server);
            url = "ws://" + serverUri.getRawAuthority() + URI.create(url).getRawPath();
        }
        client = new JWebSocketClient(URI.create(url + "?uid=" + userInfo.getId())) {
            @Override
            public void onMessage(String message) {
                final SocketPushInfo pushInfo = JSON.parseObject(message, SocketPushInfo.class);
                if (pushInfo == null || pushInfo.getType() == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcast(new Intent("dong.jx.socket_msg").setPackage(getPackageName()).putExtra("message", pushInfo));
                    }
                });
            }
        };
        // connect() opens the socket on the client's own thread.
        client.connect();
    }

    private void closeClient() {
        if (client != null) {
            client.close();
            client = null;
        }
    }
}
