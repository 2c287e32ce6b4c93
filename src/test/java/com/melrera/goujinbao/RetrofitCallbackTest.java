/*
 * Runs RetrofitCallback end to end against a local JDK HttpServer. The server answers every
 * request with whatever JSON body and HTTP status the test set before calling send. The three
 * possible outcomes are onSuccess, onError, or a MsgEvent on the default EventBus. Each of them
 * counts down the same latch, so send returns as soon as any one fires. Each test then checks that
 * the other two results stayed null.
 */
package com.melrera.goujinbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrera.goujinbao.entity.BaseEntity;
import com.melrera.goujinbao.entity.MsgEvent;
import com.melrera.goujinbao.network.RetrofitCallback;
import com.melrera.goujinbao.network.api.MainService;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** RetrofitCallback routes on the reply's code field: 200 to onSuccess, 301 to EVENT_LOGIN_FAILED, others (and HTTP errors) to onError. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitCallbackTest {
    private HttpServer server;
    /**
     * Written on the test thread and read on the server's handler thread, hence volatile. A status
     * of 200 leaves the HTTP layer successful unless a test changes it before send.
     */
    private volatile String reply;
    private volatile int status = 200;
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh single-count latch
     * and may take exactly one route.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * The result of whichever route fired; the fields left null show the routes that were not
     * taken.
     */
    private volatile BaseEntity<Object> success;
    private volatile String error;
    private volatile MsgEvent event;

    @Before
    public void startServer() throws Exception {
        // As on a device, utilcodex starts from its provider before the app runs.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.melrera.goujinbao.utilcode.fileprovider").close();
        // Port 0 lets the system pick a free port; send reads the real port back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler is bound to "/", so it serves any path and ignores the request, whatever
        // endpoint sendCollection calls.
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the UTF-8 byte count, not the character count, because the Chinese
            // messages take several bytes per character.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Subscribing here lets onEvent capture the login-failed event. stopServer unregisters so
        // the default bus drops this instance after the test.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onEvent(MsgEvent e) {
        event = e;
        done.countDown();
    }

    /**
     * Builds a fresh Retrofit for the current port, enqueues one asynchronous call, and blocks
     * until a route fires. The empty map is enough because the handler never reads the request.
     */
    private void send(String json) throws InterruptedException {
        reply = json;
        MainService service = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(MainService.class);
        service.sendCollection(new HashMap<>()).enqueue(new RetrofitCallback<BaseEntity<Object>>() {
            @Override
            public void onSuccess(Call<BaseEntity<Object>> call, Response<BaseEntity<Object>> response) {
                success = response.body();
                done.countDown();
            }

            @Override
            public void onError(String msg) {
                error = msg;
                done.countDown();
            }
        });
        // Fails with "no route taken" instead of hanging if neither callback nor event arrives
        // within 10 seconds.
        assertTrue("no route taken", done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void code301PostsLoginFailed() throws Exception {
        send("{\"code\":301,\"message\":\"登录失效\",\"data\":null}");
        assertEquals("EVENT_LOGIN_FAILED", event.getMsg());
        assertNull(success);
        assertNull(error);
    }

    @Test
    public void otherCodeGoesToOnErrorWithMessage() throws Exception {
        send("{\"code\":500,\"message\":\"库存不足\",\"data\":null}");
        assertTrue(error, error.endsWith("库存不足"));
        assertNull(success);
        assertNull(event);
    }

    @Test
    public void serverErrorStatusGoesToOnError() throws Exception {
        // The body's code is also 500, but the assertion expects the text of the HTTP status line,
        // so a failing status must reach onError before the body's message is used.
        status = 500;
        send("{\"code\":500,\"message\":\"服务器错误\",\"data\":null}");
        assertTrue(error, error.endsWith("Internal Server Error"));
        assertNull(success);
        assertNull(event);
    }
}
