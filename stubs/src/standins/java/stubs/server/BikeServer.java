// Stand-in for the bike-sharing server, for tests and local runs: okhttp's MockWebServer answering
// the app's REST paths (ApiService), the /record ride WebSocket and the image host from in-memory
// state loaded from stubs/seed.json. Not the real service; no real SMS, payment or WeChat is used.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The server stand-in. {@link #start(int)} loads the seed and serves on 127.0.0.1; every answer is
 * computed from the in-memory state and the request. Errors are BaseErrorBean JSON
 * ({status, code, message}) with the HTTP status; OAuth errors also carry error and
 * error_description. Ride lock commands push {"type":"status","data":1|2|0} on the user's /record
 * socket after lockDelayMillis (0: the bike is offline and can't do it).
 */
public final class BikeServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int DRAFT = 0, RIDING = 1, PARKING = 2, FINISHED = 3, DEPRECATED = -1;
    /** Held so its level sticks: MockWebServer logs every request at INFO. */
    private static final Logger MOCK_WEB_SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService lockDevice = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "bike-lock-stand-in");
        t.setDaemon(true);
        return t;
    });

    // ---- state
    private Config config;
    private List<User> users;
    private List<Bike> bikes;
    private JsonArray areas, discounts, services, announcements, ads;
    private JsonObject guides;
    private List<Ride> rides;
    private List<Reservation> reservations = new ArrayList<>();
    private List<Recharge> recharges;
    private List<Withdraw> withdraws;
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();      // mobile -> {code, expiry ms}
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<Integer, WebSocket> sockets = new HashMap<>();
    private final Map<Integer, String[]> pendingPush = new HashMap<>();  // userId -> {message, time ms}
    private Integer phonePendingUser;
    private long phonePendingUntil;
    private long nextId = 1;

    // ---- life cycle

    /** Loads the seed and starts serving on 127.0.0.1:port (0 = any free port). */
    public static BikeServer start(int port) {
        MOCK_WEB_SERVER_LOG.setLevel(Level.WARNING);
        BikeServer s = new BikeServer();
        s.load();
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.handle(request);
            }
        });
        try {
            s.server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    /** "http://127.0.0.1:PORT/" */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() {
        lockDevice.shutdownNow();
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last SMS code sent to this mobile and not yet used, or null (what the user reads on the phone). */
    public synchronized String smsCode(String mobile) {
        String[] sms = smsCodes.get(mobile);
        return sms == null ? null : sms[0];
    }

    public static void main(String[] args) throws InterruptedException {
        BikeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    private void load() {
        Seed seed;
        try (InputStream in = seedStream()) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        config = seed.config;
        users = seed.users;
        bikes = seed.bicycles;
        areas = seed.areas;
        discounts = seed.rechargeDiscounts;
        services = seed.customerServices;
        announcements = seed.announcements;
        ads = seed.advertisements;
        guides = seed.guides;
        rides = seed.cyclings;
        recharges = seed.recharges;
        withdraws = seed.withdraws;
        for (User u : users) {
            if (u.token != null) {
                tokens.put(u.token, u.id);
            }
            nextId = Math.max(nextId, u.id + 1);
        }
        for (Ride x : rides) {
            nextId = Math.max(nextId, x.id + 1);
        }
        for (Map.Entry<String, String> image : seed.images.entrySet()) {
            images.put(image.getKey(), Base64.getDecoder().decode(image.getValue()));
        }
    }

    private static InputStream seedStream() throws IOException {
        InputStream in = BikeServer.class.getResourceAsStream("/stubs/seed.json");
        return in != null ? in : new FileInputStream("stubs/src/standins/resources/stubs/seed.json");
    }

    // ---- dispatch

    private synchronized MockResponse handle(RecordedRequest r) {
        expireReservations();
        HttpUrl url = r.getRequestUrl();
        List<String> s = url.pathSegments();
        String key = r.getMethod() + " " + s.get(0) + (s.size() > 1 ? "/" + s.get(1) : "");
        try {
            return respond(200, route(key, s, r, url));
        } catch (Fail f) {
            return respond(f.http, f.body);
        } catch (RuntimeException e) {  // malformed number, missing segment or body
            System.err.println("[BikeServer] " + key + ": " + e);
            return respond(400, error(400, 400, "请求参数错误"));
        }
    }

    private Object route(String key, List<String> s, RecordedRequest r, HttpUrl url) {
        switch (key) {
            // public
            case "GET areaconfigs/closest": return closestAreas(dq(url, "lon"), dq(url, "lat"), iq(url, "scope", null));
            case "GET bicycles/withinscope": return bicyclesWithin(url, dq(url, "lon"), dq(url, "lat"), iq(url, "scope", null));
            case "GET rechargediscounts/bytype": return discounts(Integer.parseInt(s.get(2)));
            case "POST oauth/token": return login(url.queryParameter("grant_type"), form(r));
            case "POST sms/vcode": return sendSms(s.get(2), "true".equals(url.queryParameter("check")));
            case "GET announcements/current": return announcement(Integer.parseInt(s.get(2)));
            case "GET customerservices": return page(list(services), url, 10);
            case "GET advertisements/current": return advertisements();
            case "GET users/malllink": return url() + config.mallLink;
            case "GET users/guides": return guides;
            case "POST upload": return upload(url.queryParameter("userId"), r);
            case "GET record": return rideSocket(me(r));
            // signed in
            case "GET users/isValid": return isValid(me(r));
            case "GET users/me": return userInfo(me(r));
            case "GET users/wechatUser": return wechatUser(me(r));
            case "POST users/toggle": return toggle(me(r), Integer.parseInt(s.get(2)), Integer.parseInt(s.get(3)));
            case "POST users/changepass": return changePass(me(r), s.get(2), s.get(3));
            case "POST users/bindWechat": return bindWechat(me(r), s.get(2), url.queryParameter("appID"));
            case "POST users/bind": return bindMobile(me(r), s.get(2), s.get(3));
            case "POST users/certification": return certify(me(r), form(r));
            case "POST userissuereports/report": return report(me(r), gson.fromJson(r.getBody().readUtf8(), JsonObject.class));
            case "GET bicycles/byImageHash": return byImageHash(me(r), s.get(2), "true".equals(url.queryParameter("ignoreAll")));
            case "POST bicycles/reserve": return reserve(me(r), Integer.parseInt(s.get(2)));
            case "POST bicycles/alarm": return alarm(me(r), Integer.parseInt(s.get(2)), dq(url, "lon"), dq(url, "lat"));
            case "GET bicycles/pwd": return newRidePwd(me(r), Integer.parseInt(s.get(2)), s.get(3), dq(url, "longitude"), dq(url, "latitude"));
            case "GET cyclings/pwd": return ridePwd(me(r), s.get(2), Long.parseLong(s.get(3)), dqOrNull(url, "longitude"), dqOrNull(url, "latitude"));
            case "POST cyclings/unlock": return lockCommand(me(r), Long.parseLong(s.get(2)), true);
            case "POST cyclings/lock": return lockCommand(me(r), Long.parseLong(s.get(2)), false);
            case "POST cyclings/occupied":
            case "POST cyclings/unoccupied":
            case "POST cyclings/park":
            case "POST cyclings/unpark":
            case "POST cyclings/release": return rideStep(me(r), s.get(1), Long.parseLong(s.get(2)), url);
            case "GET cyclings/current": {
                Ride x = openRide(me(r));
                return x == null ? null : rideJson(x);
            }
            case "GET cyclings/mine": return myRides(me(r), url);
            case "POST reservations/cancel": return cancelReservation(me(r), Integer.parseInt(s.get(2)));
            case "GET reservations/history": return myReservations(me(r), url);
            case "GET recharges/mine": return myRecharges(me(r), url);
            case "GET withdraws/mine": return myWithdraws(me(r), url);
            case "POST withdraws/withdraw": return withdraw(me(r), new BigDecimal(s.get(2)), iq(url, "type", 0));
            case "POST wxa/recharge": return recharge(me(r), "wx", 0, s.get(2), r.getHeader("appID"));
            case "POST wxa/pointrecharge": return recharge(me(r), "wx", 1, s.get(2), r.getHeader("appID"));
            case "POST aliPay/recharge": return recharge(me(r), "ali", 0, s.get(2), null);
            case "POST aliPay/pointrecharge": return recharge(me(r), "ali", 1, s.get(2), null);
            case "POST wxa/pay": return payRide(me(r), "wx", Long.parseLong(s.get(2)), r.getHeader("appID"));
            case "POST aliPay/pay": return payRide(me(r), "ali", Long.parseLong(s.get(2)), null);
            default:
                if (r.getMethod().equals("GET")) {
                    String path = String.join("/", s);
                    if (images.containsKey(path)) {
                        return new MockResponse().setHeader("Content-Type", contentType(path))
                                .setBody(new Buffer().write(images.get(path)));
                    }
                    if (path.equals(config.mallLink)) {
                        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                                .setBody("<html><body><h1>积分商城</h1><p>骑行币可兑换骑行券与周边礼品。</p></body></html>");
                    }
                }
                throw fail(404, 404, "接口不存在");
        }
    }

    private MockResponse respond(int http, Object body) {
        if (body instanceof MockResponse) {
            return (MockResponse) body;
        }
        MockResponse m = new MockResponse().setResponseCode(http);
        if (body == null) {
            return m.setBody("");
        }
        if (body instanceof String) {
            return m.setHeader("Content-Type", "text/plain; charset=utf-8").setBody((String) body);
        }
        return m.setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson((JsonElement) body));
    }

    // ---- users and sign-in

    private User me(RecordedRequest r) {
        String auth = r.getHeader("Authorization");
        Integer id = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        User u = id == null ? null : userById(id);
        if (u == null) {
            throw fail(403, 403, "登录已失效，请重新登录");
        }
        return u;
    }

    private JsonElement login(String grantType, Map<String, String> f) {
        if (!"password".equals(grantType)) {
            throw oauthFail(400, "unsupported_grant_type", "不支持的授权类型");
        }
        if (!config.clientId.equals(f.get("client_id")) || !config.clientSecret.equals(f.get("client_secret"))) {
            throw oauthFail(400, "invalid_client", "客户端认证失败");
        }
        User u;
        if ("sms".equals(f.get("auth_type"))) {
            String mobile = f.get("mobile");
            if (mobile == null || !useCode(mobile, f.get("vcode"))) {
                throw oauthFail(400, "invalid_grant", "验证码错误或已过期");
            }
            u = userByMobile(mobile);
            if (u == null && phonePendingUser != null && System.currentTimeMillis() < phonePendingUntil) {
                // the password account that was just told to add a phone gets this one
                u = userById(phonePendingUser);
                u.mobile = mobile;
            }
            if (u == null) {  // first sign-in of this number: a new account
                u = new User();
                u.id = (int) nextId++;
                u.username = mobile;
                u.mobile = mobile;
                u.portrait = "portraits/default.png";
                u.adEnabled = true;
                users.add(u);
            }
            phonePendingUser = null;
        } else if ("password".equals(f.get("auth_type"))) {
            String name = f.get("username");
            u = null;
            for (User x : users) {
                if (name != null && (name.equals(x.username) || name.equals(x.mobile))) {
                    u = x;
                }
            }
            if (u == null || u.password == null || !u.password.equals(f.get("password"))) {
                throw oauthFail(400, "invalid_grant", "用户名或密码错误");
            }
            if (u.mobile == null) {
                phonePendingUser = u.id;
                phonePendingUntil = System.currentTimeMillis() + 10 * 60_000L;
                throw oauthFail(401, "phone_required", "请先绑定手机号");
            }
        } else {
            throw oauthFail(400, "invalid_request", "不支持的登录方式");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 30 * 24 * 3600);
        o.addProperty("scope", "all");
        o.addProperty("id", String.valueOf(u.id));
        return o;
    }

    private JsonElement sendSms(String mobile, boolean check) {
        if (!mobile.matches("1\\d{10}")) {
            throw fail(400, 400, "手机号格式不正确");
        }
        if (check && userByMobile(mobile) == null) {
            throw fail(400, 400, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + config.smsMinutes * 60_000L)});
        // No message leaves this process: the six-digit code is only printed to standard output
        // and kept in smsCodes, where smsCode(mobile) hands it to a test. A real SMS gateway
        // delivers it to the phone instead.
        System.out.println("[SMS stand-in] to " + mobile + ": 验证码 " + code + "，" + config.smsMinutes + "分钟内有效");
        return new JsonPrimitive(true);
    }

    /** Checks and uses up the code last sent to this mobile. */
    private boolean useCode(String mobile, String code) {
        String[] sms = smsCodes.get(mobile);
        if (sms == null || code == null || !sms[0].equals(code) || System.currentTimeMillis() > Long.parseLong(sms[1])) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private JsonElement isValid(User u) {
        requirePhone(u);
        requireNoOpenRide(u);
        return new JsonPrimitive(true);
    }

    private JsonElement userInfo(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("portrait", u.portrait == null ? null : url() + u.portrait);
        o.addProperty("mobile", u.mobile != null ? u.mobile : "未绑定");
        o.addProperty("balance", u.balance);
        o.addProperty("point", u.point);
        o.addProperty("withdrawals", u.withdrawals);
        o.addProperty("fillLight", u.fillLight);
        o.addProperty("adEnabled", u.adEnabled);
        return o;
    }

    private JsonElement wechatUser(User u) {
        if (u.wechat != null) {
            JsonObject o = u.wechat.deepCopy();
            if (o.has("avatarUrl") && !o.get("avatarUrl").getAsString().startsWith("http")) {
                o.addProperty("avatarUrl", url() + o.get("avatarUrl").getAsString());
            }
            return o;
        }
        JsonObject o = new JsonObject();
        o.addProperty("nickName", "未绑定");
        return o;
    }

    private JsonElement toggle(User u, int type, int on) {
        if (on != 0 && on != 1) {
            throw fail(400, 400, "开关值无效");
        }
        if (type == 0) {
            u.fillLight = on == 1;
        } else if (type == 1) {
            u.adEnabled = on == 1;
        } else {
            throw fail(400, 400, "开关类型无效");
        }
        return new JsonPrimitive(true);
    }

    private JsonElement changePass(User u, String vcode, String newPassword) {
        requirePhone(u);
        if (newPassword.length() < 6) {
            throw fail(400, 400, "新密码至少6位");
        }
        if (!useCode(u.mobile, vcode)) {
            throw fail(400, 400, "验证码错误或已过期");
        }
        u.password = newPassword;
        return new JsonPrimitive(true);
    }

    private JsonElement bindMobile(User u, String mobile, String code) {
        User other = userByMobile(mobile);
        if (other != null && other != u) {
            throw fail(400, 400, "该手机号已被其他账号绑定");
        }
        if (!useCode(mobile, code)) {
            throw fail(400, 400, "验证码错误或已过期");
        }
        u.mobile = mobile;
        return new JsonPrimitive(true);
    }

    private JsonElement bindWechat(User u, String code, String appId) {
        if (!config.wechatAppId.equals(appId)) {
            throw fail(400, 400, "appID无效");
        }
        if (u.wechat != null) {
            throw fail(400, 400, "已绑定微信");
        }
        // WeChat is never asked to check the login code. The open id is the hex SHA-256 of that
        // code, so binding with the same code always gives the same id and nickname suffix. Any
        // code is accepted once the appID matches, where WeChat would refuse a code it did not
        // issue.
        String openId = hex(sha256(code.getBytes(StandardCharsets.UTF_8)));
        JsonObject w = new JsonObject();
        w.addProperty("userID", u.id);
        w.addProperty("userType", 1);
        w.addProperty("nickName", "微信用户" + openId.substring(0, 4));
        w.addProperty("country", "中国");
        w.addProperty("countryCode", "86");
        w.addProperty("language", "zh_CN");
        w.addProperty("isInvited", false);
        w.addProperty("phoneNumber", u.mobile == null ? null : "+86 " + u.mobile);
        w.addProperty("purePhoneNumber", u.mobile);
        w.addProperty("createTime", now());
        w.addProperty("lastModified", now());
        u.wechat = w;
        return new JsonPrimitive(true);
    }

    private JsonElement certify(User u, Map<String, String> f) {
        String name = f.get("name"), number = f.get("number");
        int type = Integer.parseInt(f.get("type"));
        if (name == null || name.trim().isEmpty() || number == null || number.trim().isEmpty()) {
            throw fail(400, 400, "请填写姓名和证件号码");
        }
        if (type < 1 || type > 3) {
            throw fail(400, 400, "证件类型无效");
        }
        if (type == 1 && !number.trim().matches("\\d{17}[\\dXx]")) {
            throw fail(400, 400, "身份证号码格式不正确");
        }
        JsonObject c = new JsonObject();
        c.addProperty("name", name.trim());
        c.addProperty("type", type);
        c.addProperty("number", number.trim());
        c.addProperty("time", now());
        u.certification = c;
        return new JsonPrimitive(true);
    }

    private JsonElement report(User u, JsonObject body) {
        String serialNo = str(body, "serialNo"), description = str(body, "description"), img = str(body, "img");
        if (serialNo == null || bikeBySerial(serialNo) == null) {
            throw fail(404, 404, "车辆编号不存在");
        }
        if (description == null || description.trim().isEmpty()) {
            throw fail(400, 400, "请选择故障类型");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("userId", u.id);
        o.addProperty("serialNo", serialNo);
        o.addProperty("description", description);
        JsonArray pictures = new JsonArray();
        for (String p : img == null ? new String[0] : img.split(";")) {
            if (!p.isEmpty()) {
                pictures.add(p);
            }
        }
        o.add("img", pictures);
        o.addProperty("createTime", now());
        o.addProperty("status", 0);
        reports.add(o);
        return o;
    }

    // ---- map: bikes and areas

    private JsonElement bicyclesWithin(HttpUrl url, double lon, double lat, int scope) {
        List<Bike> hits = new ArrayList<>();
        for (Bike b : bikes) {
            if (distance(lon, lat, b.location[0], b.location[1]) <= scope) {
                hits.add(b);
            }
        }
        hits.sort(Comparator.comparingDouble(b -> distance(lon, lat, b.location[0], b.location[1])));
        List<JsonElement> rows = new ArrayList<>();
        for (Bike b : hits) {
            rows.add(bikeJson(b));
        }
        return page(rows, url, Math.max(1, rows.size()));
    }

    private JsonElement closestAreas(double lon, double lat, int scope) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : areas) {
            double[] c = point(e.getAsJsonObject().get("center"));
            if (distance(lon, lat, c[0], c[1]) <= scope) {
                hits.add(e.getAsJsonObject());
            }
        }
        hits.sort(Comparator.comparingDouble(a -> {
            double[] c = point(a.get("center"));
            return distance(lon, lat, c[0], c[1]);
        }));
        JsonArray out = new JsonArray();
        hits.forEach(out::add);
        return out;
    }

    private JsonElement byImageHash(User u, String hash, boolean ignoreAll) {
        Bike b = null;
        for (Bike x : bikes) {
            if (hash.equals(x.imgHash)) {
                b = x;
            }
        }
        if (b == null) {
            throw fail(404, 404, "无效二维码，请您更换车辆重试");
        }
        if (!ignoreAll) {
            String busy = busy(b, u);
            if (busy != null) {
                throw fail(400, 400, busy);
            }
        }
        return bikeJson(b);
    }

    private JsonElement alarm(User u, int bikeId, double lon, double lat) {
        Bike b = bikeById(bikeId);
        if (distance(lon, lat, b.location[0], b.location[1]) > config.alarmRange) {
            throw fail(400, 400, "距离车辆太远，请靠近后再试");
        }
        if (b.status != 1) {
            throw fail(400, 400, "车辆离线，无法响铃");
        }
        return new JsonPrimitive(true);
    }

    /** Why this user can't take this bike now, or null. */
    private String busy(Bike b, User u) {
        switch (b.usageStatus) {
            case 1:
            case 2:
                return "车辆使用中，请更换车辆";
            case 3:
                Reservation v = activeReservation(b);
                return v != null && v.userId == u.id ? null : "车辆已被预约，请更换车辆";
            case 4:
            case 5:
                return "车辆维修中，请更换车辆";
            default:
                return null;
        }
    }

    // ---- reservations

    private JsonElement reserve(User u, int bikeId) {
        requireNoOpenRide(u);
        for (Reservation v : reservations) {
            if (v.userId == u.id && v.status == 0) {
                throw fail(400, 400, "您已有一辆预约中的车辆");
            }
        }
        Bike b = bikeById(bikeId);
        if (b.usageStatus != 0) {
            throw fail(400, 400, busy(b, u) != null ? busy(b, u) : "车辆不可预约");
        }
        if (b.power <= 20) {
            throw fail(400, 400, "该车电量不足，无法预约");
        }
        Reservation v = new Reservation();
        v.id = (int) nextId++;
        v.userId = u.id;
        v.bicycleId = b.id;
        v.serialNo = b.serialNo;
        v.startTime = now();
        v.status = 0;
        reservations.add(v);
        b.usageStatus = 3;
        return gson.toJsonTree(v);
    }

    private JsonElement cancelReservation(User u, int id) {
        for (Reservation v : reservations) {
            if (v.id == id && v.userId == u.id) {
                if (v.status != 0) {
                    throw fail(400, 400, "预约已结束");
                }
                endReservation(v, -2, now());
                return new JsonPrimitive(true);
            }
        }
        throw fail(404, 404, "预约不存在");
    }

    private void endReservation(Reservation v, int status, String endTime) {
        v.status = status;
        v.endTime = endTime;
        Bike b = bikeById(v.bicycleId);
        if (b.usageStatus == 3 && status != 1) {
            b.usageStatus = 0;
        }
    }

    private void expireReservations() {
        long limit = config.reservationMinutes * 60_000L;
        for (Reservation v : reservations) {
            if (v.status == 0 && System.currentTimeMillis() >= ms(v.startTime) + limit) {
                endReservation(v, -1, time(ms(v.startTime) + limit));
            }
        }
    }

    private Reservation activeReservation(Bike b) {
        for (Reservation v : reservations) {
            if (v.bicycleId == b.id && v.status == 0) {
                return v;
            }
        }
        return null;
    }

    private JsonElement myReservations(User u, HttpUrl url) {
        List<JsonElement> rows = new ArrayList<>();
        for (int i = reservations.size() - 1; i >= 0; i--) {
            if (reservations.get(i).userId == u.id) {
                rows.add(gson.toJsonTree(reservations.get(i)));
            }
        }
        return page(rows, url, 10);
    }

    // ---- rides

    /** Lock data for a new ride on this bike: a DRAFT ride, its bike and the lock password. */
    private JsonElement newRidePwd(User u, int type, String serialNo, double lon, double lat) {
        if (type != 0) {
            throw fail(400, 400, "不支持的开锁类型");
        }
        requirePhone(u);
        requireNoOpenRide(u);
        if (u.balance < config.minBalance) {
            throw fail(400, 20003, "余额不足，请先充值");
        }
        Bike b = bikeBySerial(serialNo);
        if (b == null) {
            throw fail(404, 404, "车辆不存在");
        }
        String busy = busy(b, u);
        if (busy != null) {
            throw fail(400, 400, busy);
        }
        if (b.power <= 20) {
            throw fail(400, 400, "该车电量不足，请换一台车重试");
        }
        for (Ride old : rides) {
            if (old.userID == u.id && old.status == DRAFT) {
                old.status = DEPRECATED;
            }
        }
        Ride x = new Ride();
        x.id = nextId++;
        x.recordNo = "R" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + x.id;
        x.userID = (long) u.id;
        x.bicycleID = (long) b.id;
        x.subject = "骑行-" + b.serialNo;
        x.startTime = now();
        x.startLocation = new double[]{lon, lat};
        x.status = DRAFT;
        x.notInScope = 0;
        x.payStatus = 0;
        x.payTimes = 0;
        rides.add(x);
        return vo(x, 0, "success", true);
    }

    /** Lock data for PARKING, UNPARKING or RELEASE of a ride; RELEASE outside every area answers code 20005. */
    private JsonElement ridePwd(User u, String command, long id, Double lon, Double lat) {
        Ride x = ride(u, id);
        switch (command) {
            case "PARKING":
                need(x, RIDING);
                x.pendingLocation = lon == null || lat == null ? null : new double[]{lon, lat};
                break;
            case "UNPARKING":
                need(x, PARKING);
                break;
            case "RELEASE":
                need(x, RIDING, PARKING);
                if (lon == null || lat == null || !inAnyArea(lon, lat)) {
                    return vo(x, 20005, "当前位置不在停车站点内，请将车辆停放到站点内再还车", false);
                }
                x.pendingLocation = new double[]{lon, lat};
                break;
            default:
                throw fail(400, 400, "不支持的指令");
        }
        return vo(x, 0, "success", true);
    }

    /** The remote unlock or lock command: the lock answers on the user's socket a moment later. */
    private JsonElement lockCommand(User u, long id, boolean unlock) {
        Ride x = ride(u, id);
        if (unlock) {
            need(x, DRAFT, PARKING);
        } else {
            need(x, RIDING, PARKING);
        }
        int status = bikeById(x.bicycleID.intValue()).status == 1 ? (unlock ? 1 : 2) : 0;
        String message = "{\"type\":\"status\",\"data\":" + status + "}";
        // The answer does not come from a lock. After config.lockDelayMillis, the bike's seeded
        // status alone decides what is pushed: 1 for unlock or 2 for lock when that status is 1,
        // else 0. This call leaves the ride's state as it is; the occupied, park and release steps
        // move it.
        lockDevice.schedule(() -> push(u.id, message), config.lockDelayMillis, TimeUnit.MILLISECONDS);
        return rideJson(x);
    }

    /** occupied, unoccupied, park, unpark, release: each is idempotent once its state is reached. */
    private JsonElement rideStep(User u, String step, long id, HttpUrl url) {
        Ride x = ride(u, id);
        Bike b = bikeById(x.bicycleID.intValue());
        switch (step) {
            case "occupied":
                if (x.status != RIDING) {
                    need(x, DRAFT);
                    x.status = RIDING;
                    x.startTime = now();
                    b.usageStatus = 1;
                    for (Reservation v : reservations) {
                        if (v.userId == u.id && v.status == 0) {
                            endReservation(v, v.bicycleId == b.id ? 1 : -3, now());
                        }
                    }
                }
                break;
            case "unoccupied":
                if (x.status != DEPRECATED) {
                    need(x, DRAFT);
                    x.status = DEPRECATED;
                }
                break;
            case "park":
                if (x.status != PARKING) {
                    need(x, RIDING);
                    x.status = PARKING;
                    x.parkTime = now();
                    x.parkLocation = x.pendingLocation;
                    b.usageStatus = 2;
                }
                break;
            case "unpark":
                if (x.status != RIDING) {
                    need(x, PARKING);
                    x.status = RIDING;
                    b.usageStatus = 1;
                }
                break;
            default:  // release
                if (x.status != FINISHED) {
                    need(x, RIDING, PARKING);
                    double lon = dq(url, "longitude"), lat = dq(url, "latitude");
                    finish(u, x, b, lon != 0 || lat != 0 ? new double[]{lon, lat} : x.pendingLocation);
                }
        }
        return rideJson(x);
    }

    /** Ends the ride: amount from duration and unit price, a fine outside every area, paid from the balance if it covers it. */
    private void finish(User u, Ride x, Bike b, double[] at) {
        long end = System.currentTimeMillis();
        x.status = FINISHED;
        x.endTime = time(end);
        x.endLocation = at;
        x.duration = Math.max(0, (end - ms(x.startTime)) / 1000);
        x.distance = at == null || x.startLocation == null ? BigDecimal.ZERO
                : BigDecimal.valueOf(Math.round(distance(x.startLocation[0], x.startLocation[1], at[0], at[1])));
        long units = Math.max(1, (x.duration + config.priceUnitSeconds - 1) / config.priceUnitSeconds);
        x.amount = money(BigDecimal.valueOf(b.unitPrice).multiply(BigDecimal.valueOf(units)));
        boolean outside = at == null || !inAnyArea(at[0], at[1]);
        x.notInScope = outside ? 1 : 0;
        x.fine = money(outside ? BigDecimal.valueOf(guides.get("parkFine").getAsDouble()) : BigDecimal.ZERO);
        x.allAmount = x.amount.add(x.fine);
        x.payedAmount = money(BigDecimal.ZERO);
        x.payedPoint = money(BigDecimal.ZERO);
        x.payedZebraPoint = money(BigDecimal.ZERO);
        BigDecimal balance = BigDecimal.valueOf(u.balance);
        if (balance.compareTo(x.allAmount) >= 0) {
            u.balance = balance.subtract(x.allAmount).doubleValue();
            x.balancePayed = x.allAmount;
            x.payingAmount = money(BigDecimal.ZERO);
            x.payStatus = 1;
            x.payType = 0;
            x.payTime = x.endTime;
            x.payTimes = 1;
        } else {
            x.balancePayed = money(BigDecimal.ZERO);
            x.payingAmount = x.allAmount;
            x.payStatus = 0;
        }
        b.usageStatus = 0;
        if (at != null) {
            b.location = at;
        }
        b.lastModified = x.endTime;
        b.lastCalcDate = x.endTime;
    }

    private void need(Ride x, int... states) {
        for (int s : states) {
            if (x.status == s) {
                return;
            }
        }
        throw fail(400, 20007, "骑行状态已变化，请刷新后重试");
    }

    /** The user's ride in progress (riding or parked), else the latest finished and unpaid one. */
    private Ride openRide(User u) {
        Ride unpaid = null;
        for (Ride x : rides) {
            if (x.userID == u.id) {
                if (x.status == RIDING || x.status == PARKING) {
                    return x;
                }
                if (x.status == FINISHED && x.payStatus != null && x.payStatus == 0) {
                    unpaid = x;
                }
            }
        }
        return unpaid;
    }

    private void requireNoOpenRide(User u) {
        if (openRide(u) != null) {
            throw fail(400, 20002, "您有未结束的骑行或未支付的订单");
        }
    }

    private void requirePhone(User u) {
        if (u.mobile == null) {
            throw fail(400, 20001, "请先绑定手机号");
        }
    }

    private Ride ride(User u, long id) {
        for (Ride x : rides) {
            if (x.id == id && x.userID == u.id) {
                return x;
            }
        }
        throw fail(404, 404, "骑行记录不存在");
    }

    private JsonElement myRides(User u, HttpUrl url) {
        List<JsonElement> rows = new ArrayList<>();
        for (int i = rides.size() - 1; i >= 0; i--) {
            Ride x = rides.get(i);
            if (x.userID == u.id && x.status != DRAFT) {
                rows.add(rideJson(x));
            }
        }
        return page(rows, url, 10);
    }

    private JsonObject vo(Ride x, int code, String message, boolean withPassword) {
        Bike b = bikeById(x.bicycleID.intValue());
        JsonObject o = new JsonObject();
        o.add("bicycle", bikeJson(b));
        o.add("cycling", rideJson(x));
        if (withPassword) {
            o.addProperty("password", String.format("%06d", random.nextInt(1_000_000)) + "|" + b.lockId);
        }
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("bluetoothFirst", true);
        o.addProperty("restricted", false);
        return o;
    }

    // ---- ride WebSocket

    private MockResponse rideSocket(User u) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                opened(u.id, ws);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                closed(u.id, ws);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                closed(u.id, ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                closed(u.id, ws);
            }
        });
    }

    private synchronized void opened(int userId, WebSocket ws) {
        sockets.put(userId, ws);
        String[] pending = pendingPush.remove(userId);
        // a lock answer that raced ahead of this socket's registration (kept 5 s at most)
        if (pending != null && System.currentTimeMillis() - Long.parseLong(pending[1]) < 5000) {
            ws.send(pending[0]);
        }
    }

    private synchronized void closed(int userId, WebSocket ws) {
        if (sockets.get(userId) == ws) {
            sockets.remove(userId);
        }
    }

    private synchronized void push(int userId, String message) {
        WebSocket ws = sockets.get(userId);
        if (ws == null || !ws.send(message)) {
            pendingPush.put(userId, new String[]{message, String.valueOf(System.currentTimeMillis())});
        }
    }

    // ---- money

    private JsonElement myRecharges(User u, HttpUrl url) {
        List<Recharge> mine = new ArrayList<>();
        for (Recharge x : recharges) {
            if (x.userId == u.id) {
                mine.add(x);
            }
        }
        mine.sort(Comparator.comparing((Recharge x) -> x.payTime).reversed());
        return page(list(gson.toJsonTree(mine).getAsJsonArray()), url, 10);
    }

    private JsonElement myWithdraws(User u, HttpUrl url) {
        List<JsonElement> rows = new ArrayList<>();
        for (int i = withdraws.size() - 1; i >= 0; i--) {
            if (withdraws.get(i).userId == u.id) {
                rows.add(gson.toJsonTree(withdraws.get(i)));
            }
        }
        return page(rows, url, 10);
    }

    private JsonElement withdraw(User u, BigDecimal amount, int type) {
        requirePhone(u);
        if (amount.compareTo(BigDecimal.ONE) < 0) {
            throw fail(400, 400, "每笔提现金额须为1元及1元以上");
        }
        if (amount.compareTo(BigDecimal.valueOf(u.balance)) > 0) {
            throw fail(400, 400, "账户余额不足");
        }
        u.balance = BigDecimal.valueOf(u.balance).subtract(amount).doubleValue();
        u.withdrawals = BigDecimal.valueOf(u.withdrawals).add(amount).doubleValue();
        Withdraw w = new Withdraw();
        w.userId = u.id;
        w.type = type;
        w.amount = amount.doubleValue();
        w.status = 0;
        w.createTime = now();
        withdraws.add(w);
        return gson.toJsonTree(w);
    }

    private JsonElement discounts(int type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : discounts) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                d.addProperty("isSelect", false);
                out.add(d);
            }
        }
        return out;
    }

    /** A recharge order for the discount of this kind (0 balance, 1 ride coins) whose amount is asked for. */
    private Object recharge(User u, String channel, int kind, String amountText, String appId) {
        BigDecimal amount = new BigDecimal(amountText);
        for (JsonElement e : discounts) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("type").getAsInt() == kind && d.get("amount").getAsBigDecimal().compareTo(amount) == 0) {
                JsonObject order = order(u, kind == 0 ? "余额充值" : "骑行币充值", channel, d.get("discountAmount").getAsBigDecimal());
                order.addProperty("credit", amount);
                order.addProperty("creditType", kind);
                return channel.equals("wx") ? weiXinPay(order, appId) : aliPayOrder(order);
            }
        }
        throw fail(400, 400, "充值金额无效");
    }

    /** A pay order for an unpaid finished ride; it stays unpaid until the payment is confirmed. */
    private Object payRide(User u, String channel, long id, String appId) {
        Ride x = ride(u, id);
        if (x.status != FINISHED || x.payStatus == null || x.payStatus != 0) {
            throw fail(400, 20007, "订单状态已变化，请刷新后重试");
        }
        JsonObject order = order(u, "骑行订单支付-" + x.recordNo, channel, x.payingAmount);
        order.addProperty("cyclingId", x.id);
        x.payTimes = x.payTimes == null ? 1 : x.payTimes + 1;
        return channel.equals("wx") ? weiXinPay(order, appId) : aliPayOrder(order);
    }

    private JsonObject order(User u, String subject, String channel, BigDecimal price) {
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", "P" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (nextId++));
        o.addProperty("userId", u.id);
        o.addProperty("subject", subject);
        o.addProperty("channel", channel);
        o.addProperty("price", money(price));
        o.addProperty("createTime", now());
        o.addProperty("status", 0);
        orders.add(o);
        return o;
    }

    /** WeChat app-pay fields, signed like WeChat's HMAC-SHA256 sign type with the server key. */
    private JsonElement weiXinPay(JsonObject order, String appId) {
        if (!config.wechatAppId.equals(appId)) {
            throw fail(400, 400, "appID无效");
        }
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        Map<String, String> p = new TreeMap<>();
        p.put("appid", appId);
        p.put("noncestr", hex(nonce));
        p.put("package", "Sign=WXPay");
        p.put("partnerid", config.wechatPartnerId);
        p.put("prepayid", "wx" + order.get("orderNo").getAsString());
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String sign = hmac(join(p, false) + "&key=" + config.signKey).toUpperCase();
        JsonObject o = new JsonObject();
        o.addProperty("appId", appId);
        o.addProperty("partnerId", p.get("partnerid"));
        o.addProperty("prepayId", p.get("prepayid"));
        o.addProperty("nonceStr", p.get("noncestr"));
        o.addProperty("timeStamp", p.get("timestamp"));
        o.addProperty("packageValue", p.get("package"));
        o.addProperty("sign", sign);
        return o;
    }

    /** Alipay app-pay order string: sorted, URL-encoded parameters and an HMAC-SHA256 sign of them. */
    private String aliPayOrder(JsonObject order) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", order.get("orderNo").getAsString());
        biz.addProperty("total_amount", order.get("price").getAsBigDecimal().toPlainString());
        biz.addProperty("subject", order.get("subject").getAsString());
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", config.alipayAppId);
        p.put("biz_content", gson.toJson(biz));
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "HMAC-SHA256");
        p.put("timestamp", now());
        p.put("version", "1.0");
        return join(p, true) + "&sign=" + hmac(join(p, false));
    }

    // ---- uploads and small lists

    /** Stores the multipart field "file" and answers the picture's URL on this server. */
    private String upload(String userId, RecordedRequest r) {
        if (userId == null || !userId.matches("\\d+") || userById(Integer.parseInt(userId)) == null) {
            throw fail(400, 400, "userId无效");
        }
        String type = r.getHeader("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = r.getBody().readByteArray();
        int at = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (at >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                String name = headers.contains("filename=\"") ? headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : "";
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "") : ".jpg";
                String path = "uploads/" + userId + "/" + (nextId++) + ext;
                byte[] data = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                images.put(path, data);
                return url() + path;
            }
            at = next + 2;
        }
        throw fail(400, 400, "缺少图片文件");
    }

    private JsonElement announcement(int type) {
        for (JsonElement e : announcements) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                return e;
            }
        }
        return new JsonObject();
    }

    private JsonElement advertisements() {
        JsonArray out = new JsonArray();
        for (JsonElement e : ads) {
            if (e.getAsJsonObject().get("status").getAsInt() == 1) {
                out.add(e);
            }
        }
        return out;
    }

    /** A BasePageBean: the rows of page pageNo (from 1) of size pageSize, and {pageNo, pageSize, total}. */
    private JsonElement page(List<JsonElement> rows, HttpUrl url, int defaultSize) {
        int size = iq(url, "pageSize", defaultSize), no = iq(url, "pageNo", 1);
        if (size < 1 || no < 1) {
            throw fail(400, 400, "分页参数错误");
        }
        JsonArray data = new JsonArray();
        for (long i = (long) (no - 1) * size; i < Math.min(rows.size(), (long) no * size); i++) {
            data.add(rows.get((int) i));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("pageNo", no);
        paging.addProperty("pageSize", size);
        paging.addProperty("total", rows.size());
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("paging", paging);
        return o;
    }

    // ---- look-ups and JSON

    private User userById(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private User userByMobile(String mobile) {
        for (User u : users) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private Bike bikeById(int id) {
        for (Bike b : bikes) {
            if (b.id == id) {
                return b;
            }
        }
        throw fail(404, 404, "车辆不存在");
    }

    private Bike bikeBySerial(String serialNo) {
        for (Bike b : bikes) {
            if (b.serialNo.equals(serialNo)) {
                return b;
            }
        }
        return null;
    }

    private JsonObject bikeJson(Bike b) {
        JsonObject o = gson.toJsonTree(b).getAsJsonObject();
        o.remove("lockId");
        return o;
    }

    private JsonObject rideJson(Ride x) {
        JsonObject o = gson.toJsonTree(x).getAsJsonObject();
        o.add("bicycle", bikeJson(bikeById(x.bicycleID.intValue())));
        return o;
    }

    private static List<JsonElement> list(JsonArray a) {
        List<JsonElement> rows = new ArrayList<>();
        a.forEach(rows::add);
        return rows;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static Map<String, String> form(RecordedRequest r) {
        Map<String, String> f = new HashMap<>();
        for (String pair : r.getBody().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private static double dq(HttpUrl url, String name) {
        return Double.parseDouble(url.queryParameter(name));
    }

    private static Double dqOrNull(HttpUrl url, String name) {
        String v = url.queryParameter(name);
        return v == null ? null : Double.valueOf(v);
    }

    private static int iq(HttpUrl url, String name, Integer fallback) {
        String v = url.queryParameter(name);
        return v == null ? fallback : Integer.parseInt(v);
    }

    // ---- geometry

    /** Haversine distance in metres between two [lon, lat] points. */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private boolean inAnyArea(double lon, double lat) {
        for (JsonElement e : areas) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("shapeType").getAsInt() == 0) {
                double[] c = point(a.get("center"));
                if (distance(lon, lat, c[0], c[1]) <= a.get("radius").getAsDouble()) {
                    return true;
                }
            } else if (a.get("shapeType").getAsInt() == 1) {
                JsonArray ring = a.getAsJsonArray("area");
                boolean inside = false;
                for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                    double[] p = point(ring.get(i)), q = point(ring.get(j));
                    if ((p[1] > lat) != (q[1] > lat) && lon < (q[0] - p[0]) * (lat - p[1]) / (q[1] - p[1]) + p[0]) {
                        inside = !inside;
                    }
                }
                if (inside) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double[] point(JsonElement e) {
        JsonArray a = e.getAsJsonArray();
        return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
    }

    // ---- small helpers

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(TIME);
    }

    private static long ms(String time) {
        return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    private static String join(Map<String, String> p, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue());
        }
        return sb.toString();
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(config.signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif" : p.endsWith(".webp") ? "image/webp"
                : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    // ---- errors

    /** An error answer: its HTTP status and JSON body. */
    private static final class Fail extends RuntimeException {
        final int http;
        final JsonObject body;

        Fail(int http, JsonObject body) {
            super(null, null, false, false);
            this.http = http;
            this.body = body;
        }
    }

    private static JsonObject error(int status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static Fail fail(int http, int code, String message) {
        return new Fail(http, error(http, code, message));
    }

    /** An OAuth error: a LoginErrorBean (error, error_description) that also reads as a BaseErrorBean. */
    private static Fail oauthFail(int http, String error, String description) {
        JsonObject o = error(http, http, description);
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new Fail(http, o);
    }

    // ---- state records (field names are the JSON names the app reads)

    private static final class Seed {
        Config config;
        List<User> users;
        List<Bike> bicycles;
        JsonArray areas, rechargeDiscounts, customerServices, announcements, advertisements;
        JsonObject guides;
        List<Ride> cyclings;
        List<Recharge> recharges;
        List<Withdraw> withdraws;
        Map<String, String> images;
    }

    private static final class Config {
        String clientId, clientSecret, wechatAppId, wechatPartnerId, alipayAppId, signKey, mallLink;
        double minBalance;
        int priceUnitSeconds, reservationMinutes, smsMinutes, alarmRange, lockDelayMillis;
    }

    private static final class User {
        int id;
        String username, password, mobile, token, portrait;
        double balance, point, withdrawals;
        boolean fillLight, adEnabled;
        JsonObject wechat, certification;
    }

    /** A Bicycle, plus the lock id that the ride password carries. */
    private static final class Bike {
        String serialNo, name, module, qrCode, imgHash, createTime, lastModified, activationTime, lastCalcDate, lockId;
        int power, id, type, priceMode, pricingRuleID, status, deviceStatus, usageStatus;
        double[] location;
        double unitPrice;
    }

    /** A Cycling; bicycle is added when it is written out. */
    private static final class Ride {
        long id;
        String recordNo, subject, startTime, parkTime, endTime, payTime, transactionID, remark;
        Long userID, bicycleID, duration, cmdID;
        double[] startLocation, parkLocation, endLocation;
        Integer notInScope, payType, payTimes, payStatus, status;
        BigDecimal distance, amount, allAmount, fine, balancePayed, payedAmount, payingAmount, payedPoint, payedZebraPoint;
        boolean cmdParkLinked;
        transient double[] pendingLocation;
    }

    private static final class Reservation {
        int id, userId, bicycleId, status;
        String serialNo, startTime, endTime;
    }

    private static final class Recharge {
        int userId;
        Integer type;
        double amount, discountAmount;
        String payTime;
    }

    private static final class Withdraw {
        int userId, type, status;
        double amount;
        String createTime, transferTime, paymentTime;
    }
}
