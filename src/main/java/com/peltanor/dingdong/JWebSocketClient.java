/*
 * A thin WebSocketClient for the given URI that only logs the connection lifecycle and each text
 * frame under one tag. It keeps no state of its own; subclasses that override onMessage act on the
 * messages.
 */
package com.peltanor.dingdong;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The order push socket. JWebSocketClientService overrides onMessage to hand each frame on.
 */
public class JWebSocketClient extends WebSocketClient {
    private static final String TAG = "JWebSocketClient";

    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(TAG, "onOpen " + getURI());
    }

    @Override
    public void onMessage(String message) {
        Log.d(TAG, "onMessage " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "onClose " + code + " " + reason);
    }

    @Override
    public void onError(Exception ex) {
        // The exception is passed to Log.e so its stack trace is logged too.
        Log.e(TAG, "onError", ex);
    }
}
