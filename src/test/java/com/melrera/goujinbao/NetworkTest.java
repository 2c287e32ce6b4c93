/*
 * Drives the app's network stack against the stub `server`: the shared `RetrofitClient` services,
 * and hand-built OkHttp clients that carry `RequestHeadInterceptor`. The tests share state through
 * `PageStorageUtils`, which holds the login JSON and the device uuid that the client reads on each
 * call. One test counts the requests that reach the wire. One checks that a reply with no body
 * passes through the interceptor, and one that neither the SMS code nor the token reaches OkHttp's
 * logger or the Android log. The last two check the two outcomes for a stale token: a refresh
 * through the device session, or a cleared login and the login screen.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrera.goujinbao.entity.BaseEntity;
import com.melrera.goujinbao.entity.UserPropertyEntity;
import com.melrera.goujinbao.network.RequestHeadInterceptor;
import com.melrera.goujinbao.network.RetrofitCallback;
import com.melrera.goujinbao.network.RetrofitClient;
import com.melrera.goujinbao.network.api.MainService;
import com.melrera.goujinbao.ui.activity.JiGuangLoginAct;
import com.melrera.goujinbao.utils.PageStorageUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Issue 3: the app's network layer (RetrofitClient, its services, RequestHeadInterceptor) against the server. */
public class NetworkTest extends AppTest {

    /**
     * Every map starts with `role=user`, then takes the arguments as key/value pairs. For example,
     * `params("mobile", "1")` gives `{role=user, mobile=1}`. An odd number of arguments throws at
     * `kv[i + 1]`, and a repeated key, `role` included, is overwritten by the later value.
     */
    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        map.put("role", "user");
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /**
     * Runs the assets call synchronously through the app's singleton client, so whatever token
     * handling that client does takes part, and returns the parsed body.
     */
    private static BaseEntity<UserPropertyEntity> assets() throws Exception {
        return RetrofitClient.INSTANCE.getMainService().getUserPersonProperty(params()).execute().body();
    }

    /**
     * Reads the token the app has stored; this throws if the stored login data is not a JSON
     * object that has a `token` field.
     */
    private static String storedToken() {
        return JsonParser.parseString(PageStorageUtils.INSTANCE.getloginData()).getAsJsonObject().get("token").getAsString();
    }

    /** A client with the app's header interceptor, as RetrofitClient builds one, counting the requests that go out. */
    private static OkHttpClient client(AtomicInteger sent) {
        // `RequestHeadInterceptor` is an application interceptor and runs first, once per call;
        // the lambda is a network interceptor, so it runs for each request actually sent, retries
        // included.
        return new OkHttpClient.Builder().addInterceptor(new RequestHeadInterceptor())
                .addNetworkInterceptor(chain -> {
                    // Counts once per request that reaches the server, which is what lets a test
                    // detect a repeated send.
                    sent.incrementAndGet();
                    return chain.proceed(chain.request());
                }).build();
    }

    @Test
    public void aLoggedInCallGoesOutOnce() throws Exception {
        logIn();
        AtomicInteger sent = new AtomicInteger();
        // A separate Retrofit built on the counting client, so only this test's requests are
        // counted, not those of the shared `RetrofitClient`.
        MainService service = new Retrofit.Builder().baseUrl(server.baseUrl()).client(client(sent))
                .addConverterFactory(GsonConverterFactory.create()).build().create(MainService.class);
        assertEquals(200, service.getUserPersonProperty(params()).execute().body().getCode());
        // A valid token must produce exactly one request: no retry and no duplicate send.
        assertEquals(1, sent.get());
    }

