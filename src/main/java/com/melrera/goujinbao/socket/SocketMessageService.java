/*
 * Keeps a WebSocket connection open in a bound, sticky service and turns incoming text into
 * notifications. init builds the WsManager with a 20 s OkHttp ping, reconnection enabled and a
 * status listener, then starts connecting and takes a partial wake lock. onBind stores the
 * connectTag extra and returns SocketBinder. When the socket opens, the listener sends that tag
 * and schedules the PING heartbeat on mHandler. Each non-empty text message goes through
 * checkLockAndShowNotification to sendNotification, and onDestroy undoes the handler, the
 * connection and the wake lock in that order.
 */
package com.melrera.goujinbao.socket;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.LogUtils;
import com.melrera.goujinbao.R;
import com.melrera.goujinbao.base.BaseService;
import com.melrera.goujinbao.network.RetrofitClient;

import com.melrera.goujinbao.ui.activity.MainActivity;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

/**
 * socket链接service,用于保持消息的接收
 */
public class SocketMessageService extends BaseService {
    /**
     * Log tag for the heartbeat and listener logs; onDestroy logs under a fixed tag instead.
     */
    private final String TAG = SocketMessageService.class.getSimpleName();

    private PowerManager.WakeLock wakeLock;
    /**
     * Created in init. The binder methods, sendConnectTag, the heartbeat and onDestroy all
     * dereference it, so none of them may run before init.
     */
    private WsManager wsBaseManager;
    private SocketBinder socketBinder = new SocketBinder();
    // 心跳的时间间隔
    private static final long HEART_BEAT_RATE = 20 * 1000;

    /**
     * Not used directly: init passes it through RetrofitClient.INSTANCE.wsUrl, and WsManager
     * receives whatever that returns.
     */
    private static final String WEBSOCKET_URL = "wss://push.service.example:9502/";
    /**
     * Set only in onBind from the connectTag extra. sendConnectTag passes whatever it holds when
     * the socket opens, which is null if no bind has carried the extra yet.
     */
    private String mConnectTag;

    /**
     * Hands clients the service and thin delegates to wsBaseManager; each call needs init to have
     * run first.
     */
    public class SocketBinder extends Binder {
        public SocketMessageService getService() {
            return SocketMessageService.this;
        }

        /**
         * 发送消息给服务器
         *
         * @return 是否发送成功
         */
        public boolean sendMessage(String message) {
            return wsBaseManager.sendMessage(message);
        }

        /**
         * 判断socket是否连接
         */
        public boolean isWsConnected() {
            return wsBaseManager.isWsConnected();
        }

        public void startConnect() {
            wsBaseManager.startConnect();
        }
    }


