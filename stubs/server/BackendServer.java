// Stand-in for the app's own backend (not available): serves ApiConfig's endpoints on loopback, state in memory.
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class BackendServer {
    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final List<String> USER_ENDPOINTS = Arrays.asList("requestUser", "requestUserDetail", "upRemainNum",
            "requestLogout", "requestUserEdit", "requestTourist", "requestExchange", "requestChannel", "requestVipList",
            "requestVipSet", "requestVipData", "payVersion", "requestConfig", "requestPayType", "requestOrder",
            "requestPayItem", "engineerIndex");

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> codes = new HashMap<>();     // mobile|msg_id -> {code, sent at}
    private final Map<String, JsonObject> users = new HashMap<>();   // token -> user
    private final Map<String, String> tokens = new HashMap<>();      // mobile -> token
    private final Set<String> exchangeCodes = new HashSet<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> bookings = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private int nextUserId = 1001;
    private int nextOrder = 1;
    private HttpServer http;

    public BackendServer() throws IOException {
        String path = System.getProperty("hfdsj.server.data", "stubs/server/data.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Listens on loopback; port 0 takes any free port. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject req = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        JsonObject reply = null;
        try {
            if (!body.trim().isEmpty()) {
                JsonObject posted = JsonParser.parseString(body).getAsJsonObject();
                for (String key : posted.keySet()) req.add(key, posted.get(key));
            }
            reply = answer(exchange.getRequestURI().getPath().substring(1), req);
        } catch (RuntimeException e) {
            reply = fail(-1, "请求格式错误");
        }
        byte[] out = reply == null ? "not found".getBytes(StandardCharsets.UTF_8)
                : new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply == null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject answer(String path, JsonObject req) {
        switch (path) {
            case "requestOpenTime": {
                JsonObject d = new JsonObject();
                d.add("open_time", data.get("open_time"));
                d.add("is_demand", data.get("is_demand"));
                return ok("data", d);
            }
            case "requestValidation":
                return sendCode(str(req, "mobile"));
            case "requestLoginValidation":
                return login(req);
            case "requestService": {
                JsonObject mail = new JsonObject();
                mail.add("email", data.get("service_email"));
                JsonArray list = new JsonArray();
                if (data.has("service_email")) list.add(mail); // no address kept: an empty list
                return ok("data", list);
            }
            case "userFeedback":
                feedback.add(req.deepCopy());
                return ok(null, null);
            default:
        }
        JsonObject user = str(req, "token") == null ? null : users.get(str(req, "token"));
        if (user == null) {
            return USER_ENDPOINTS.contains(path) ? fail(-1, "登录已失效，请重新登录") : null;
        }
        switch (path) {
            case "requestUser":
            case "requestUserDetail":
                return ok("data", user.deepCopy());
            case "upRemainNum":
                user.addProperty("remain_num", Math.max(0, user.get("remain_num").getAsInt() - 1));
                return ok("data", user.deepCopy());
            case "requestLogout":
                users.remove(str(req, "token"));
                tokens.remove(str(user, "mobile"));
                return ok(null, null);
            case "requestUserEdit":
                if (str(req, "name") != null) user.addProperty("name", str(req, "name"));
                if (str(req, "avatar") != null) user.addProperty("avatar", str(req, "avatar"));
                return ok("data", user.deepCopy());
            case "requestTourist":
                user.addProperty("is_tourist", req.has("is_tourist") ? req.get("is_tourist").getAsInt() : 1);
                return ok(null, null);
            case "requestExchange":
                return exchange(user, str(req, "invite_code"));
            case "requestChannel": {
                JsonArray list = new JsonArray();
                if (data.has("channel")) list.add(data.get("channel").deepCopy()); // no channel set up: an empty list
                return ok("data", list);
            }
            case "requestVipList":
                return ok("data", data.get("vip_plans").deepCopy());
            case "requestVipSet": {
                JsonObject d = new JsonObject();
                d.add("data", data.get("vip_set").deepCopy());
                return ok("data", d);
            }
            case "requestVipData": {
                JsonArray list = new JsonArray();
                list.add(data.get("pay_channel").deepCopy());
                return ok("channel", list);
            }
            case "payVersion": {
                JsonObject d = new JsonObject();
                d.add("pay_version", data.get("pay_version"));
                return ok("data", d);
            }
            case "requestConfig": {
                JsonObject reply = data.getAsJsonObject("pay_config").deepCopy();
                reply.addProperty("status", 1);
                return reply;
            }
            case "requestPayType": {
                JsonArray list = new JsonArray();
                for (JsonElement code : data.getAsJsonArray("pay_types")) {
                    JsonObject type = new JsonObject();
                    type.add("code", code);
                    list.add(type);
                }
                return ok("data", list);
            }
            case "requestOrder":
                return order(user, req, false);
            case "requestPayItem":
                return order(user, req, true);
            case "engineerIndex":
                if (req.has("mobile") || req.has("qq")) {
                    JsonObject booking = req.deepCopy();
                    booking.remove("token");
                    booking.add("user_id", user.get("id"));
                    bookings.add(booking);
                    return ok(null, null);
                }
                JsonObject engineers = new JsonObject();
                engineers.add("engineer", data.get("engineers").deepCopy());
                JsonObject d = new JsonObject();
                d.add("switch", engineers);
                return ok("data", d);
            default:
                return null;
        }
    }

    private JsonObject sendCode(String mobile) {
        if (mobile == null || mobile.isEmpty()) return fail(-4, "请输入手机号");
        String msgId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + msgId, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // Unlike a real SMS login backend, which texts the code to the phone, this stub sends no
        // message: it only prints the code to standard output, and a test can also read it back
        // through lastCode.
        System.out.println("[SMS to " + mobile + "] 验证码 " + code);
        JsonObject reply = ok(null, null);
        reply.addProperty("msg_id", msgId);
        return reply;
    }

    private JsonObject login(JsonObject req) {
        String mobile = str(req, "mobile");
        String code = str(req, "code");
        if (mobile == null || mobile.isEmpty() || code == null || code.isEmpty()) return fail(-4, "验证失败");
        String key = mobile + "|" + str(req, "msg_id");
        String[] sent = codes.get(key);
        if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME_MS) {
            codes.remove(key);
            return fail(-1, "请重新获取验证码");
        }
        if (!sent[0].equals(code)) return fail(-2, "验证码输入错误");
        codes.remove(key);
        String token = tokens.get(mobile);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            JsonObject user = new JsonObject();
            user.addProperty("id", nextUserId++);
            user.addProperty("mobile", mobile);
            user.addProperty("name", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
            user.addProperty("avatar", "");
            user.addProperty("member_type", 1);
            user.addProperty("remain_num", 0);
            user.addProperty("login_num", 0);
            user.addProperty("is_tourist", 0);
            user.addProperty("hx_username", "hx" + mobile);
            user.addProperty("hx_password", Long.toHexString(random.nextLong()));
            users.put(token, user);
            tokens.put(mobile, token);
        }
        JsonObject user = users.get(token);
        user.addProperty("login_num", user.get("login_num").getAsInt() + 1);
        JsonArray channels = new JsonArray();
        if (data.has("channel")) {
            JsonObject channel = new JsonObject();
            channel.add("status", data.getAsJsonObject("channel").get("status"));
            channel.add("status_num", data.getAsJsonObject("channel").get("status_num"));
            channels.add(channel);
        }
        JsonObject reply = ok("user", user.deepCopy());
        reply.addProperty("token", token);
        reply.add("channel", channels);
        return reply;
    }

    private JsonObject exchange(JsonObject user, String code) {
        // Membership itself changes only through setMembership, which only a test calls.
        if (code == null || !exchangeCodes.remove(code)) return fail(0, "兑换码无效");
        JsonObject reply = ok(null, null);
        reply.addProperty("result", "兑换成功");
        return reply;
    }

    /** Records an unpaid order for the plan and answers what the chosen payment needs to start. */
    private JsonObject order(JsonObject user, JsonObject req, boolean payItem) {
        JsonObject plan = null;
        for (JsonElement p : data.getAsJsonArray("vip_plans")) {
            if (req.has("level_id") && p.getAsJsonObject().get("id").getAsString().equals(str(req, "level_id"))) {
                plan = p.getAsJsonObject();
            }
        }
        if (plan == null) return fail(0, "套餐不存在");
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        String money = str(plan, "money");
        JsonObject order = new JsonObject();
        order.addProperty("order_no", orderNo);
        order.add("user_id", user.get("id"));
        order.add("level_id", plan.get("id"));
        order.addProperty("money", money);
        order.addProperty("merchant_type", str(req, "merchant_type"));
        order.addProperty("pay_type", str(req, "pay_type"));
        order.addProperty("paid", false);
        orders.add(order);

        JsonObject m = data.getAsJsonObject("merchant");
        JsonObject config = data.getAsJsonObject("pay_config");
        if (payItem) {
            return ok("data", payItem(m, config, plan, req, orderNo));
        }
        if ("1".equals(str(req, "pay_type"))) {
            Map<String, String> wx = new TreeMap<>();
            wx.put("appid", str(config, "wx_app_id"));
            wx.put("partnerid", str(m, "wx_partner_id"));
            wx.put("prepayid", "prepay" + orderNo);
            wx.put("noncestr", Long.toHexString(random.nextLong()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            JsonObject d = new JsonObject();
            d.addProperty("appId", wx.get("appid"));
            d.addProperty("partnerId", wx.get("partnerid"));
            d.addProperty("prepayId", wx.get("prepayid"));
            d.addProperty("nonceStr", wx.get("noncestr"));
            d.addProperty("timeStamp", wx.get("timestamp"));
            d.addProperty("packageValue", wx.get("package"));
            d.addProperty("sign", sign(wx, str(config, "signKey")));
            return ok("data", d);
        }
        JsonObject reply = ok(null, null);
        reply.addProperty("data", "app_id=" + str(m, "alipay_app_id") + "&method=alipay.trade.app.pay&charset=utf-8"
                + "&out_trade_no=" + orderNo + "&total_amount=" + money + "&subject=" + str(plan, "title"));
        return reply;
    }

    private JsonObject payItem(JsonObject m, JsonObject config, JsonObject plan, JsonObject req, String orderNo) {
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String expire = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 30 * 60 * 1000));
        JsonObject extra = new JsonObject();
        for (String k : new String[]{"mer_app_id", "openid", "buyer_id", "wx_app_id", "gh_ori_id", "path_url", "miniProgramType"}) {
            extra.add(k, config.get(k));
        }
        String ip = str(req, "ip") == null ? "127.0.0.1" : str(req, "ip");
        JsonObject d = new JsonObject();
        for (String k : new String[]{"version", "mer_no", "mer_key", "store_id", "product_code", "clear_cycle",
                "notify_url", "return_url", "appid_source", "merchant_id", "seller_email", "store_name",
                "store_phone", "terminal_type"}) {
            d.add(k, m.get(k));
        }
        d.addProperty("mer_order_no", orderNo);
        d.addProperty("order_no", orderNo);
        d.addProperty("create_time", now);
        d.addProperty("transtime", now);
        d.addProperty("expire_time", expire);
        d.addProperty("order_amt", str(plan, "money"));
        d.addProperty("total_fee", str(plan, "money"));
        d.addProperty("create_ip", ip.replace('.', '_'));
        d.addProperty("member_ip", ip);
        d.addProperty("goods_name", str(plan, "title"));
        d.addProperty("title", str(plan, "title"));
        d.addProperty("body", str(plan, "title"));
        d.addProperty("terminal_info", str(req, "terminal_info"));
        d.addProperty("pay_extra", extra.toString());
        d.addProperty("redirectUrl", str(m, "pay_url") + "?order_no=" + orderNo);
        d.addProperty("code_url", str(m, "pay_url") + "?order_no=" + orderNo);
        Map<String, String> signed = new TreeMap<>();
        for (String k : new String[]{"version", "mer_no", "mer_key", "mer_order_no", "create_time", "order_amt",
                "notify_url", "create_ip", "store_id", "pay_extra"}) {
            signed.put(k, str(d, k));
        }
        signed.put("accsplit_flag", str(config, "accsplit_flag"));
        signed.put("sign_type", "MD5");
        for (String k : new String[]{"activity_no", "benefit_amount"}) {
            if (str(config, k) != null && !str(config, k).isEmpty()) signed.put(k, str(config, k));
        }
        d.addProperty("sign", sign(signed, str(config, "signKey")));
        return d;
    }

    /** MD5 over the fields sorted by key, "k=v&...&key=KEY", upper case. */
    private static String sign(Map<String, String> fields, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        text.append("key=").append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        if (key != null) reply.add(key, value);
        return reply;
    }

    private static JsonObject fail(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("result", message);
        return reply;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonObject find(String tokenOrMobile) {
        JsonObject user = users.get(tokenOrMobile);
        return user != null ? user : users.get(tokens.get(tokenOrMobile));
    }

    // ---- for tests only: nothing in the app or the host calls these ----

    /** The data file as loaded; a test may change it (e.g. the channel status that routes login). */
    public synchronized JsonObject data() {
        return data;
    }

    /** Switches the login route: channel status (-1 chat then home, 1 VIP check) and its login limit. */
    public synchronized void setChannelStatus(int status, int statusNum) {
        data.getAsJsonObject("channel").addProperty("status", status);
        data.getAsJsonObject("channel").addProperty("status_num", statusNum);
    }

    /** Makes a code valid once. */
    public synchronized void registerExchangeCode(String code) {
        exchangeCodes.add(code);
    }

    /** Sets a user's membership (by token or mobile); memberTime in epoch seconds, null for none. */
    public synchronized void setMembership(String tokenOrMobile, int memberType, Long memberTime, int remainNum) {
        JsonObject user = find(tokenOrMobile);
        user.addProperty("member_type", memberType);
        user.addProperty("remain_num", remainNum);
        if (memberTime == null) user.remove("member_time");
        else user.addProperty("member_time", String.valueOf(memberTime));
    }

    /** The user (a copy) by token or mobile, or null. */
    public synchronized JsonObject user(String tokenOrMobile) {
        JsonObject user = find(tokenOrMobile);
        return user == null ? null : user.deepCopy();
    }

    /** The token of the user with this mobile, or null. */
    public synchronized String token(String mobile) {
        return tokens.get(mobile);
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        String[] last = null;
        for (Map.Entry<String, String[]> e : codes.entrySet()) {
            if (e.getKey().startsWith(mobile + "|") && (last == null || Long.parseLong(e.getValue()[1]) >= Long.parseLong(last[1]))) {
                last = e.getValue();
            }
        }
        return last == null ? null : last[0];
    }

    public synchronized List<JsonObject> orders() {
        return copies(orders);
    }

    public synchronized List<JsonObject> bookings() {
        return copies(bookings);
    }

    public synchronized List<JsonObject> feedback() {
        return copies(feedback);
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }
}
