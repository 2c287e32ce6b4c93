// The replacement of the app's backend: its in-memory data store, seeded from seed.json, with the
// rules that change orders, balances, sessions and SMS codes. Rows are Gson JsonObjects keyed by table.
package com.melrera.goujinbao.stubserver;

import com.google.gson.*;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {
    /** Unpaid orders close this many seconds after create_at. */
    public static final long PAY_WINDOW = 1800;

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>(); // device_id -> {user_id, token}
    private final Map<String, String> tokens = new HashMap<>();       // token -> user_id
    private final Map<String, String[]> sms = new HashMap<>();        // mobile -> {code, issued_at}
    final Map<String, byte[]> files = new HashMap<>();                // uploaded images by name
    final JsonObject meta = new JsonObject();                          // version, activities
    private final SecureRandom random = new SecureRandom();
    private long seq = 10000;

    /** Loads the seed from the classpath; "{base}" in it becomes the server's base URL. */
    public Store(String baseUrl) {
        String text;
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json missing", e);
        }
        JsonObject seed = new Gson().fromJson(text.replace("{base}", baseUrl), JsonObject.class);
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(relTimes(r.getAsJsonObject()));
                tables.put(e.getKey(), rows);
            } else meta.add(e.getKey(), e.getValue());
        }
        for (JsonObject u : t("users"))
            if (u.has("password_plain")) u.addProperty("password", StubServer.Aes.encode(u.remove("password_plain").getAsString()));
    }

    /** A seed value "@-3600" means now-3600 (epoch seconds), so seeded orders stay current. */
    private JsonObject relTimes(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("@[-+]?\\d+"))
                e.setValue(new JsonPrimitive(String.valueOf(now() + Long.parseLong(v.getAsString().substring(1)))));
            else if (v.isJsonObject()) relTimes(v.getAsJsonObject());
            else if (v.isJsonArray())
                for (JsonElement x : v.getAsJsonArray()) if (x.isJsonObject()) relTimes(x.getAsJsonObject());
        }
        return o;
    }

    // ---------------------------------------------------------------- generic access

    public static long now() { return System.currentTimeMillis() / 1000; }

    /** The rows of a table (created empty when unknown). Callers synchronize on the store. */
    public synchronized List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public synchronized JsonObject get(String table, String id) {
        return first(table, r -> s(r, "id").equals(id));
    }

    public synchronized JsonObject first(String table, Predicate<JsonObject> p) {
        return t(table).stream().filter(p).findFirst().orElse(null);
    }

    public synchronized List<JsonObject> find(String table, Predicate<JsonObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    /** Adds a row, giving it a new id when it has none. */
    public synchronized JsonObject add(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", newId());
        t(table).add(row);
        return row;
    }

    public synchronized String newId() { return String.valueOf(++seq); }

    public static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static BigDecimal money(JsonObject o, String k) {
        String v = s(o, k);
        return v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    public static String fmt(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    String orderNo(String prefix) {
        return prefix + now() + String.format("%04d", random.nextInt(10000));
    }

    // ---------------------------------------------------------------- SMS codes and sessions

    /** Issues a 6-digit code for the mobile; a code younger than 60 s is given again (no second SMS). */
    public synchronized String issueSms(String mobile) {
        String[] c = sms.get(mobile);
        if (c != null && now() - Long.parseLong(c[1]) < 60) return c[0];
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, new String[]{code, String.valueOf(now())});
        System.out.println("[SMS] " + mobile + " 验证码 " + code);
        return code;
    }

    /** Codes stay valid for 10 minutes. */
    public synchronized boolean checkSms(String mobile, String code) {
        String[] c = sms.get(mobile);
        return c != null && c[0].equals(code) && now() - Long.parseLong(c[1]) < 600;
    }

    /** The last code issued for a mobile, or null. */
    public synchronized String smsCode(String mobile) {
        String[] c = sms.get(mobile);
        return c == null ? null : c[0];
    }

    public synchronized JsonObject userByMobile(String mobile) {
        return first("users", u -> s(u, "mobile").equals(mobile));
    }

    public synchronized JsonObject userByCode(String code) {
        return first("users", u -> s(u, "invitation_code").equalsIgnoreCase(code));
    }

    public synchronized JsonObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : get("users", id);
    }

    /** Sets the app version the server offers (a newer one than the app's makes the update check say so). */
    public synchronized void setVersion(String version, String minVersion) {
        meta.getAsJsonObject("version").addProperty("version", version);
        meta.getAsJsonObject("version").addProperty("min_version", minVersion);
    }

    /** Registers a user by mobile (code login of an unknown number). */
    public synchronized JsonObject register(String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("mobile", mobile);
        u.addProperty("password", "");
        u.addProperty("name", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.addProperty("pic", "");
        u.addProperty("sex", "0");
        u.addProperty("level_id", "1");
        String code = "GJB" + (1000 + t("users").size());
        while (userByCode(code) != null) code = "GJB" + (1000 + random.nextInt(9000));
        u.addProperty("invitation_code", code);
        u.addProperty("create_at", String.valueOf(now()));
        u.addProperty("inviter_id", "");
        return add("users", u);
    }

    /** Opens the device's session for the user; the same device and user keep their token. */
    public synchronized String openSession(JsonObject user, String deviceId) {
        JsonObject old = sessions.get(deviceId);
        if (old != null && s(old, "user_id").equals(s(user, "id"))) return s(old, "token");
        if (old != null) tokens.remove(s(old, "token"));
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject sess = new JsonObject();
        sess.addProperty("user_id", s(user, "id"));
        sess.addProperty("token", token);
        sessions.put(deviceId, sess);
        tokens.put(token, s(user, "id"));
        return token;
    }

    /** The device's live session {user_id, token}, or null. */
    public synchronized JsonObject session(String deviceId) {
        JsonObject sess = sessions.get(deviceId);
        return sess != null && get("users", s(sess, "user_id")) != null ? sess : null;
    }

    /** Drops every session and token of the user. */
    public synchronized void closeSessions(String userId) {
        sessions.values().removeIf(x -> s(x, "user_id").equals(userId));
        tokens.values().removeIf(userId::equals);
    }

    // ---------------------------------------------------------------- orders

    /** Closes unpaid orders whose 30-minute payment window has passed. */
    public synchronized void expire() {
        long limit = now() - PAY_WINDOW;
        for (String table : List.of("orders", "coupon_orders", "industry_orders", "card_orders"))
            for (JsonObject o : t(table))
                if (s(o, "state_order").equals("0") && Long.parseLong(s(o, "create_at")) <= limit) {
                    o.addProperty("state_order", "-1");
                    o.addProperty("state_pay", "0");
                    if (table.equals("orders")) {
                        JsonObject p = get("packages", s(o, "package_id"));
                        if (p != null) p.addProperty("stock", String.valueOf(Integer.parseInt(s(p, "stock")) + Integer.parseInt(s(o, "purchase_num"))));
                    }
                }
    }

    /**
     * Marks an unpaid order paid, as the payment provider's notification would: kind is
     * package | coupons | industry | card, payType the display text (e.g. "微信支付").
     * The app's own calls never reach this; tests and the seed's operator do.
     */
    public synchronized void markPaid(String kind, String id, String payType) {
        String table = Map.of("package", "orders", "coupons", "coupon_orders", "industry", "industry_orders", "card", "card_orders").get(kind);
        JsonObject o = table == null ? null : get(table, id);
        if (o == null || !s(o, "state_order").equals("0")) throw new IllegalStateException("无待支付订单");
        o.addProperty("state_order", "1");
        o.addProperty("state_pay", "1");
        o.addProperty("pay_type", payType);
        o.addProperty("pay_at", String.valueOf(now()));
        if (kind.equals("coupons")) {
            JsonObject c = get("coupons", s(o, "coupon_id"));
            int num = Integer.parseInt(s(o, "purchase_num"));
            if (s(o, "order_type").equals("1")) { // stored value: credit the branch balance
                BigDecimal credit = money(c, "reduction").multiply(BigDecimal.valueOf(num));
                credit(s(o, "user_id"), s(c, "branch_id"), credit, money(o, "pay_price"), s(o, "order_no"));
                o.addProperty("state_order", "2");
            } else {
                JsonArray codes = new JsonArray();
                for (int i = 0; i < num; i++) {
                    JsonObject code = new JsonObject();
                    code.addProperty("code", String.format("%012d", Math.abs(random.nextLong()) % 1000000000000L));
                    code.addProperty("is_use", "0");
                    code.addProperty("use_time", "");
                    codes.add(code);
                }
                o.add("coupon_no", codes);
            }
            c.addProperty("quarter_sum", String.valueOf(Integer.parseInt(s(c, "quarter_sum")) + num));
            c.addProperty("stock", String.valueOf(Math.max(0, Integer.parseInt(s(c, "stock")) - num)));
        } else if (kind.equals("package")) {
            JsonObject p = get("packages", s(o, "package_id"));
            p.addProperty("quarter_sum", String.valueOf(Integer.parseInt(s(p, "quarter_sum")) + Integer.parseInt(s(o, "purchase_num"))));
        } else if (kind.equals("industry") && !s(o, "branch_id").isEmpty()) {
            spend(s(o, "user_id"), s(o, "branch_id"), money(o, "balance_pay"), s(o, "order_no"));
        }
    }

    public synchronized JsonObject balance(String userId, String branchId) {
        JsonObject b = first("balances", x -> s(x, "user_id").equals(userId) && s(x, "branch_id").equals(branchId));
        if (b == null) {
            b = new JsonObject();
            b.addProperty("user_id", userId);
            b.addProperty("branch_id", branchId);
            b.addProperty("balance", "0.00");
            b.addProperty("refundable", "0.00");
            add("balances", b);
        }
        return b;
    }

    public synchronized JsonObject ledger(String userId, String branchId, String type, BigDecimal amount, BigDecimal real, String orderNo, String status) {
        JsonObject l = new JsonObject();
        l.addProperty("user_id", userId);
        l.addProperty("branch_id", branchId);
        l.addProperty("type", type);
        l.addProperty("money", fmt(amount));
        l.addProperty("real_money", fmt(real));
        l.addProperty("order_no", orderNo);
        l.addProperty("status", status);
        l.addProperty("comment", "");
        l.addProperty("operate_at", String.valueOf(now()));
        return add("ledgers", l);
    }

    /** Credits a branch balance: amount in total, of which paid is refundable. */
    public synchronized void credit(String userId, String branchId, BigDecimal amount, BigDecimal paid, String orderNo) {
        JsonObject b = balance(userId, branchId);
        b.addProperty("balance", fmt(money(b, "balance").add(amount)));
        b.addProperty("refundable", fmt(money(b, "refundable").add(paid)));
        ledger(userId, branchId, "income", amount, paid, orderNo, "1");
    }

    /** Spends from a branch balance; the gift part goes first, the refundable part last. */
    public synchronized void spend(String userId, String branchId, BigDecimal amount, String orderNo) {
        if (amount.signum() <= 0) return;
        JsonObject b = balance(userId, branchId);
        BigDecimal left = money(b, "balance").subtract(amount);
        if (left.signum() < 0) throw new IllegalStateException("余额不足");
        b.addProperty("balance", fmt(left));
        if (money(b, "refundable").compareTo(left) > 0) b.addProperty("refundable", fmt(left));
        ledger(userId, branchId, "spend", amount, amount, orderNo, "1");
    }

    /**
     * The merchant's write-off of a scanned order: package (order_no, one use per call), industry
     * (order_no), coupons (a coupon code), balance (usage_log_id: deducts the balance).
     * Returns {use_at, merchant_branch}; throws IllegalStateException with the reason otherwise.
     */
    public synchronized JsonObject writeOff(String orderType, String orderNo) {
        expire();
        String at = String.valueOf(now());
        String branchId;
        switch (orderType) {
            case "package": {
                JsonObject o = first("orders", x -> s(x, "order_no").equals(orderNo));
                if (o == null || !Set.of("1", "3").contains(s(o, "state_order"))) throw new IllegalStateException("订单不可核销");
                int used = Integer.parseInt(s(o, "use_num")) + 1;
                o.addProperty("use_num", String.valueOf(used));
                o.addProperty("max_use_time", at);
                o.addProperty("state_order", used >= Integer.parseInt(s(o, "purchase_num")) ? "2" : "3");
                branchId = s(get("packages", s(o, "package_id")), "branch_id");
                break;
            }
            case "industry": {
                JsonObject o = first("industry_orders", x -> s(x, "order_no").equals(orderNo));
                if (o == null || !s(o, "state_order").equals("1")) throw new IllegalStateException("订单不可核销");
                o.addProperty("state_order", "2");
                o.addProperty("use_at", at);
                branchId = s(o, "branch_id");
                break;
            }
            case "coupons": {
                JsonObject o = first("coupon_orders", x -> s(x, "state_order").equals("1") && x.has("coupon_no")
                        && x.get("coupon_no").toString().contains("\"" + orderNo + "\""));
                if (o == null) throw new IllegalStateException("券码不可核销");
                boolean all = true;
                for (JsonElement e : o.getAsJsonArray("coupon_no")) {
                    JsonObject c = e.getAsJsonObject();
                    if (s(c, "code").equals(orderNo)) {
                        if (s(c, "is_use").equals("1")) throw new IllegalStateException("券码已使用");
                        c.addProperty("is_use", "1");
                        c.addProperty("use_time", at);
                    }
                    all &= s(c, "is_use").equals("1");
                }
                o.addProperty("max_use_time", at);
                if (all) o.addProperty("state_order", "2");
                branchId = s(get("coupons", s(o, "coupon_id")), "branch_id");
                break;
            }
            case "balance": {
                JsonObject u = get("usages", orderNo);
                if (u == null || !s(u, "status").equals("0")) throw new IllegalStateException("核销码已失效");
                spend(s(u, "user_id"), s(u, "branch_id"), money(u, "money"), "");
                u.addProperty("status", "1");
                u.addProperty("use_at", at);
                branchId = s(u, "branch_id");
                break;
            }
            default:
                throw new IllegalStateException("未知订单类型");
        }
        JsonObject r = new JsonObject();
        r.addProperty("use_at", at);
        r.addProperty("merchant_branch", s(get("shops", branchId), "name"));
        return r;
    }

    /** The latest refund application of an order, or null. */
    public synchronized JsonObject refundOf(String orderType, String orderId) {
        List<JsonObject> l = find("refunds", r -> s(r, "order_type").equals(orderType) && s(r, "order_id").equals(orderId));
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /**
     * The platform's review of a pending refund application (an admin action outside the app):
     * approved returns the money (the balance part to the branch balance) and closes the order;
     * rejected puts the order back in its previous state.
     */
    public synchronized void auditRefund(String refundId, boolean approve, String rejectComment) {
        JsonObject r = get("refunds", refundId);
        if (r == null || !s(r, "apply_state").equals("0")) throw new IllegalStateException("无待审核的退款申请");
        String type = s(r, "order_type");
        JsonObject o = get(Map.of("package", "orders", "coupons", "coupon_orders", "industry", "industry_orders").get(type), s(r, "order_id"));
        r.addProperty("audit_at", String.valueOf(now()));
        if (!approve) {
            r.addProperty("apply_state", "2");
            r.addProperty("reject_comment", rejectComment);
            o.addProperty("state_order", s(r, "prev_state"));
            return;
        }
        r.addProperty("apply_state", "1");
        o.addProperty("state_order", "-1");
        o.addProperty("state_pay", "1");
        o.addProperty("is_refund", "2");
        o.addProperty("refund_at", String.valueOf(now()));
        o.addProperty("refund_money", s(r, "refund_money"));
        o.addProperty("refund_num", s(r, "refund_num"));
        if (type.equals("industry") && money(o, "balance_pay").signum() > 0) {
            JsonObject b = balance(s(o, "user_id"), s(o, "branch_id"));
            b.addProperty("balance", fmt(money(b, "balance").add(money(o, "balance_pay"))));
            ledger(s(o, "user_id"), s(o, "branch_id"), "income", money(o, "balance_pay"), BigDecimal.ZERO, s(o, "order_no"), "1");
        }
    }
}
