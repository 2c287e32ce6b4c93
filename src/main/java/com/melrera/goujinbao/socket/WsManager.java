/*
 * Keeps one current OkHttp WebSocket per manager and tracks it through four status codes.
 * startConnect and reconnectRunnable both go through buildConnect, which opens a socket only when
 * none is open or opening. Each socket gets its own Listener, whose events hop to the main thread
 * and are dropped by isStale once that socket is replaced or closed by hand. onClosed and
 * onFailure hand over to tryReconnect, and onOpen resets the retry count. Status and the socket
 * field are read and written under the instance lock.
 */
package com.melrera.goujinbao.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * OkHttp WebSocket with a status and automatic reconnect. Every WsStatusListener callback is
 * delivered on the main thread. With needReconnect, a failure or a close by the server schedules
 * a new connection (1 s, 2 s, … at most 10 s apart); onOpen, then onReconnect, follow once it
 * is open again. stopConnect() closes the socket and cancels any pending reconnect.
 */
public class WsManager implements IWsManager {
    private static final String TAG = "WsManager";

    /**
     * RECONNECT marks the wait between a drop and the next attempt, a state in which buildConnect
     * may run.
     */
    static final int DISCONNECTED = -1;
    static final int CONNECTING = 0;
    static final int CONNECTED = 1;
    static final int RECONNECT = 2;

    private static final long RECONNECT_BASE_DELAY = 1000;
    private static final long RECONNECT_MAX_DELAY = 10 * 1000;