    @Override
    public void init() {
        // pingInterval makes OkHttp send WebSocket ping frames every 20 s. This is separate from
        // the text "PING" heartbeat below, which uses the same 20 000 ms period.
        wsBaseManager = new WsManager.Builder(getBaseContext())
                .client(
                        new OkHttpClient().newBuilder()
                                .pingInterval(20, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(true)
                                .build())
                .needReconnect(true)
                .wsUrl(RetrofitClient.INSTANCE.wsUrl(WEBSOCKET_URL))
                .build();
        //添加websocket的监听
        wsBaseManager.setWsStatusListener(wsBaseStatusListener);
        // The listener is attached before connecting so that the first onOpen is not missed.
        initSocket();
        // Taken after the connection starts and held until onDestroy.
        acquireWakeLock();
    }

    /**
     * 第一次链接时发送一条消息给服务器
     */
    public void sendConnectTag() {
        // Sends the tag as a plain text message; the send result is ignored.
        wsBaseManager.sendMessage(mConnectTag);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The tag is read at each bind that has extras; a bind without extras keeps the earlier
        // value.
        if (intent != null && intent.getExtras() != null) {
            mConnectTag = intent.getExtras().getString("connectTag");
        }
        return socketBinder;
    }

    /**
     * 建立连接
     */
    private void initSocket() {
        //   启动连接
        wsBaseManager.startConnect();
    }

    /**
     * Starts at 0, so the first heartbeat run always passes the 20 000 ms check and sends.
     */
    private long sendTime = 0;
    //使用Handler每隔固定时间发送心跳
    private Handler mHandler = new Handler();

    /**
     * Sends "PING" only if at least 20 000 ms have passed since the last send. For example, onOpen
     * at t=0 posts a run for t=20 s, and that run sends and posts the next one for t=40 s. A run
     * arriving earlier than 20 s after the last send posts nothing.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // 首先判断是否进行发送心跳
            if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                // Updated after both success and failure, before the next run is posted, so that
                // run is a full HEART_BEAT_RATE later.
                sendTime = System.currentTimeMillis();
                boolean isSuccess = wsBaseManager.sendMessage("PING");
                LogUtils.d(TAG, "发送消息:PING");
                // A failed send ends the loop; only a later onOpen schedules the heartbeat again.
                if (!isSuccess) {
                    mHandler.removeCallbacks(heartBeatRunnable);
                } else {
                    mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                }
            }
        }
    };


    /**
     * Only onOpen and text onMessage do work here; the other overrides just call the base methods.
     */
    WsStatusListener wsBaseStatusListener = new WsStatusListener() {
        @Override
        public void onOpen(Response response) {
            super.onOpen(response);
            LogUtils.d(TAG, "websocket连接成功");
            sendConnectTag();
            // Runs on every open, including reconnects. A second posted run within 20 s of a send
            // is blocked by the sendTime check.
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        }

        @Override
        public void onMessage(String text) {
            super.onMessage(text);
            LogUtils.d(TAG, "服务器端传过来的消息:" + text);
            // Empty or null text is logged but shows no notification.
            if (!TextUtils.isEmpty(text)) {
                checkLockAndShowNotification("socket", text);
            }
        }

        @Override
        public void onMessage(ByteString bytes) {
            // Binary messages are ignored.
            super.onMessage(bytes);
        }

        @Override
        public void onClosing(int code, String reason) {
            super.onClosing(code, reason);
        }

        @Override
        public void onClosed(int code, String reason) {
            super.onClosed(code, reason);
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            super.onFailure(t, response);
        }
    };


    /**
     * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
     */
    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // Created and acquired at most once per instance, with no timeout; onDestroy releases it.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }


    /**
     * The notification is sent whether or not the device is locked. A locked device with its
     * screen off first gets a short screen-on wake.
     */
    private void checkLockAndShowNotification(String title, String content) {
        //管理锁屏的一个服务
        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            //若为true则是锁屏状态，false为解锁状态
            //获取电源管理器对象
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing
                // it right away leaves the screen on only for the system's normal timeout.
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock
                        (PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                //点亮屏幕
                wl.acquire();
                //释放
                wl.release();
            }
            sendNotification(title, content);
        } else {
            sendNotification(title, content);
        }
    }

    private void sendNotification(String title, String content) {
        // If notifications are disabled, this opens the app's notification settings in a new task
        // and drops the message.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Intent localIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // Random request code from 0 to 99, so two notifications may share a code. FLAG_ONE_SHOT
        // lets each PendingIntent fire once.
        int requestCode = new Random().nextInt(100);
        PendingIntent pendingIntent;
        // From Android 12 on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8. Creating channel "001" again on each call is allowed, and
        // the builder below posts to that same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "001";
            String description = "test";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, "socket", importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        // R.string.app_name is used as the notification id, so each new message replaces the
        // previous notification.
        notificationManager.notify(
                R.string.app_name,
                new NotificationCompat.Builder(this, "001")
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(NotificationCompat.DEFAULT_ALL).setContentIntent(pendingIntent).build()
        );
    }

    @Override
    public void onDestroy() {
        // Heartbeat posts are cleared before the connection closes, so no PING runs against a
        // stopped manager.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        wsBaseManager.stopConnect();
        // Released only while held, since releasing a wake lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        LogUtils.d("socket", "SocketMessageService onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // passed in then may be null.
        return START_STICKY;
    }
}
