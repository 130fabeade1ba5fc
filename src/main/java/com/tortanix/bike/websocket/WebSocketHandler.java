package com.tortanix.bike.websocket;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One WebSocket connection to a URL over OkHttp. Each connect opens a new socket and drops the
 * previous one; only the current socket's events reach the callback, on the main thread.
 */
public class WebSocketHandler {

    private static WebSocketHandler instance;

    private final String url;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocketCallBack callBack;
    private WebSocket webSocket;

    private WebSocketHandler(String url) {
        this.url = url;
    }

    /**
     * The handler for this URL; a different URL replaces the previous handler, closing its socket.
     */
    public static synchronized WebSocketHandler getInstance(String url) {
        if (instance == null || !instance.url.equals(url)) {
            if (instance != null) {
                instance.close();
            }
            instance = new WebSocketHandler(url);
        }
        return instance;
    }

    public void setWebSocketCallBack(WebSocketCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Opens a socket with these request headers (e.g. Authorization); onOpen follows once it is
     * open.
     */
    public synchronized void connect(Map<String, String> headers) {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        webSocket = client.newWebSocket(builder.build(), new Listener());
    }

    /**
     * Closes the socket; no callback follows.
     */
    public synchronized void close() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private void post(WebSocket socket, CallBackAction action) {
        mainHandler.post(() -> {
            WebSocketCallBack current = callBack;
            if (current != null && isCurrent(socket)) {
                action.run(current);
            }
        });
    }

    private interface CallBackAction {
        void run(WebSocketCallBack callBack);
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            post(socket, WebSocketCallBack::onOpen);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            post(socket, c -> c.onMessage(text));
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            post(socket, WebSocketCallBack::onClose);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            post(socket, c -> c.onConnectError(t));
        }
    }

    /**
     * The connection's events, called on the main thread.
     */
    public abstract static class WebSocketCallBack {
        protected abstract void onOpen();

        protected abstract void onMessage(String text);

        protected abstract void onConnectError(Throwable t);

        protected abstract void onClose();
    }
}