    private final String wsUrl;
    private final boolean isNeedReconnect;
    private OkHttpClient mOkHttpClient;
    private WebSocket mWebSocket;
    private WsStatusListener wsStatusListener;
    private int mCurrentStatus = DISCONNECTED;
    /**
     * Set by stopConnect and cleared by startConnect. It is volatile because it may be read on
     * another thread than the one that wrote it.
     */
    private volatile boolean isManualClose = false;
    /**
     * Counts attempts since the last successful open; it sets the next delay and tells onOpen
     * whether to report a reconnect.
     */
    private int reconnectCount = 0;
    private final Handler wsMainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single shared instance, so stopConnect can remove a pending attempt with removeCallbacks.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            buildConnect();
        }
    };

    private WsManager(Builder builder) {
        wsUrl = builder.wsUrl;
        isNeedReconnect = builder.needReconnect;
        mOkHttpClient = builder.mOkHttpClient;
    }

    public void setWsStatusListener(WsStatusListener wsStatusListener) {
        this.wsStatusListener = wsStatusListener;
    }

    @Override
    public synchronized WebSocket getWebSocket() {
        return mWebSocket;
    }

    @Override
    public synchronized boolean isWsConnected() {
        return mCurrentStatus == CONNECTED;
    }

    @Override
    public synchronized int getCurrentStatus() {
        return mCurrentStatus;
    }

    @Override
    public synchronized void setCurrentStatus(int currentStatus) {
        this.mCurrentStatus = currentStatus;
    }

    @Override
    public void startConnect() {
        isManualClose = false;
        buildConnect();
    }

    @Override
    public void stopConnect() {
        isManualClose = true;
        // Without this, a reconnect already queued would still call buildConnect after the close.
        wsMainHandler.removeCallbacks(reconnectRunnable);
        reconnectCount = 0;
        WebSocket webSocket;
        // The socket is detached under the lock, so later events from it count as stale and send
        // refuses at once.
        synchronized (this) {
            webSocket = mWebSocket;
            mWebSocket = null;
            mCurrentStatus = DISCONNECTED;
        }
        // close returns false when the socket is already closing or closed; cancel then drops it
        // without a handshake.
        if (webSocket != null && !webSocket.close(1000, "normal close")) {
            webSocket.cancel();
        }
    }

    @Override
    public boolean sendMessage(String msg) {
        return send(msg);
    }

    @Override
    public boolean sendMessage(ByteString byteString) {
        return send(byteString);
    }

    private boolean send(Object msg) {
        WebSocket webSocket;
        synchronized (this) {
            // A message goes out only while CONNECTED. The socket is taken under the lock but used
            // outside it, and OkHttp's send itself returns false when its queue is full or the
            // socket is closing.
            if (mCurrentStatus != CONNECTED || mWebSocket == null || msg == null) {
                return false;
            }
            webSocket = mWebSocket;
        }
        if (msg instanceof String) {
            return webSocket.send((String) msg);
        }
        return webSocket.send((ByteString) msg);
    }

    private synchronized void buildConnect() {
        // Repeated startConnect calls return here, so no second socket is opened while one is open
        // or opening; DISCONNECTED and RECONNECT go on.
        if (mCurrentStatus == CONNECTED || mCurrentStatus == CONNECTING) {
            return;
        }
        mCurrentStatus = CONNECTING;
        // A client left unset in the Builder is built once here and reused by every later attempt.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true).build();
        }
        Request request = new Request.Builder().url(wsUrl).build();
        // newWebSocket connects in the background, so this returns at once even on the main
        // thread; the Listener reports the outcome.
        mWebSocket = mOkHttpClient.newWebSocket(request, new Listener());
    }

    private void tryReconnect() {
        if (!isNeedReconnect || isManualClose) {
            return;
        }
        setCurrentStatus(RECONNECT);
        // The delay grows by one second per attempt up to the cap: counts 0, 1 and 2 give 1000,
        // 2000 and 3000 ms, and from count 9 on every wait is 10000 ms.
        long delay = Math.min(RECONNECT_BASE_DELAY * (reconnectCount + 1), RECONNECT_MAX_DELAY);
        reconnectCount++;
        wsMainHandler.postDelayed(reconnectRunnable, delay);
    }

    /**
     * Events of one connection. Events of a socket that is no longer the current one (after
     * stopConnect or a newer connection) are dropped.
     */
    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isStale(webSocket)) {
                        return;
                    }
                    setCurrentStatus(CONNECTED);
                    // The count is read before it is reset, so onReconnect follows onOpen only
                    // when a retry was scheduled since the last open.
                    boolean reconnected = reconnectCount > 0;
                    reconnectCount = 0;
                    LogUtils.d(TAG, "onOpen " + wsUrl);
                    if (wsStatusListener != null) {
                        wsStatusListener.onOpen(response);
                        if (reconnected) {
                            wsStatusListener.onReconnect();
                        }
                    }
                }
            });
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isStale(webSocket) && wsStatusListener != null) {
                        wsStatusListener.onMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(final WebSocket webSocket, final ByteString bytes) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isStale(webSocket) && wsStatusListener != null) {
                        wsStatusListener.onMessage(bytes);
                    }
                }
            });
        }

        @Override
        public void onClosing(final WebSocket webSocket, final int code, final String reason) {
            // Answering the server's close with the same code completes the handshake, after which
            // onClosed arrives.
            webSocket.close(code, reason);
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isStale(webSocket) && wsStatusListener != null) {
                        wsStatusListener.onClosing(code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isStale(webSocket)) {
                        return;
                    }
                    setCurrentStatus(DISCONNECTED);
                    if (wsStatusListener != null) {
                        wsStatusListener.onClosed(code, reason);
                    }
                    // Runs after the listener is told. It does nothing once stopConnect was called
                    // or when needReconnect is false.
                    tryReconnect();
                }
            });
        }

        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
            wsMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isStale(webSocket)) {
                        return;
                    }
                    setCurrentStatus(DISCONNECTED);
                    LogUtils.d(TAG, "onFailure " + t.getMessage());
                    if (wsStatusListener != null) {
                        wsStatusListener.onFailure(t, response);
                    }
                    tryReconnect();
                }
            });
        }
    }

    private synchronized boolean isStale(WebSocket webSocket) {
        // Stale means closed by hand, or not the socket currently held. The comparison is by
        // identity, so a replaced socket's Listener is silenced even if that socket still delivers
        // events.
        return isManualClose || webSocket != mWebSocket;
    }

    public static final class Builder {
        private String wsUrl;
        /**
         * Reconnect is on unless the caller turns it off. wsUrl has no default.
         */
        private boolean needReconnect = true;
        private OkHttpClient mOkHttpClient;

        /**
         * The connection itself needs no Context; callers pass theirs.
         */
        public Builder(Context context) {
        }

        public Builder wsUrl(String val) {
            wsUrl = val;
            return this;
        }

        public Builder client(OkHttpClient val) {
            mOkHttpClient = val;
            return this;
        }

        public Builder needReconnect(boolean val) {
            needReconnect = val;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
