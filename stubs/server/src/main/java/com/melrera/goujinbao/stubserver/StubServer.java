// The replacement of the app's backend: one Jetty server on one port serving the HTTP API
// (form-encoded POST at /<endpoint>), uploaded and placeholder images, the merchant's write-off
// entry (POST /merchant/write-off) and the write-off WebSocket at path "/".
package com.melrera.goujinbao.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.server.config.JettyWebSocketServletContainerInitializer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Server jetty;
    private final int port;
    private final Store store;
    private final Routes routes;
    /** Write-off subscriptions: socket -> {order_type or null, order_no}. */
    private final Map<Session, String[]> subscribers = new ConcurrentHashMap<>();

    private StubServer(Server jetty, int port) {
        this.jetty = jetty;
        this.port = port;
        this.store = new Store(baseUrl());
        this.routes = new Routes(store, this);
    }

    /** Starts on the port (0 = a free one), seeded from the classpath's seed.json. */
    public static StubServer start(int port) throws Exception {
        Server jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setPort(port);
        jetty.addConnector(connector);
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        ctx.setContextPath("/");
        ctx.setMaxFormContentSize(32 * 1024 * 1024);
        StubServer[] self = new StubServer[1];
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                self[0].serve(req, resp);
            }
        }), "/*");
        JettyWebSocketServletContainerInitializer.configure(ctx, (servletContext, container) -> {
            container.setIdleTimeout(Duration.ofMinutes(30));
            container.addMapping("/", (upgradeReq, upgradeResp) -> self[0].new Socket());
        });
        jetty.setHandler(ctx);
        jetty.start();
        self[0] = new StubServer(jetty, connector.getLocalPort());
        return self[0];
    }

    public String baseUrl() { return "http://127.0.0.1:" + port + "/"; }

    public int port() { return port; }

    public void stop() throws Exception { jetty.stop(); }

    /** The in-memory data, for tests to inspect or to set an order paid (Store.markPaid). */
    public Store store() { return store; }

    /** The last SMS code issued for the mobile, or null. */
    public String smsCode(String mobile) { return store.smsCode(mobile); }

    /** Sockets subscribed to the order's write-off (tests wait for the app's socket with it). */
    public int subscribers(String orderType, String orderNo) {
        return (int) subscribers.values().stream().filter(s -> orderNo.equals(s[1]) && (s[0] == null || s[0].equals(orderType))).count();
    }

    /**
     * The merchant's write-off of a scanned order (order_type package | industry | balance | coupons;
     * order_no = order number, usage_log_id for balance, coupon code for coupons). Code 200 marks it
     * used and pushes the success frame; any other code (500) pushes a failure frame with the message
     * and changes nothing. Returns how many sockets got the frame; throws IllegalStateException when
     * the order can't be written off.
     */
    public int writeOff(String orderType, String orderNo, int code, String message) {
        JsonObject data = code == 200 ? store.writeOff(orderType, orderNo) : new JsonObject();
        JsonObject frame = new JsonObject();
        frame.addProperty("code", code);
        frame.addProperty("message", message != null && !message.isEmpty() ? message : code == 200 ? "核销成功" : "核销失败");
        frame.addProperty("message_type", "usage");
        frame.addProperty("sign", Routes.md5(orderType + "-" + orderNo + "-usage"));
        frame.addProperty("order_no", orderNo);
        frame.addProperty("order_type", orderType);
        frame.addProperty("data", data.toString());
        String text = GSON.toJson(frame);
        int sent = 0;
        for (Map.Entry<Session, String[]> e : subscribers.entrySet()) {
            String[] sub = e.getValue();
            if (!orderNo.equals(sub[1]) || sub[0] != null && !sub[0].equals(orderType)) continue;
            try {
                e.getKey().getRemote().sendString(text);
                sent++;
            } catch (IOException ex) {
                subscribers.remove(e.getKey());
            }
        }
        System.out.println("[write-off] " + orderType + " " + orderNo + " -> " + code + ", " + sent + " socket(s)");
        return sent;
    }

    private void serve(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        req.setCharacterEncoding("UTF-8");
        String path = URLDecoder.decode(req.getRequestURI(), StandardCharsets.UTF_8).replaceFirst("^/+", "");
        if (req.getMethod().equals("GET") && (path.startsWith("upload/") || path.startsWith("static/"))) {
            byte[] bytes = path.startsWith("upload/") ? store.files.get(path.substring(7)) : placeholder(path);
            if (bytes == null) { resp.sendError(404); return; }
            resp.setContentType(path.startsWith("upload/") ? "image/jpeg" : "image/png");
            resp.getOutputStream().write(bytes);
            return;
        }
        if (req.getMethod().equals("GET") && path.startsWith("h5/")) { // the agreement and notice pages
            JsonObject page = store.meta.getAsJsonObject("h5").getAsJsonObject(path.substring(3));
            if (page == null) { resp.sendError(404); return; }
            resp.setContentType("text/html;charset=utf-8");
            resp.getOutputStream().write(("<html><head><meta charset=\"utf-8\"><title>" + Store.s(page, "title") + "</title></head><body><h3>"
                    + Store.s(page, "title") + "</h3><p>" + Store.s(page, "text") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = new HashMap<>();
        req.getParameterMap().forEach((k, v) -> params.put(k, v.length > 0 ? v[0] : ""));
        JsonObject answer = path.equals("merchant/write-off") ? writeOffCall(params) : routes.handle(path, params, req.getHeader("Authorization"));
        resp.setContentType("application/json;charset=utf-8");
        resp.getOutputStream().write(GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** POST merchant/write-off: order_type + order_no, or qr (the scanned text); code (200 default), message. */
    private JsonObject writeOffCall(Map<String, String> p) {
        try {
            String type = p.getOrDefault("order_type", ""), no = p.getOrDefault("order_no", "");
            if (p.containsKey("qr")) { // e.g. http://host/package?<AES of "order_no=...">
                String qr = p.get("qr");
                type = qr.substring(0, qr.indexOf('?')).replaceFirst(".*/", "");
                no = Aes.decode(qr.substring(qr.indexOf('?') + 1)).replaceFirst("^[a-z_]+=", "");
            }
            int code = p.containsKey("code") ? Integer.parseInt(p.get("code")) : 200;
            int sent = writeOff(type, no, code, p.get("message"));
            JsonObject data = new JsonObject();
            data.addProperty("order_type", type);
            data.addProperty("order_no", no);
            data.addProperty("sockets", sent);
            return Routes.envelope(200, code == 200 ? "核销成功" : "已推送核销失败", data);
        } catch (RuntimeException e) {
            return Routes.envelope(500, e instanceof IllegalStateException ? e.getMessage() : "参数错误", null);
        }
    }

    /** A solid 64x64 PNG whose colour follows the name, for the seed's image URLs. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One write-off socket: the app subscribes with {"data":{"order_type","order_no"},"sign"} or, on reconnect, the bare order number. */
    public class Socket implements WebSocketListener {
        private Session session;

        @Override public void onWebSocketConnect(Session session) { this.session = session; }

        @Override public void onWebSocketText(String text) {
            try {
                JsonObject m = GSON.fromJson(text, JsonObject.class);
                JsonObject d = m.getAsJsonObject("data");
                String type = Store.s(d, "order_type"), no = Store.s(d, "order_no");
                if (m.has("sign") && !Store.s(m, "sign").equalsIgnoreCase(Routes.md5(type + "-" + no + "-usage"))) {
                    System.out.println("[socket] bad sign for " + type + " " + no);
                    return;
                }
                subscribers.put(session, new String[]{type, no});
            } catch (RuntimeException notJson) {
                subscribers.put(session, new String[]{null, text.trim()});
            }
        }

        @Override public void onWebSocketClose(int statusCode, String reason) { subscribers.remove(session); }

        @Override public void onWebSocketError(Throwable cause) { if (session != null) subscribers.remove(session); }

        @Override public void onWebSocketBinary(byte[] payload, int offset, int len) { }
    }

    /** The app's password/QR encoding (utils.AES256Util): AES/CBC/PKCS5Padding, URL-safe Base64 without padding. */
    public static final class Aes {
        private static final byte[] KEY = "goujinbao.melrera.aes256.key.001".getBytes(StandardCharsets.UTF_8);
        private static final byte[] IV = "goujinbao.iv.001".getBytes(StandardCharsets.UTF_8);

        private static Cipher cipher(int mode) throws Exception {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return c;
        }

        public static String encode(String plain) {
            try {
                return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) { throw new IllegalStateException(e); }
        }

        public static String decode(String text) {
            try {
                return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(text.trim())), StandardCharsets.UTF_8);
            } catch (Exception e) { throw new IllegalStateException("二维码无效"); }
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement at " + s.baseUrl() + " (WebSocket " + s.baseUrl().replaceFirst("http", "ws") + ")");
        System.out.println("Run the app with -Dgoujinbao.server=" + s.baseUrl() + " ; SMS codes are printed below as [SMS] lines.");
        System.out.println("Write-off: curl -d order_type=package -d order_no=<order_no> " + s.baseUrl() + "merchant/write-off");
    }
}