    @Test
    public void aReplyWithNoBodyIsHandedOn() throws Exception {
        // Port 0 lets the OS choose a free port, read back below through `getAddress()`.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A response length of -1 sends no body at all, so the interceptor chain must hand on
            // a 204 response that has no content.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        empty.start();
        try {
            Request request = new Request.Builder().url("http://127.0.0.1:" + empty.getAddress().getPort() + "/").build();
            assertEquals(204, client(new AtomicInteger()).newCall(request).execute().code());
        } finally {
            // Stops the server at once, in `finally`, so the port is released even when the
            // assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void aCodeLoginLogsNeitherTheCodeNorTheTokenOutsideADebugBuild() throws Exception {
        List<String> okhttpLog = new ArrayList<>();
        // Captures every message published to OkHttp's `java.util.logging` logger, which is where
        // OkHttp's internal logging goes.
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { okhttpLog.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        Logger logger = Logger.getLogger(OkHttpClient.class.getName());
        logger.addHandler(handler);
        // A one-element array, because the anonymous callback cannot assign to a local variable.
        String[] token = new String[1];
        String code;
        try {
            // The stub server records the code it sends for this mobile, and `smsCode` reads it
            // back, so the login can use a real code.
            RetrofitClient.INSTANCE.getLoginService().sendVerificationCode(params("mobile", MOBILE)).execute();
            code = server.smsCode(MOBILE);
            // The login is enqueued asynchronously, so the callback runs later and the test waits
            // for it below.
            RetrofitClient.INSTANCE.getLoginService().Code_login(params("mobile", MOBILE, "code", code, "device_id", "network-log-device"))
                    .enqueue(new RetrofitCallback<BaseEntity<Object>>() {
                        @Override
                        public void onSuccess(Call<BaseEntity<Object>> call, Response<BaseEntity<Object>> response) {
                            // `getData()` is typed `Object`, so Gson delivers the JSON object as a
                            // `Map`, and the token is read by key.
                            token[0] = String.valueOf(((Map<?, ?>) response.body().getData()).get("token"));
                        }

                        @Override
                        public void onError(String msg) {
                        }
                    });
            // `onError` does nothing, so a failed login leaves `token[0]` null and this wait does
            // not end on its own.
            waitUntil(() -> token[0] != null);
        } finally {
            // Removes the handler in `finally` so it does not stay attached to the global logger
            // for later tests.
            logger.removeHandler(handler);
        }
        // Checks each OkHttp log line for the form-encoded `code=<code>` and for the token; the
        // line itself is the failure message.
        for (String line : okhttpLog) assertFalse(line, line.contains("code=" + code) || line.contains(token[0]));
        // Robolectric's `ShadowLog` holds what the app wrote through `android.util.Log`.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token[0]));
    }

    @Test
    public void staleTokenIsRefreshedThroughTheDeviceSessionAndTheCallRetried() throws Exception {
        logIn();
        String session = storedToken();
        // Swaps only the token in the stored login JSON and keeps every other field.
        JsonObject stale = JsonParser.parseString(PageStorageUtils.INSTANCE.getloginData()).getAsJsonObject();
        stale.addProperty("token", "expired-token");
        PageStorageUtils.INSTANCE.saveloginData(stale.toString());

        BaseEntity<UserPropertyEntity> assets = assets();
        // The call still succeeds with the stale token, and "120" is the seeded integral value, so
        // the data comes from a completed retry.
        assertEquals(200, assets.getCode());
        assertEquals("120", assets.getData().getIntegral());
        // After the refresh, the stored token is again the device session's token from the login.
        assertEquals(session, storedToken());
    }

    @Test
    public void withoutADeviceSessionTheLoginIsClearedAndTheLoginScreenOpens() throws Exception {
        // A uuid for which the server has no device session, so a refresh has nothing to fall back
        // on.
        PageStorageUtils.INSTANCE.saveUuid(RuntimeEnvironment.getApplication(), "network-device-without-session");
        PageStorageUtils.INSTANCE.saveloginData("{\"token\":\"expired-token\"}");

        // The 401 arrives as the body's code rather than as an HTTP failure, since `body()` is
        // read and is present.
        assertEquals(401, assets().getCode());
        // The login data is cleared to an empty string, and the next activity started is the login
        // screen.
        assertEquals("", PageStorageUtils.INSTANCE.getloginData());
        assertEquals(JiGuangLoginAct.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
