// The replacement of the app's backend: every endpoint the app calls (form-encoded POST at /<path>),
// answering {code, message, data} as the app's callers read it, over the in-memory Store.
package com.melrera.goujinbao.stubserver;

import com.google.gson.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.melrera.goujinbao.stubserver.Store.*;

public class Routes {
    interface Handler { Object run(Req r); }

    /** An answer with a code other than 200 and data null. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
        Fail(String message) { this(500, message); }
    }

    /** One request: its form fields, the token's user (null when anonymous), the answer's message. */
    static class Req {
        final Map<String, String> params;
        final JsonObject user;
        String message = "操作成功";
        Req(Map<String, String> params, JsonObject user) { this.params = params; this.user = user; }
        String p(String k) { String v = params.get(k); return v == null ? "" : v.trim(); }
        String uid() { return s(user, "id"); }
        int i(String k, int dflt) { try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return dflt; } }
    }

    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> user = new HashMap<>();
    private final Store st;
    private final StubServer server;

    Routes(Store st, StubServer server) {
        this.st = st;
        this.server = server;
        login();
        browse();
        orders();
        assets();
        refunds();
        social();
    }

    /** Answers one call: protected paths without a valid token (none sent, or one it does not know) get 401. */
    JsonObject handle(String path, Map<String, String> params, String authorization) {
        synchronized (st) {
            st.expire();
            Handler h = open.get(path);
            boolean guarded = h == null;
            if (guarded) h = user.get(path);
            if (h == null) return envelope(404, "接口不存在", null);
            JsonObject u = authorization == null || authorization.isEmpty() ? null : st.userByToken(authorization);
            if (guarded && u == null)
                return envelope(401, authorization == null || authorization.isEmpty() ? "请先登录" : "登录已失效,请重新登录", null);
            Req r = new Req(params, u);
            try {
                Object data = h.run(r);
                return envelope(200, r.message, data == null ? new JsonArray() : json(data));
            } catch (Fail f) {
                return envelope(f.code, f.getMessage(), null);
            } catch (IllegalStateException e) {
                return envelope(500, e.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return envelope(500, "请求参数错误", null);
            }
        }
    }

    static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(json(x));
            return a;
        }
        throw new IllegalArgumentException(String.valueOf(v));
    }

    /** A JSON object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    /** A copy of the row with the given keys, "" for those it lacks. */
    static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, row != null && row.has(k) ? row.get(k) : new JsonPrimitive(""));
        return o;
    }

    static int n(JsonObject row, String k) { String v = s(row, k); return v.isEmpty() ? 0 : Integer.parseInt(v); }

    /** One page of a list by page (1-based) and pageSize. */
    static <T> List<T> page(List<T> all, Req r) {
        int size = Math.max(1, r.i("pageSize", 20)), from = (Math.max(1, r.i("page", 1)) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static BigDecimal dec(String v, String what) {
        try { return new BigDecimal(v.trim()); } catch (RuntimeException e) { throw new Fail("请输入正确的" + what); }
    }

    static String mask(String mobile) { return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile; }

    /** Distance in metres from the request's longitude/latitude to the row's lng/lat ("0" without a position). */
    static String distance(JsonObject shop, Req r) {
        try {
            double lng1 = Double.parseDouble(r.p("longitude")), lat1 = Double.parseDouble(r.p("latitude"));
            double lng2 = Double.parseDouble(s(shop, "lng")), lat2 = Double.parseDouble(s(shop, "lat"));
            double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
            return String.valueOf(Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))));
        } catch (RuntimeException e) {
            return "0";
        }
    }

    JsonObject me(Req r) { return r.user; }

    JsonObject loginData(JsonObject u, String token, boolean isNew) {
        return o("id", n(u, "id"), "invitation_code", s(u, "invitation_code"), "is_new", isNew ? 1 : 0, "level_id", n(u, "level_id"),
                "mobile", s(u, "mobile"), "name", s(u, "name"), "pic", s(u, "pic"), "sex", n(u, "sex"), "token", token, "create_at", n(u, "create_at"));
    }

    static void mobileOk(String mobile) { if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号"); }

    /** A stored upload (base64 image) served at {base}upload/<name>. */
    String saveImage(String base64) {
        byte[] bytes;
        try { bytes = Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", "")); } catch (IllegalArgumentException e) { throw new Fail("图片格式错误"); }
        String name = st.newId() + ".jpg";
        st.files.put(name, bytes);
        return server.baseUrl() + "upload/" + name;
    }

    // ---------------------------------------------------------------- A: login, register, account

    private void login() {
        open.put("user/auth/password-login", r -> {
            JsonObject u = st.userByMobile(r.p("mobile"));
            if (u == null) throw new Fail("该手机号未注册");
            if (s(u, "password").isEmpty() || !s(u, "password").equals(r.p("password"))) throw new Fail("账号或密码错误");
            r.message = "登录成功";
            return loginData(u, st.openSession(u, r.p("device_id")), false);
        });
        open.put("user/auth/verification-code-login", r -> {
            if (!st.checkSms(r.p("mobile"), r.p("code"))) throw new Fail("验证码错误或已过期");
            JsonObject u = st.userByMobile(r.p("mobile"));
            boolean isNew = u == null;
            if (isNew) u = st.register(r.p("mobile"));
            r.message = "登录成功";
            return loginData(u, st.openSession(u, r.p("device_id")), isNew);
        });
        open.put("user/auth/one-button-login", r -> {
            // The operator's token is exchanged for the phone number; this server knows only the
            // tokens put in its operator_tokens table ({token, mobile}).
            JsonObject t = st.first("operator_tokens", x -> s(x, "token").equals(r.p("access_token")));
            if (t == null) throw new Fail("一键登录失败,请使用验证码登录");
            JsonObject u = st.userByMobile(s(t, "mobile"));
            boolean isNew = u == null;
            if (isNew) u = st.register(s(t, "mobile"));
            r.message = "登录成功";
            return loginData(u, st.openSession(u, r.p("device_id")), isNew);
        });
        open.put("user/auth/login-code", r -> {
            mobileOk(r.p("mobile"));
            st.issueSms(r.p("mobile"));
            r.message = "发送成功";
            return null;
        });
        user.put("user/auth/set-password", r -> {
            if (r.p("password").isEmpty()) throw new Fail("请输入密码");
            me(r).addProperty("password", r.p("password"));
            r.message = "设置密码成功";
            return null;
        });
        open.put("user/auth/forgot-code", r -> {
            mobileOk(r.p("mobile"));
            if (st.userByMobile(r.p("mobile")) == null) throw new Fail("该手机号未注册");
            st.issueSms(r.p("mobile"));
            r.message = "发送成功";
            return null;
        });
        open.put("user/auth/forgot-code-verify", r -> {
            if (!st.checkSms(r.p("mobile"), r.p("code"))) throw new Fail("验证码错误或已过期");
            return null;
        });
        open.put("user/auth/forgot-password", r -> {
            if (!st.checkSms(r.p("mobile"), r.p("code"))) throw new Fail("验证码错误或已过期");
            JsonObject u = st.userByMobile(r.p("mobile"));
            if (u == null) throw new Fail("该手机号未注册");
            if (r.p("password").isEmpty()) throw new Fail("请输入密码");
            u.addProperty("password", r.p("password"));
            r.message = "密码重置成功";
            return null;
        });
        user.put("user/mini-program/set-info", r -> {
            if (!r.p("user_id").equals(r.uid())) throw new Fail("无权修改该用户");
            if (r.p("name").isEmpty()) throw new Fail("请输入昵称");
            me(r).addProperty("name", r.p("name"));
            r.message = "修改成功";
            return null;
        });
        user.put("user/auth/upload-pic", r -> {
            if (!r.p("user_id").equals(r.uid())) throw new Fail("无权修改该用户");
            if (r.p("pic").isEmpty()) throw new Fail("请选择图片");
            String url = saveImage(r.p("pic"));
            me(r).addProperty("pic", url);
            return List.of(url);
        });
        user.put("user/auth/logout", r -> {
            st.closeSessions(r.uid());
            r.message = "退出成功";
            return null;
        });
        open.put("user/auth/session", r -> {
            JsonObject sess = st.session(r.p("device_id"));
            if (sess == null) throw new Fail(301, "登录已过期,请重新登录");
            return loginData(st.get("users", s(sess, "user_id")), s(sess, "token"), false);
        });
        user.put("user/auth/destroy", r -> {
            st.closeSessions(r.uid());
            st.t("users").remove(me(r));
            r.message = "账号已注销";
            return null;
        });
        user.put("user/auth/invitation", r -> {
            JsonObject inviter = st.userByCode(r.p("invitation_code"));
            if (inviter == null) throw new Fail("邀请码不存在");
            if (inviter == me(r)) throw new Fail("不能填写自己的邀请码");
            if (!s(me(r), "inviter_id").isEmpty()) throw new Fail("您已填写过邀请码");
            me(r).addProperty("inviter_id", s(inviter, "id"));
            me(r).addProperty("invited_at", String.valueOf(now()));
            r.message = "填写成功";
            return null;
        });
    }

    // ---------------------------------------------------------------- B: home, categories, search, shops, packages

    JsonObject shop(String id) { return st.get("shops", id); }

    List<JsonObject> labels(JsonObject row) {
        List<JsonObject> l = new ArrayList<>();
        if (row.has("labels"))
            for (JsonElement id : row.getAsJsonArray("labels")) {
                JsonObject lb = st.get("labels", id.getAsString());
                if (lb != null) l.add(o("label_id", s(lb, "id"), "name", s(lb, "name"), "url", s(lb, "url"), "position", s(lb, "position"), "comment", s(lb, "comment"), "itemType", 0));
            }
        return l;
    }

    boolean inCate(JsonObject shop, String cateId) {
        if (cateId.isEmpty() || cateId.equals("0") || s(shop, "cate_id").equals(cateId)) return true;
        return s(st.get("categories", s(shop, "cate_id")), "parent_id").equals(cateId);
    }

    boolean hasLabel(JsonObject shop, String labelId) {
        return labelId.isEmpty() || labelId.equals("0") || shop.getAsJsonArray("labels").contains(new JsonPrimitive(labelId));
    }

    List<JsonObject> comments(Predicate<JsonObject> p) {
        List<JsonObject> l = st.find("comments", p);
        l.sort(Comparator.comparing((JsonObject c) -> Long.parseLong(s(c, "create_at"))).reversed());
        return l;
    }

    JsonObject commentOut(JsonObject c) {
        JsonObject p = st.get("packages", s(c, "package_id"));
        return o("content", s(c, "content"), "create_at", s(c, "create_at"), "id", s(c, "id"), "images", c.get("images"),
                "merchant_reply", s(c, "merchant_reply"), "reply_time", s(c, "reply_time"), "pic", s(c, "pic"), "reply_id", 0,
                "stars", s(c, "stars"), "stars_type", Double.parseDouble(s(c, "stars")) >= 4 ? "good" : "bad", "package_pic", s(p, "pic"),
                "price", s(p, "price"), "package_name", s(p, "name"), "user_name", s(c, "user_name"), "package_comment_id", s(c, "id"));
    }

    String praise(JsonObject pkg) {
        List<JsonObject> c = st.find("comments", x -> s(x, "package_id").equals(s(pkg, "id")));
        return c.isEmpty() ? "" : String.valueOf(c.stream().filter(x -> Double.parseDouble(s(x, "stars")) >= 4).count() * 100 / c.size());
    }

    JsonObject packageItem(JsonObject p, Req r) {
        JsonObject sh = shop(s(p, "branch_id"));
        return o("business_circle_name", s(st.get("circles", s(sh, "circle_id")), "name"), "create_at", s(p, "create_at"), "distance", distance(sh, r),
                "id", s(p, "id"), "merchant_branch_id", s(sh, "id"), "merchant_branch_name", s(sh, "name"), "name", s(p, "name"), "pic", s(p, "pic"),
                "praise_rate", praise(p), "price", s(p, "price"), "remark_price", s(p, "remark_price"), "label", labels(p));
    }

    List<JsonObject> shopPackages(JsonObject sh) { return st.find("packages", p -> s(p, "branch_id").equals(s(sh, "id"))); }

    List<JsonObject> shopCoupons(JsonObject sh) { return st.find("coupons", c -> s(c, "branch_id").equals(s(sh, "id"))); }

    JsonObject shopItem(JsonObject sh, Req r) {
        return o("average", s(sh, "average"), "distance", distance(sh, r), "id", s(sh, "id"), "merchant_id", s(sh, "merchant_id"),
                "name", s(sh, "name"), "open_time", s(sh, "open_time"), "pic", s(sh, "pic"), "label", labels(sh), "type", 0, "itemType", 0,
                "packages", shopPackages(sh).stream().map(p -> o("id", s(p, "id"), "name", s(p, "name"), "price", s(p, "price"), "remark_price", s(p, "remark_price"), "itemType", 1)).collect(Collectors.toList()),
                "coupons", shopCoupons(sh).stream().map(c -> o("name", s(c, "name"), "purchase_price", s(c, "purchase_price"), "reduction", s(c, "reduction"), "itemType", 2)).collect(Collectors.toList()));
    }

    Comparator<JsonObject> byDistance(Req r, java.util.function.Function<JsonObject, JsonObject> shopOf) {
        return Comparator.comparingLong(x -> Long.parseLong(distance(shopOf.apply(x), r)));
    }

    void remember(Req r) {
        if (r.user == null || r.p("keywords").isEmpty() || r.i("page", 1) != 1) return;
        st.t("history").removeIf(h -> s(h, "user_id").equals(r.uid()) && s(h, "keywords").equals(r.p("keywords")));
        st.add("history", o("user_id", r.uid(), "keywords", r.p("keywords")));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private void browse() {
        open.put("app/version/index", r -> {
            JsonObject v = st.meta.getAsJsonObject("version");
            boolean newer = !r.p("version").isEmpty() && compareVersions(s(v, "version"), r.p("version")) > 0;
            String tag = !newer ? "0" : compareVersions(s(v, "min_version"), r.p("version")) > 0 ? "2" : "1";
            return o("size", s(v, "size"), "tag", tag, "time", s(v, "time"), "tip", s(v, "tip"), "url", s(v, "url"), "version", s(v, "version"));
        });
        open.put("base/biz-region/biz-region", r -> st.t("cities"));
        open.put("base/cate/get-sub", r -> {
            String parent = r.p("parent_id").isEmpty() ? "0" : r.p("parent_id");
            List<JsonObject> l = st.find("categories", c -> s(c, "parent_id").equals(parent)).stream()
                    .map(c -> pick(c, "id", "name", "pic")).collect(Collectors.toList());
            JsonObject pc = st.get("categories", parent);
            return o("list", l, "parent", pc == null ? new JsonObject() : o("id", n(pc, "id"), "name", s(pc, "name"), "all_pic", s(pc, "all_pic")));
        });
        open.put("activity/activity/get-pic", r -> {
            JsonObject names = new JsonObject(), pics = new JsonObject();
            for (String id : r.p("id").split(",")) {
                JsonObject a = st.get("activities", id.trim());
                if (a == null) continue;
                names.addProperty(id.trim(), s(a, "name"));
                pics.addProperty(id.trim(), s(a, "pic"));
            }
            return o("name", names, "pic", pics);
        });
        open.put("app/home/index-v4", r -> List.of(o("type", "banner", "data", st.t("banners").stream()
                .map(b -> o("ad_id", n(b, "id"), "ad_obj", "", "id", n(b, "id"), "kind", s(b, "kind"), "sortnum", n(b, "id"), "state", 1, "url", s(b, "url"), "val", s(b, "val")))
                .collect(Collectors.toList()))));
        open.put("package/package/index-list", r -> {
            List<JsonObject> l = st.find("packages", p -> r.p("city_id").isEmpty() // the city: its shop's business circle's region
                    || s(st.get("circles", s(shop(s(p, "branch_id")), "circle_id")), "region_id").equals(r.p("city_id")));
            l.sort(byDistance(r, p -> shop(s(p, "branch_id"))));
            return o("list", page(l, r).stream().map(p -> packageItem(p, r)).collect(Collectors.toList()));
        });
        open.put("package/package/near-discounts-packages-list", r -> {
            BigDecimal min = r.p("min").isEmpty() ? null : dec(r.p("min"), "价格"), max = r.p("max").isEmpty() ? null : dec(r.p("max"), "价格");
            List<JsonObject> l = st.find("packages", p -> {
                JsonObject sh = shop(s(p, "branch_id"));
                BigDecimal avg = money(sh, "average");
                return inCate(sh, r.p("cate_id")) && hasLabel(sh, r.p("label_id"))
                        && (min == null || avg.compareTo(min) >= 0) && (max == null || max.signum() == 0 || avg.compareTo(max) <= 0);
            });
            l.sort(byDistance(r, p -> shop(s(p, "branch_id"))));
            return o("list", page(l, r).stream().map(p -> packageItem(p, r)).collect(Collectors.toList()));
        });
        open.put("base/label/label-maps/branch-label-list", r -> st.t("labels").stream().filter(l -> s(l, "position").equals("0"))
                .map(l -> o("id", s(l, "id"), "name", s(l, "name"))).collect(Collectors.toList()));
        open.put("base/business-circle/user-list", r -> st.t("circles").stream()
                .map(c -> o("id", n(c, "id"), "name", s(c, "name"))).collect(Collectors.toList()));
        open.put("merchant/merchant/new-branch-list", r -> {
            String[] avg = r.p("average_arr").replaceAll("[\\[\\]\\s]", "").split(",");
            BigDecimal min = avg.length > 0 && !avg[0].isEmpty() ? dec(avg[0], "价格") : BigDecimal.ZERO;
            BigDecimal max = avg.length > 1 ? dec(avg[1], "价格") : BigDecimal.ZERO;
            List<JsonObject> l = st.find("shops", sh -> inCate(sh, r.p("cate_id")) && hasLabel(sh, r.p("label_id"))
                    && (r.p("business_circle_id").isEmpty() || r.p("business_circle_id").equals("0") || s(sh, "circle_id").equals(r.p("business_circle_id")))
                    && money(sh, "average").compareTo(min) >= 0 && (max.signum() == 0 || money(sh, "average").compareTo(max) <= 0));
            if (r.p("order").equals("distance")) l.sort(byDistance(r, sh -> sh));
            else if (r.p("order").equals("auto"))
                l.sort(Comparator.comparingInt((JsonObject sh) -> shopPackages(sh).stream().mapToInt(p -> n(p, "quarter_sum")).sum()).reversed());
            return o("count", l.size(), "list", page(l, r).stream().map(sh -> shopItem(sh, r)).collect(Collectors.toList()));
        });
        open.put("search/search/history-and-hot-keywords", r -> {
            List<JsonObject> h = r.user == null ? List.of() : st.find("history", x -> s(x, "user_id").equals(r.uid()));
            List<JsonObject> hist = new ArrayList<>();
            for (int i = h.size() - 1; i >= 0 && hist.size() < 10; i--) hist.add(pick(h.get(i), "id", "keywords"));
            return o("history", hist, "hotKeywords", st.t("hot_keywords"));
        });
        open.put("search/search/clear-history", r -> {
            if (r.user != null)
                st.t("history").removeIf(h -> s(h, "user_id").equals(r.uid()) && (r.p("id").equals("0") || r.p("id").isEmpty() || s(h, "id").equals(r.p("id"))));
            r.message = "清除成功";
            return null;
        });
        open.put("search/search/branch", r -> {
            String k = r.p("keywords");
            List<JsonObject> l = st.find("shops", sh -> s(sh, "name").contains(k) || s(sh, "address").contains(k)
                    || s(st.get("categories", s(sh, "cate_id")), "name").contains(k));
            l.sort(byDistance(r, sh -> sh));
            remember(r);
            return o("list", page(l, r).stream().map(sh -> shopItem(sh, r)).collect(Collectors.toList()));
        });
        open.put("search/search/package", r -> {
            String k = r.p("keywords");
            List<JsonObject> l = st.find("packages", p -> s(p, "name").contains(k) || s(shop(s(p, "branch_id")), "name").contains(k));
            l.sort(byDistance(r, p -> shop(s(p, "branch_id"))));
            remember(r);
            return o("count", l.size(), "list", page(l, r).stream().map(p -> packageItem(p, r)).collect(Collectors.toList()));
        });
        open.put("merchant/merchant/new-branch-detail", r -> {
            JsonObject sh = shop(r.p("id"));
            if (sh == null) throw new Fail("商家不存在");
            List<JsonObject> cs = comments(c -> s(c, "branch_id").equals(s(sh, "id")));
            JsonObject d = pick(sh, "address", "average", "info", "id", "lat", "lng", "merchant_id", "name", "industry_discount", "open_time", "pic",
                    "service_phone", "custom_region_name", "discount_status");
            d.add("images", sh.get("images"));
            d.add("custom_image_list", sh.get("custom_image_list"));
            d.addProperty("distance", distance(sh, r));
            d.addProperty("fixed_service_phone", "0");
            d.addProperty("custom_status", "0");
            d.addProperty("package_sort", "0");
            d.addProperty("top_package_id", "0");
            d.add("labels", json(labels(sh)));
            d.add("comments", json(cs.stream().limit(3).map(this::commentOut).collect(Collectors.toList())));
            d.addProperty("comments_count", String.valueOf(cs.size()));
            d.add("coupons", json(shopCoupons(sh).stream().map(c -> {
                JsonObject x = pick(c, "act", "description", "discount", "id", "name", "purchase_price", "reduction", "stock", "type", "use_end_time", "use_limit", "use_start_time", "is_active");
                x.addProperty("quarter_sum", n(c, "quarter_sum"));
                x.addProperty("receive_num", s(c, "receive_limit"));
                return x;
            }).collect(Collectors.toList())));
            d.add("packages", json(shopPackages(sh).stream().map(p -> o("id", s(p, "id"), "name", s(p, "name"), "pic", s(p, "pic"), "price", s(p, "price"),
                    "remark_price", s(p, "remark_price"), "label", labels(p), "quarter_sum", n(p, "quarter_sum"))).collect(Collectors.toList())));
            d.add("branch_card", json(st.find("cards", c -> s(c, "branch_id").equals(s(sh, "id"))).stream().map(c -> {
                JsonObject x = pick(c, "card_name", "card_type", "card_type_name", "id", "pic_url", "price", "price_original", "quarter_sum", "remove_status", "service_content");
                x.addProperty("available_use_num", n(c, "available_use_num"));
                x.addProperty("discount", Double.parseDouble(s(c, "discount")));
                return x;
            }).collect(Collectors.toList())));
            return d;
        });
        open.put("merchant/branch-card-basic/detail", r -> {
            JsonObject c = st.get("cards", r.p("card_basic_id"));
            if (c == null) throw new Fail("商户卡不存在");
            JsonObject sh = shop(s(c, "branch_id"));
            JsonObject d = c.deepCopy();
            d.addProperty("discount", Double.parseDouble(s(c, "discount")));
            d.addProperty("available_use_num", n(c, "available_use_num"));
            d.addProperty("distance", distance(sh, r));
            for (String k : List.of("address", "pic", "name", "service_phone", "info", "merchant_id")) d.addProperty(k.equals("pic") ? "branch_pic" : k.equals("name") ? "branch_name" : k, s(sh, k));
            d.add("images", sh.get("images"));
            d.add("custom_image_list", sh.get("custom_image_list"));
            return d;
        });
        open.put("package/package/package-detail", r -> {
            JsonObject p = st.get("packages", r.p("package_id"));
            if (p == null) throw new Fail("套餐不存在");
            JsonObject sh = shop(s(p, "branch_id"));
            List<JsonObject> cs = comments(c -> s(c, "package_id").equals(s(p, "id")));
            JsonObject d = pick(p, "describe", "id", "name", "pic", "price", "remark_price", "stock", "use_method", "use_time");
            d.add("images", p.get("images"));
            d.add("custom", p.get("custom"));
            d.add("comment", cs.isEmpty() ? new JsonArray() : commentOut(cs.get(0)));
            d.addProperty("comment_count", String.valueOf(cs.size()));
            d.addProperty("favorite", r.user != null && st.first("favorites", f -> s(f, "user_id").equals(r.uid()) && s(f, "package_id").equals(s(p, "id"))) != null);
            for (String k : List.of("address", "lat", "lng", "service_phone", "open_time", "average", "merchant_id")) d.addProperty(k, s(sh, k));
            d.addProperty("merchant_branch_id", s(sh, "id"));
            d.addProperty("merchant_branch_name", s(sh, "name"));
            d.addProperty("merchant_branch_pic", s(sh, "pic"));
            d.addProperty("distance", distance(sh, r));
            return o("data", d, "list", shopPackages(sh).stream().map(x -> pick(x, "id", "name")).collect(Collectors.toList()));
        });
        user.put("user/user-favorites/package-change", r -> {
            if (st.get("packages", r.p("package_id")) == null) throw new Fail("套餐不存在");
            Predicate<JsonObject> mine = f -> s(f, "user_id").equals(r.uid()) && s(f, "package_id").equals(r.p("package_id"));
            if (st.t("favorites").removeIf(mine)) r.message = "取消成功";
            else {
                st.add("favorites", o("user_id", r.uid(), "package_id", r.p("package_id"), "create_at", String.valueOf(now())));
                r.message = "收藏成功";
            }
            return null;
        });
        open.put("base/industry/index", r -> st.t("industries").stream().map(x -> pick(x, "id", "industry_discount", "name", "pic")).collect(Collectors.toList()));
        open.put("merchant/merchant/license-list", r -> st.find("licences", l -> s(l, "branch_id").equals(r.p("merchant_branch_id"))).stream()
                .map(l -> o("id", s(l, "id"), "merchant_branch_id", s(l, "branch_id"), "pic", s(l, "pic"), "type", s(l, "type"))).collect(Collectors.toList()));
        open.put("package/package-comment/comment-list", r -> commentPage(r, c -> s(c, "package_id").equals(r.p("package_id"))));
        open.put("package/package-comment/branch-comment-list", r -> commentPage(r, c -> s(c, "branch_id").equals(r.p("merchant_branch_id"))));
        open.put("coupons/coupons/detail", r -> {
            JsonObject c = st.get("coupons", r.p("id"));
            if (c == null) throw new Fail("代金券不存在");
            JsonObject sh = shop(s(c, "branch_id"));
            JsonObject d = pick(c, "act", "after_receive_invalid_time", "branch_id", "create_at", "description", "discount", "id", "is_after_receive_invalid",
                    "name", "purchase_price", "receive_limit", "receive_time_limit", "reduction", "release_at", "send_end_time", "send_start_time",
                    "stock", "type", "use_end_time", "use_limit", "use_start_time");
            d.add("custom", c.get("custom"));
            d.addProperty("receive_num", s(c, "quarter_sum"));
            d.addProperty("merchant_name", s(sh, "name"));
            d.addProperty("merchant_ratio", s(c, "reduction"));
            d.addProperty("platform_ratio", "0");
            d.addProperty("publisher", "merchant");
            d.addProperty("publisher_id", s(sh, "merchant_id"));
            d.addProperty("is_show", "1");
            d.addProperty("status", "1");
            d.addProperty("store", s(c, "stock"));
            d.add("branchs", json(List.of(o("address", s(sh, "address"), "distance", distance(sh, r), "id", s(sh, "id"), "lat", s(sh, "lat"), "lng", s(sh, "lng"),
                    "mobile", s(sh, "service_phone"), "name", s(sh, "name"), "pic", s(sh, "pic")))));
            return d;
        });
    }

    Object commentPage(Req r, Predicate<JsonObject> of) {
        List<JsonObject> all = comments(of);
        List<JsonObject> l = r.p("stars_type").equals("good") ? all.stream().filter(c -> Double.parseDouble(s(c, "stars")) >= 4).collect(Collectors.toList()) : all;
        return o("count", all.size(), "list", page(l, r).stream().map(this::commentOut).collect(Collectors.toList()));
    }

    // ---------------------------------------------------------------- C: orders, carts, payment

    /** The state filter of the order lists (type/status). */
    static boolean inFilter(JsonObject o, String f, boolean partUse) {
        String so = s(o, "state_order"), sp = s(o, "state_pay");
        switch (f) {
            case "wait_pay": return so.equals("0");
            case "wait_use": return so.equals("1") || partUse && so.equals("3");
            case "finish": return so.equals("2");
            case "refund": return so.equals("4");
            case "cancel": return so.equals("-1") && sp.equals("0");
            case "refunded": return so.equals("-1") && sp.equals("1");
            case "close": return so.equals("-1");
            default: return true;
        }
    }

    List<JsonObject> mine(String table, Req r, Predicate<JsonObject> p) {
        List<JsonObject> l = st.find(table, o -> s(o, "user_id").equals(r.uid()) && !s(o, "deleted").equals("1") && p.test(o));
        Collections.reverse(l);
        return l;
    }

    JsonObject myOrder(String table, Req r, String id) {
        JsonObject o = st.get(table, id);
        if (o == null || !s(o, "user_id").equals(r.uid()) || s(o, "deleted").equals("1")) throw new Fail("订单不存在");
        return o;
    }

    static JsonObject unpaid(JsonObject o) {
        if (!s(o, "state_order").equals("0")) throw new Fail(s(o, "state_order").equals("-1") ? "订单已关闭" : "订单已支付");
        return o;
    }

    static void cancel(JsonObject o) {
        unpaid(o).addProperty("state_order", "-1");
        o.addProperty("state_pay", "0");
    }

    String applyState(String type, JsonObject o) {
        JsonObject ref = st.refundOf(type, s(o, "id"));
        return ref == null ? "" : s(ref, "apply_state");
    }

    /** The payload the app hands to the WeChat or Alipay SDK for an order (the payment stays unpaid here). */
    Object payload(JsonObject o, String no, String subject, String method) {
        JsonObject pay = st.meta.getAsJsonObject("pay");
        String amount = s(o, "pay_price"), nonce = md5(no + System.nanoTime()).substring(0, 16);
        long ts = now();
        if (method.equals("wechat_app")) {
            // The prepay id is built here from an MD5 of the order number. In WeChat Pay, the
            // merchant's unified-order call to WeChat's server returns the prepay id that the app
            // hands to the SDK.
            String prepay = "wx" + md5(no).substring(0, 26);
            String sign = md5("appid=" + s(pay, "wx_appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s(pay, "wx_partnerid")
                    + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + s(pay, "key")).toUpperCase();
            return o("appid", s(pay, "wx_appid"), "partnerid", s(pay, "wx_partnerid"), "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", ts, "sign", sign);
        }
        if (method.equals("alipay_app")) {
            String biz = o("out_trade_no", no, "total_amount", amount, "subject", subject, "product_code", "QUICK_MSECURITY_PAY").toString();
            String info = "app_id=" + s(pay, "ali_appid") + "&biz_content=" + java.net.URLEncoder.encode(biz, StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + ts + "&version=1.0";
            // The sign here is an MD5 hex digest of the order string with the key appended, even
            // though the string declares sign_type=RSA2. Alipay's RSA2 sign is instead a Base64
            // RSA signature over SHA-256, made with the merchant's private key. Alipay's timestamp
            // field is also a date-time text, while this stub sends a number.
            return List.of(info + "&sign=" + md5(info + s(pay, "key")));
        }
        throw new Fail("不支持的支付方式");
    }

    private void orders() {
        open.put("package/package/detail", r -> {
            JsonObject p = st.get("packages", r.p("package_id"));
            if (p == null) throw new Fail("套餐不存在");
            JsonObject d = pick(p, "describe", "id", "name", "pic", "price");
            d.addProperty("is_list", "0");
            return d;
        });
        user.put("package/package-order/create", r -> {
            JsonObject p = st.get("packages", r.p("package_id"));
            if (p == null) throw new Fail("套餐不存在");
            int num = r.i("num", 0);
            if (num < 1) throw new Fail("请选择购买数量");
            if (n(p, "stock") < num) throw new Fail("库存不足");
            p.addProperty("stock", String.valueOf(n(p, "stock") - num));
            JsonObject o = st.add("orders", o("user_id", r.uid(), "package_id", s(p, "id"), "order_no", st.orderNo("P"), "purchase_num", String.valueOf(num),
                    "purchase_price", s(p, "price"), "remark_price", s(p, "remark_price"), "pay_price", fmt(money(p, "price").multiply(BigDecimal.valueOf(num))),
                    "state_order", "0", "state_pay", "0", "pay_type", "", "pay_at", "", "create_at", String.valueOf(now()), "use_num", "0", "max_use_time", "",
                    "is_comment", "0", "is_refund", "0", "refund_num", "0", "refund_money", "0.00", "user_note", r.p("user_note"), "deleted", "0"));
            return List.of(n(o, "id"));
        });
        user.put("package/package-order/pay", r -> {
            JsonObject o = unpaid(myOrder("orders", r, r.p("id")));
            return payload(o, s(o, "order_no"), s(st.get("packages", s(o, "package_id")), "name"), r.p("method"));
        });
        user.put("package/package-order/user-order-list", r -> o("list", page(mine("orders", r, o -> inFilter(o, r.p("type"), true)), r).stream().map(o -> {
            JsonObject p = st.get("packages", s(o, "package_id")), sh = shop(s(p, "branch_id"));
            JsonObject d = pick(o, "create_at", "id", "is_comment", "pay_price", "purchase_num", "purchase_price", "state_order", "state_pay");
            d.addProperty("apply_state", applyState("package", o));
            d.addProperty("name", s(p, "name"));
            d.addProperty("pic", s(p, "pic"));
            d.addProperty("merchant_branch_name", s(sh, "name"));
            d.addProperty("merchant_branch_pic", s(sh, "pic"));
            return d;
        }).collect(Collectors.toList())));
        user.put("package/package-order/user-order-detail", r -> {
            JsonObject o = myOrder("orders", r, r.p("id")), p = st.get("packages", s(o, "package_id")), sh = shop(s(p, "branch_id"));
            JsonObject d = pick(o, "create_at", "id", "is_comment", "is_refund", "max_use_time", "order_no", "pay_at", "pay_price", "pay_type", "purchase_num",
                    "purchase_price", "refund_money", "refund_num", "state_order", "state_pay", "use_num", "remark_price");
            d.addProperty("apply_state", applyState("package", o));
            d.addProperty("use_time", s(p, "use_time"));
            d.addProperty("name", s(p, "name"));
            d.addProperty("pic", s(p, "pic"));
            d.addProperty("merchant_branch_id", s(sh, "id"));
            d.addProperty("merchant_branch_name", s(sh, "name"));
            d.addProperty("merchant_branch_pic", s(sh, "pic"));
            return d;
        });
        user.put("package/package-order/cancel", r -> {
            JsonObject o = myOrder("orders", r, r.p("package_order_id"));
            cancel(o);
            JsonObject p = st.get("packages", s(o, "package_id"));
            p.addProperty("stock", String.valueOf(n(p, "stock") + n(o, "purchase_num")));
            r.message = "取消成功";
            return null;
        });
        user.put("user/user/delete-order", r -> {
            String table = Map.of("package", "orders", "coupons", "coupon_orders", "industry", "industry_orders").getOrDefault(r.p("order_type"), "");
            if (table.isEmpty()) throw new Fail("订单类型错误");
            JsonObject o = myOrder(table, r, r.p("order_id"));
            if (!Set.of("-1", "2").contains(s(o, "state_order"))) throw new Fail("该订单不能删除");
            o.addProperty("deleted", "1");
            r.message = "删除成功";
            return null;
        });
        user.put("coupons/order/add-cart", r -> {
            JsonObject c = st.get("coupons", r.p("id"));
            if (c == null || !s(c, "type").equals("2")) throw new Fail("代金券不存在");
            JsonObject item = cartItem(r, c);
            int q = item == null ? 1 : n(item, "quantity") + 1;
            if (q > maxNumber(r, c)) throw new Fail(n(c, "stock") < q ? "库存不足" : "已达到限购数量");
            if (item == null) st.add("carts", o("user_id", r.uid(), "coupon_id", s(c, "id"), "quantity", "1"));
            else item.addProperty("quantity", String.valueOf(q));
            return null;
        });
        user.put("coupons/order/sub-cart", r -> {
            JsonObject item = cartItem(r, st.get("coupons", r.p("id")));
            if (item == null) throw new Fail("购物车中没有该代金券");
            if (n(item, "quantity") > 1) item.addProperty("quantity", String.valueOf(n(item, "quantity") - 1));
            return null;
        });
        user.put("coupons/order/del-item", r -> {
            st.t("carts").removeIf(x -> s(x, "user_id").equals(r.uid()) && s(x, "coupon_id").equals(r.p("id")));
            return null;
        });
        user.put("coupons/order/cart-list", r -> {
            List<JsonObject> l = st.find("carts", x -> s(x, "user_id").equals(r.uid()));
            l.sort(Comparator.comparing(x -> !s(x, "coupon_id").equals(r.p("id"))));
            return l.stream().map(x -> {
                JsonObject c = st.get("coupons", s(x, "coupon_id"));
                JsonObject basic = pick(c, "act", "after_receive_invalid_time", "branch_id", "create_at", "define_knows", "description", "discount", "id",
                        "is_after_receive_invalid", "name", "purchase_price", "receive_limit", "receive_time_limit", "reduction", "release_at",
                        "send_end_time", "send_start_time", "stock", "template_knows_ids", "type", "use_limit");
                basic.addProperty("merchant_ratio", s(c, "reduction"));
                basic.addProperty("platform_ratio", "0");
                basic.addProperty("publisher", "merchant");
                basic.addProperty("publisher_id", s(shop(s(c, "branch_id")), "merchant_id"));
                basic.addProperty("is_show", "1");
                basic.addProperty("status", "1");
                basic.addProperty("store", s(c, "stock"));
                basic.addProperty("receive_num", bought(r, c));
                return o("basic", basic, "errors", List.of(), "id", s(x, "id"), "price", s(c, "purchase_price"), "quantity", n(x, "quantity"), "spec", "", "user_id", n(me(r), "id"));
            }).collect(Collectors.toList());
        });
        user.put("coupons/order/total-amount", r -> fmt(st.find("carts", x -> s(x, "user_id").equals(r.uid())).stream()
                .map(x -> money(st.get("coupons", s(x, "coupon_id")), "purchase_price").multiply(BigDecimal.valueOf(n(x, "quantity"))))
                .reduce(BigDecimal.ZERO, BigDecimal::add)));
        user.put("coupons/order/create", r -> {
            List<JsonObject> cart = st.find("carts", x -> s(x, "user_id").equals(r.uid()));
            if (cart.isEmpty()) throw new Fail("请选择代金券");
            JsonObject first = null;
            for (JsonObject x : cart) {
                JsonObject o = couponOrder(r, st.get("coupons", s(x, "coupon_id")), n(x, "quantity"), "0");
                if (first == null) first = o;
            }
            st.t("carts").removeAll(cart);
            return n(first, "id");
        });
        user.put("coupons/order/pay", r -> {
            JsonObject o = unpaid(myOrder("coupon_orders", r, r.p("id")));
            return payload(o, s(o, "order_no"), s(st.get("coupons", s(o, "coupon_id")), "name"), r.p("method"));
        });
        user.put("coupons/order/purchase-max-number", r -> {
            JsonObject c = st.get("coupons", r.p("coupons_id"));
            if (c == null) throw new Fail("代金券不存在");
            return o("max_number", maxNumber(r, c));
        });
        user.put("coupons/order/balance-create", r -> {
            JsonObject c = st.get("coupons", r.p("coupons_id"));
            if (c == null || !s(c, "type").equals("3")) throw new Fail("储值券不存在");
            int num = r.i("num", 0);
            if (num < 1) throw new Fail("请选择购买数量");
            if (num > maxNumber(r, c)) throw new Fail("商品限购,您无购买权限");
            return o("id", n(couponOrder(r, c, num, "1"), "id"));
        });
        user.put("coupons/order/index", r -> o("list", page(mine("coupon_orders", r, o -> inFilter(o, r.p("status"), false)
                && (r.p("order_type").isEmpty() || s(o, "order_type").equals(r.p("order_type")))), r).stream().map(o -> {
            JsonObject c = st.get("coupons", s(o, "coupon_id"));
            JsonObject d = pick(o, "create_at", "id", "order_no", "pay_price", "purchase_num", "purchase_price", "reduction", "state_order", "total_price", "state_pay");
            d.addProperty("apply_state", applyState("coupons", o));
            d.addProperty("merchant_name", s(shop(s(c, "branch_id")), "name"));
            d.addProperty("name", s(c, "name"));
            return d;
        }).collect(Collectors.toList())));
        user.put("coupons/order/detail", r -> {
            JsonObject o = myOrder("coupon_orders", r, r.p("order_id")), c = st.get("coupons", s(o, "coupon_id"));
            JsonObject d = pick(o, "create_at", "id", "max_use_time", "order_no", "pay_at", "pay_price", "pay_type", "purchase_num", "purchase_price",
                    "reduction", "state_order", "order_type", "state_pay", "total_price", "is_refund");
            d.add("coupon_no", o.has("coupon_no") ? o.get("coupon_no") : new JsonArray());
            d.addProperty("coupons_name", s(c, "name"));
            d.addProperty("kind", s(o, "order_type").equals("1") ? "储值券" : "代金券");
            d.addProperty("merchant_name", s(shop(s(c, "branch_id")), "name"));
            return d;
        });
        user.put("coupons/order/cancel", r -> {
            cancel(myOrder("coupon_orders", r, r.p("id")));
            r.message = "取消成功";
            return null;
        });
        user.put("merchant/branch-card-order/create", r -> {
            JsonObject c = st.get("cards", r.p("card_basic_id"));
            if (c == null) throw new Fail("商户卡不存在");
            int num = r.i("purchase_num", 0);
            if (num < 1) throw new Fail("请选择购买数量");
            JsonObject o = st.add("card_orders", o("user_id", r.uid(), "card_id", s(c, "id"), "order_number", st.orderNo("SC"), "purchase_num", String.valueOf(num),
                    "price", s(c, "price"), "pay_price", fmt(money(c, "price").multiply(BigDecimal.valueOf(num))), "state_order", "0", "state_pay", "0",
                    "order_note", r.p("order_note"), "create_at", String.valueOf(now())));
            return List.of(s(o, "order_number"));
        });
        user.put("merchant/branch-card-order/pay", r -> {
            JsonObject o = st.first("card_orders", x -> s(x, "order_number").equals(r.p("order_number")) && s(x, "user_id").equals(r.uid()));
            if (o == null) throw new Fail("订单不存在");
            return payload(unpaid(o), s(o, "order_number"), s(st.get("cards", s(o, "card_id")), "card_name"), r.p("method"));
        });
        user.put("merchant/branch-card-order/client-order-list", r -> {
            List<JsonObject> all = mine("card_orders", r, o -> true);
            return o("count", all.size(), "list", page(all, r).stream().map(o -> {
                JsonObject c = st.get("cards", s(o, "card_id"));
                JsonObject d = pick(o, "create_at", "order_number", "pay_price", "price", "purchase_num", "state_order");
                d.addProperty("branch_name", s(shop(s(c, "branch_id")), "name"));
                for (String k : List.of("card_name", "card_type", "card_type_name", "pic_url")) d.addProperty(k, s(c, k));
                d.addProperty("card_number", s(o, "state_order").equals("0") ? "" : s(o, "order_number"));
                d.addProperty("order_status_name", Map.of("0", "待支付", "1", "待使用", "2", "已完成", "3", "部分使用", "4", "退款中", "-1", "已关闭").getOrDefault(s(o, "state_order"), ""));
                d.add("operate", new JsonArray());
                return d;
            }).collect(Collectors.toList()));
        });
        user.put("order/order/mall-order-list", r -> {
            List<JsonObject> all = mine("orders", r, o -> inFilter(o, r.p("type"), true));
            return o("count", all.size(), "list", page(all, r).stream().map(o -> pick(o, "id", "order_no", "state_order", "state_pay", "pay_price", "create_at")).collect(Collectors.toList()));
        });
        user.put("statistic/order/number", r -> {
            long pkg = mine("orders", r, o -> inFilter(o, "wait_use", true)).size(), cp = mine("coupon_orders", r, o -> inFilter(o, "wait_use", false)).size();
            long ind = mine("industry_orders", r, o -> inFilter(o, "wait_use", false)).size();
            long all = mine("orders", r, o -> true).size() + mine("coupon_orders", r, o -> true).size() + mine("industry_orders", r, o -> true).size();
            return o("coupons_wait_use_count", String.valueOf(cp), "order_count", String.valueOf(all), "package_wait_use_count", String.valueOf(pkg), "wait_use_count", String.valueOf(pkg + cp + ind));
        });
        user.put("base/industry/industry-order/create", r -> {
            BigDecimal money = dec(r.p("money"), "金额").setScale(2, RoundingMode.HALF_UP);
            if (money.signum() <= 0) throw new Fail("请输入正确的金额");
            JsonObject src, sh = null;
            if (!r.p("industry_id").isEmpty()) {
                src = st.get("industries", r.p("industry_id"));
                if (src == null) throw new Fail("缴费项目不存在");
            } else {
                src = sh = shop(r.p("merchant_branch_id"));
                if (sh == null) throw new Fail("商家不存在");
            }
            String discount = sh == null || s(sh, "discount_status").equals("1") ? s(src, "industry_discount") : "10";
            BigDecimal balancePay = sh != null && r.p("is_use_balance").equals("1") ? money(st.balance(r.uid(), s(sh, "id")), "balance").min(money) : BigDecimal.ZERO;
            BigDecimal rest = money.subtract(balancePay);
            BigDecimal pay = rest.multiply(new BigDecimal(discount)).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
            JsonObject o = st.add("industry_orders", o("user_id", r.uid(), "industry_id", sh == null ? s(src, "id") : "", "branch_id", sh == null ? "" : s(sh, "id"),
                    "industry_name", s(src, "name"), "pic", s(src, "pic"), "order_no", st.orderNo("I"), "purchase_price", fmt(money), "balance_pay", fmt(balancePay),
                    "pay_price", fmt(pay), "discount_price", fmt(rest.subtract(pay)), "industry_discount", discount, "state_order", "0",
                    "state_pay", "0", "pay_type", "", "pay_at", "", "use_at", "", "create_at", String.valueOf(now()), "is_refund", "0", "refund_at", "",
                    "refund_money", "", "deleted", "0"));
            if (pay.signum() == 0) st.markPaid("industry", s(o, "id"), "余额支付");
            return o("id", n(o, "id"));
        });
        user.put("base/industry/industry-order/pay", r -> {
            JsonObject o = unpaid(myOrder("industry_orders", r, r.p("id")));
            if (!s(o, "branch_id").isEmpty() && money(st.balance(r.uid(), s(o, "branch_id")), "balance").compareTo(money(o, "balance_pay")) < 0) throw new Fail("余额不足");
            return payload(o, s(o, "order_no"), s(o, "industry_name"), r.p("method"));
        });
        user.put("base/industry/industry-order/user-order-detail", r -> {
            JsonObject o = myOrder("industry_orders", r, r.p("id"));
            JsonObject d = pick(o, "balance_pay", "create_at", "id", "industry_discount", "industry_name", "is_refund", "order_no", "pay_price", "pic",
                    "purchase_price", "refund_at", "refund_money", "state_order", "state_pay", "branch_id");
            d.addProperty("apply_state", applyState("industry", o));
            JsonObject sh = shop(s(o, "branch_id"));
            d.add("merchant_branch_name", sh == null ? JsonNull.INSTANCE : new JsonPrimitive(s(sh, "name")));
            d.addProperty("open_time", s(sh, "open_time"));
            if (sh != null) d.addProperty("pic", s(sh, "pic"));
            d.add("pay_at", s(o, "pay_at").isEmpty() ? JsonNull.INSTANCE : o.get("pay_at"));
            d.add("use_at", s(o, "use_at").isEmpty() ? JsonNull.INSTANCE : o.get("use_at"));
            return d;
        });
        user.put("base/industry/industry-order/user-order-list", r -> o("list", page(mine("industry_orders", r, o -> inFilter(o, r.p("type"), false)), r).stream().map(o -> {
            JsonObject d = pick(o, "create_at", "id", "industry_name", "is_refund", "order_no", "pay_price", "pic", "purchase_price", "state_order", "state_pay");
            d.addProperty("apply_state", applyState("industry", o));
            d.addProperty("merchant_branch_name", s(shop(s(o, "branch_id")), "name"));
            return d;
        }).collect(Collectors.toList())));
        user.put("base/industry/industry-order/cancel", r -> {
            cancel(myOrder("industry_orders", r, r.p("id")));
            r.message = "取消成功";
            return null;
        });
    }

    JsonObject cartItem(Req r, JsonObject c) {
        return c == null ? null : st.first("carts", x -> s(x, "user_id").equals(r.uid()) && s(x, "coupon_id").equals(s(c, "id")));
    }

    /** Units of the coupon the user holds in open or paid orders. */
    int bought(Req r, JsonObject c) {
        return st.find("coupon_orders", o -> s(o, "user_id").equals(r.uid()) && s(o, "coupon_id").equals(s(c, "id")) && !s(o, "state_order").equals("-1"))
                .stream().mapToInt(o -> n(o, "purchase_num")).sum();
    }

    /** How many more the user may buy: the stock, capped by receive_limit ("0" = no limit). */
    int maxNumber(Req r, JsonObject c) {
        int left = n(c, "stock");
        if (n(c, "receive_limit") > 0) left = Math.min(left, n(c, "receive_limit") - bought(r, c));
        return Math.max(0, left);
    }

    JsonObject couponOrder(Req r, JsonObject c, int num, String orderType) {
        String total = fmt(money(c, "purchase_price").multiply(BigDecimal.valueOf(num)));
        return st.add("coupon_orders", o("user_id", r.uid(), "coupon_id", s(c, "id"), "order_type", orderType, "order_no", st.orderNo("C"),
                "purchase_num", String.valueOf(num), "purchase_price", s(c, "purchase_price"), "reduction", s(c, "reduction"), "total_price", total,
                "pay_price", total, "state_order", "0", "state_pay", "0", "pay_type", "", "pay_at", "", "create_at", String.valueOf(now()),
                "max_use_time", "", "is_refund", "0", "user_note", r.p("user_note"), "deleted", "0"));
    }

    // ---------------------------------------------------------------- D: balances, savings, assets

    /** Savings of each paid order: what it was worth minus what the user paid. */
    List<JsonObject> savings(Req r) {
        List<JsonObject> l = new ArrayList<>();
        Predicate<JsonObject> paid = o -> s(o, "state_pay").equals("1") && !s(o, "state_order").equals("-1");
        for (JsonObject o : mine("orders", r, paid)) {
            BigDecimal worth = money(o, "remark_price").multiply(new BigDecimal(s(o, "purchase_num")));
            l.add(o("create_at", s(o, "pay_at"), "order_no", s(o, "order_no"), "order_type", "套餐订单", "order_money", fmt(worth), "pay_price", s(o, "pay_price"), "order_savings", fmt(worth.subtract(money(o, "pay_price")))));
        }
        for (JsonObject o : mine("coupon_orders", r, paid)) {
            BigDecimal worth = money(o, "reduction").multiply(new BigDecimal(s(o, "purchase_num")));
            l.add(o("create_at", s(o, "pay_at"), "order_no", s(o, "order_no"), "order_type", s(o, "order_type").equals("1") ? "储值券订单" : "代金券订单", "order_money", fmt(worth), "pay_price", s(o, "pay_price"), "order_savings", fmt(worth.subtract(money(o, "pay_price")))));
        }
        for (JsonObject o : mine("industry_orders", r, paid)) {
            BigDecimal worth = money(o, "purchase_price").subtract(money(o, "balance_pay"));
            l.add(o("create_at", s(o, "pay_at"), "order_no", s(o, "order_no"), "order_type", s(o, "branch_id").isEmpty() ? "行业缴费" : "优惠买单", "order_money", s(o, "purchase_price"), "pay_price", s(o, "pay_price"), "order_savings", fmt(worth.subtract(money(o, "pay_price")))));
        }
        l.removeIf(x -> money(x, "order_savings").signum() <= 0);
        l.sort(Comparator.comparing((JsonObject x) -> Long.parseLong(s(x, "create_at"))).reversed());
        return l;
    }

    private void assets() {
        user.put("user/user/assets", r -> o("balance", fmt(st.find("balances", b -> s(b, "user_id").equals(r.uid())).stream().map(b -> money(b, "balance")).reduce(BigDecimal.ZERO, BigDecimal::add)),
                "integral", s(me(r), "integral").isEmpty() ? "0" : s(me(r), "integral"),
                "savings", fmt(savings(r).stream().map(x -> money(x, "order_savings")).reduce(BigDecimal.ZERO, BigDecimal::add))));
        user.put("user/user/balance-list", r -> st.find("balances", b -> s(b, "user_id").equals(r.uid())).stream().map(b -> {
            JsonObject sh = shop(s(b, "branch_id"));
            return o("balance", s(b, "balance"), "merchant_branch_id", s(sh, "id"), "merchant_branch_name", s(sh, "name"), "pic", s(sh, "pic"), "refundable_amount", s(b, "refundable"));
        }).collect(Collectors.toList()));
        user.put("user/user/savings-list", r -> o("list", page(savings(r), r)));
        user.put("user/user/balance-info", r -> {
            List<JsonObject> l = st.find("ledgers", x -> s(x, "user_id").equals(r.uid()) && s(x, "branch_id").equals(r.p("merchant_branch_id")));
            Collections.reverse(l);
            return o("count", l.size(), "list", page(l, r).stream().map(x -> pick(x, "money", "operate_at", "type", "real_money", "order_no", "status", "comment", "id")).collect(Collectors.toList()));
        });
        user.put("user/user/merchant-branch-balance", r -> o("balance", s(st.balance(r.uid(), r.p("merchant_branch_id")), "balance")));
        user.put("user/user/balance-usage", r -> {
            if (shop(r.p("merchant_branch_id")) == null) throw new Fail("商家不存在");
            BigDecimal m = dec(r.p("use_money"), "金额");
            if (m.signum() <= 0) throw new Fail("请输入正确的金额");
            if (money(st.balance(r.uid(), r.p("merchant_branch_id")), "balance").compareTo(m) < 0) throw new Fail("余额不足");
            JsonObject u = st.add("usages", o("user_id", r.uid(), "branch_id", r.p("merchant_branch_id"), "money", fmt(m), "status", "0", "create_at", String.valueOf(now())));
            return o("usage_log_id", n(u, "id"));
        });
        user.put("user/branch-balance/refund-application-detail", r -> o("balance", s(st.balance(r.uid(), r.p("merchant_branch_id")), "balance"), "orders", List.of()));
        user.put("user/branch-balance/refund-application", r -> {
            if (r.p("refund_reason").isEmpty()) throw new Fail("请填写退款原因");
            JsonObject b = st.balance(r.uid(), r.p("merchant_branch_id"));
            if (st.first("ledgers", x -> s(x, "user_id").equals(r.uid()) && s(x, "branch_id").equals(r.p("merchant_branch_id")) && s(x, "type").equals("refund") && s(x, "status").equals("0")) != null)
                throw new Fail("已有退款申请在审核中");
            if (money(b, "refundable").signum() <= 0) throw new Fail("暂无可退余额");
            JsonObject l = st.ledger(r.uid(), r.p("merchant_branch_id"), "refund", money(b, "balance"), money(b, "refundable"), "", "0");
            l.addProperty("refund_reason", r.p("refund_reason"));
            b.addProperty("balance", "0.00");
            b.addProperty("refundable", "0.00");
            r.message = "退款成功";
            return null;
        });
        user.put("user/branch-balance/refund-detail", r -> {
            JsonObject l = st.get("ledgers", r.p("id"));
            if (l == null || !s(l, "user_id").equals(r.uid()) || !s(l, "type").equals("refund")) throw new Fail("退款记录不存在");
            return o("branch_name", s(shop(s(l, "branch_id")), "name"), "create_at", s(l, "operate_at"), "pay_balance", s(l, "real_money"),
                    "refund_reason", s(l, "refund_reason"), "usage_status", s(l, "status"),
                    "usage_status_name", Map.of("0", "退款审核中", "1", "退款成功", "2", "拒绝退款").getOrDefault(s(l, "status"), ""), "use_at", s(l, "audit_at"));
        });
    }

    // ---------------------------------------------------------------- E: refunds of package, coupon and industry orders

    /** {order, refundable units, refund amount} of a refundable order. */
    Object[] refundable(Req r) {
        String type = r.p("order_type");
        switch (type) {
            case "package": {
                JsonObject o = myOrder("orders", r, r.p("order_id"));
                if (!Set.of("1", "3").contains(s(o, "state_order"))) throw new Fail("该订单不可退款");
                int left = n(o, "purchase_num") - n(o, "use_num");
                return new Object[]{o, left, money(o, "purchase_price").multiply(BigDecimal.valueOf(left))};
            }
            case "coupons": {
                JsonObject o = myOrder("coupon_orders", r, r.p("order_id"));
                if (!s(o, "state_order").equals("1")) throw new Fail("该订单不可退款");
                int left = 0;
                for (JsonElement e : o.getAsJsonArray("coupon_no")) if (s(e.getAsJsonObject(), "is_use").equals("0")) left++;
                return new Object[]{o, left, money(o, "purchase_price").multiply(BigDecimal.valueOf(left))};
            }
            case "industry": {
                JsonObject o = myOrder("industry_orders", r, r.p("order_id"));
                if (!s(o, "state_order").equals("1")) throw new Fail("该订单不可退款");
                return new Object[]{o, 1, money(o, "pay_price")};
            }
            default:
                throw new Fail("订单类型错误");
        }
    }

    JsonObject product(String type, JsonObject o) {
        if (type.equals("package")) {
            JsonObject p = st.get("packages", s(o, "package_id"));
            return o("name", s(p, "name"), "pic", s(p, "pic"), "purchase_price", s(o, "purchase_price"));
        }
        if (type.equals("coupons")) {
            JsonObject c = st.get("coupons", s(o, "coupon_id"));
            return o("act", s(c, "act"), "description", s(c, "description"), "name", s(c, "name"), "purchase_price", s(o, "purchase_price"), "reduction", s(o, "reduction"));
        }
        return o("balance_pay", s(o, "balance_pay"), "industry_name", s(o, "industry_name"), "merchant_branch_name", s(shop(s(o, "branch_id")), "name"),
                "pay_price", s(o, "pay_price"), "pic", s(o, "pic"), "purchase_price", s(o, "purchase_price"), "name", s(o, "industry_name"));
    }

    JsonObject refundOf(Req r) {
        String table = Map.of("package", "orders", "coupons", "coupon_orders", "industry", "industry_orders").getOrDefault(r.p("order_type"), "");
        if (table.isEmpty()) throw new Fail("订单类型错误");
        myOrder(table, r, r.p("order_id"));
        JsonObject ref = st.refundOf(r.p("order_type"), r.p("order_id"));
        if (ref == null) throw new Fail("退款申请不存在");
        return ref;
    }

    private void refunds() {
        user.put("user/refund-application/can-refund-number", r -> {
            Object[] x = refundable(r);
            JsonObject o = (JsonObject) x[0], d = product(r.p("order_type"), o);
            if (r.p("order_type").equals("coupons")) d.addProperty("can_refund_number", String.valueOf(x[1]));
            else d.addProperty("can_refund_number", (Integer) x[1]);
            return d;
        });
        user.put("user/refund-application/apply", r -> {
            Object[] x = refundable(r);
            if ((Integer) x[1] <= 0) throw new Fail("没有可退款的份数");
            if (r.p("reason_refund").isEmpty()) throw new Fail("请选择退款原因");
            if (r.p("refund_comment").isEmpty()) throw new Fail("请填写退款说明");
            JsonObject o = (JsonObject) x[0];
            st.add("refunds", o("user_id", r.uid(), "order_id", s(o, "id"), "order_type", r.p("order_type"), "apply_state", "0", "reason_refund", r.p("reason_refund"),
                    "refund_comment", r.p("refund_comment"), "refund_money", fmt((BigDecimal) x[2]), "refund_num", String.valueOf(x[1]), "reject_comment", null,
                    "create_at", String.valueOf(now()), "audit_at", "0", "prev_state", s(o, "state_order")));
            o.addProperty("state_order", "4");
            r.message = "申请成功";
            return null;
        });
        user.put("user/refund-application/info", r -> {
            JsonObject ref = refundOf(r);
            String table = Map.of("package", "orders", "coupons", "coupon_orders", "industry", "industry_orders").get(r.p("order_type"));
            return o("product", product(r.p("order_type"), st.get(table, r.p("order_id"))), "refund_application", o("apply_state", n(ref, "apply_state"),
                    "audit_at", n(ref, "audit_at"), "create_at", n(ref, "create_at"), "id", n(ref, "id"), "order_id", n(ref, "order_id"), "order_type", s(ref, "order_type"),
                    "reason_refund", s(ref, "reason_refund"), "refund_comment", s(ref, "refund_comment"), "refund_money", s(ref, "refund_money"),
                    "refund_num", n(ref, "refund_num"), "reject_comment", s(ref, "apply_state").equals("2") ? s(ref, "reject_comment") : null, "user_id", n(ref, "user_id")));
        });
        user.put("user/refund-application/cancel", r -> {
            JsonObject ref = refundOf(r);
            if (s(ref, "apply_state").equals("1")) throw new Fail("退款已完成,无法取消");
            if (s(ref, "apply_state").equals("0")) {
                String table = Map.of("package", "orders", "coupons", "coupon_orders", "industry", "industry_orders").get(r.p("order_type"));
                st.get(table, r.p("order_id")).addProperty("state_order", s(ref, "prev_state"));
            }
            st.t("refunds").remove(ref);
            r.message = "取消成功";
            return null;
        });
    }

    // ---------------------------------------------------------------- F: comments, favourites, invitations, addresses

    private void social() {
        user.put("package/package-comment/add", r -> {
            JsonObject o = myOrder("orders", r, r.p("package_order_id"));
            if (!s(o, "state_order").equals("2")) throw new Fail("订单完成后才能评价");
            if (s(o, "is_comment").equals("1")) throw new Fail("该订单已评价");
            int stars = r.i("stars", 0);
            if (stars < 1 || stars > 5) throw new Fail("请选择评分");
            if (r.p("content").isEmpty()) throw new Fail("请填写评价内容");
            List<String> images = new ArrayList<>();
            if (!r.p("pic_json_arr").isEmpty())
                for (JsonElement e : new Gson().fromJson(r.p("pic_json_arr"), JsonArray.class)) images.add(saveImage(e.getAsString()));
            JsonObject p = st.get("packages", s(o, "package_id"));
            boolean anon = r.p("is_anonymous").equals("1");
            String name = s(me(r), "name");
            st.add("comments", o("package_id", s(p, "id"), "branch_id", s(p, "branch_id"), "order_id", s(o, "id"), "user_id", r.uid(),
                    "user_name", anon ? (name.isEmpty() ? "匿" : name.substring(0, 1)) + "***" : name, "pic", anon ? "" : s(me(r), "pic"),
                    "stars", String.valueOf(stars), "content", r.p("content"), "images", images, "merchant_reply", "", "reply_time", "", "create_at", String.valueOf(now())));
            o.addProperty("is_comment", "1");
            r.message = "评价成功";
            return null;
        });
        user.put("user/user-favorites/package-list", r -> o("list", page(mine("favorites", r, f -> st.get("packages", s(f, "package_id")) != null), r).stream()
                .map(f -> {
                    JsonObject x = packageItem(st.get("packages", s(f, "package_id")), r);
                    return pick(x, "distance", "id", "merchant_branch_id", "merchant_branch_name", "name", "pic", "price", "remark_price");
                }).collect(Collectors.toList())));
        user.put("activity/activity/get-info", r -> {
            JsonObject a = st.get("activities", r.p("id"));
            if (a == null) throw new Fail("活动不存在");
            long num = st.find("users", u -> s(u, "inviter_id").equals(r.uid())).size();
            return o("end_time", s(a, "end_time"), "name", s(a, "name"), "num", String.valueOf(num), "pic", s(a, "pic"), "rule", s(a, "rule"),
                    "start_time", s(a, "start_time").isEmpty() ? null : s(a, "start_time"));
        });
        user.put("activity/activity/get-invitation-list", r -> {
            List<JsonObject> l = st.find("users", u -> s(u, "inviter_id").equals(r.uid()));
            l.sort(Comparator.comparing((JsonObject u) -> Long.parseLong(s(u, "invited_at"))).reversed());
            return o("count", l.size(), "list", page(l, r).stream().map(u -> o("create_at", s(u, "invited_at"), "id", s(u, "id"), "mobile", mask(s(u, "mobile")),
                    "name", s(u, "name"), "pic", s(u, "pic"))).collect(Collectors.toList()));
        });
        user.put("base/address/get-address-list-v2", r -> mine("addresses", r, a -> true));
        user.put("base/address/add-address-v2", r -> {
            for (String k : List.of("name", "mobile", "province", "city", "area", "address")) if (r.p(k).isEmpty()) throw new Fail("请填写完整地址");
            if (r.p("is_default").equals("1")) mine("addresses", r, a -> true).forEach(a -> a.addProperty("is_default", "0"));
            st.add("addresses", o("user_id", r.uid(), "name", r.p("name"), "mobile", r.p("mobile"), "province", r.p("province"), "city", r.p("city"),
                    "area", r.p("area"), "address", r.p("address"), "is_default", r.p("is_default").equals("1") ? "1" : "0"));
            r.message = "保存成功";
            return null;
        });
    }
}
