/*
 * Replaces the publisher's backend (manifest JallaRenSDK_SERVER_URL) for local runs and tests: a small HTTP server on
 * 127.0.0.1 that keeps its state in memory. Every reply is HTTP 200 with JSON {status, message, data}; an error is
 * status false with a message. Requests are form bodies (k=v&..., values URL-encoded), always POST; images are GET.
 *
 * sign = MD5 (upper-case hex of UTF-8) of appSecret + k1 + v1 + k2 + v2 ... over the keys listed, in that order, with the
 * decoded values. The client signs a null value as "null" but sends it empty, so an empty value is also tried as "null".
 *   /Interface/getConfig          -                                     data = config
 *   /data/install                 -                                     answered, nothing kept
 *   /Interface/submitFireBaseToken app_id device_id platform token type kept in pushTokens by device_id
 *   /oauth2/login                 app_id bundleId channel deviceid password username   password = MD5U(pw); data.code
 *   /oauth2/DeviceIdLogin         app_id bundleId channel deviceid      guest account of that device; username password isNew code
 *   /oauth2/token                 - (client_secret = appSecret)         one-time code -> data.access_token
 *   /user/me                      - (access_token)                      data: id username createDate(s) email tiktok_id
 *   /user/sendEmail               app_id email type                     type 3 register code, 4 password code (lastEmailCode)
 *   /Interface/getCodeImage       - (uuid)                              data.image = data-URI PNG; code kept by uuid
 *   /oauth2/registerForEmail      app_id bundleId channel deviceid email password   code if is_email, captcha+uuid if is_captcha 1
 *   /user/changePwdForEmail       app_id code email newpwd              code of type 4
 *   /oauth2/register              app_id bundleId channel deviceid password username
 *   /oauth2/changePassWord        app_id channel deviceid newpwd newpwd2 oldpwd username
 *   /oauth2/randomMember          -                                     data: userName passWord (an unused name)
 *   /oauth2/GoogleLogin           app_id bundleId channel deviceid id_token           the token names the person;
 *   /oauth2/FaceBookLogin, /oauth2/NaverLogin  access_token app_id bundleId channel deviceid   new account: plain password,
 *   /oauth2/TiktokLogin           app_id bundleId channel code code_verifier deviceid redirect_uri   known: stored MD5
 *   /personal/bindTikTokId        - (access_token, code)                code becomes the account's tiktok_id
 *   /pay/create_order_new         access_token account app_name app_order_id channel client_id extend extra gateway
 *                                 order_type product_id product_name user_id          data: order_id, order_type = payOrderType
 *   /pay/notifyGoogle             client_id client_package client_version [orderid] originalJson
 *                                 Base64 purchase JSON; its obfuscatedAccountId order is marked paid (idempotent)
 *   /pay/tradeQuery               app_id bundleId deviceid order_id     status = paid; data: num currency pay_type pay_time
 *   /user/getRefundOrderList      access_token app_id bundleId deviceid user_id       data.orderList of refunded orders
 *   /data/create, /data/gameLogin, /data/level  app_id bundleId channel deviceid role_create_time role_id role_level
 *                                 role_name server_id server_name user_id             kept in roleUploads
 *   /Interface/getNotice          app_id deviceid                       data = notices
 *   /user/queryVipService         - (access_token, server_id, role_id)  status = the role is VIP (setVip)
 *   GET /img/<name>.png           files of imageDir (logo, ball, ball2, notice)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class BackendServer {

    public static class Account {
        public String id;
        public String username;
        /** MD5U of the plain password, as the client sends it */
        public String password;
        public String email = "";
        public String tiktokId = "";
        /** seconds */
        public long createDate;
    }

    public static class Order {
        public String orderId;
        public String userId;
        public String productId;
        public String productName;
        /** the price, sent by the client under the key "account" */
        public String price;
        public String currency;
        public String appOrderId;
        public String roleName;
        public String extend;
        public String orderType;
        public boolean paid;
        public boolean refunded;
        /** how many paid orders the user had when this one was paid, this one included */
        public int payNo;
        public String payType = "";
        public String payTime = "";
    }

    private final int port;
    private final String appSecret;
    private HttpServer server;
    private final Random random = new SecureRandom();
    private int nextUserId = 100001;
    private int nextOrderNo = 1;

    /** the data of /Interface/getConfig, sent as it is */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    /** order_type answered by /pay/create_order_new: "google" or "web" */
    public volatile String payOrderType = "google";
    /** currency of new orders */
    public volatile String currency = "USD";
    /** folder of the images served by GET /img/<name> */
    public volatile File imageDir = new File("stubs/backend");

    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** each /Interface/getNotice item: id, img_url, jump_url, sort */
    public final List<Map<String, String>> notices = new CopyOnWriteArrayList<>();
    /** params of each /data/create, /data/gameLogin and /data/level request, plus "path" */
    public final List<Map<String, String>> roleUploads = new CopyOnWriteArrayList<>();
    /** params of the last /Interface/submitFireBaseToken request, by device_id */
    public final Map<String, Map<String, String>> pushTokens = new ConcurrentHashMap<>();

    private final Map<String, String> loginCodes = new HashMap<>();     // code -> account id
    private final Map<String, String> tokens = new HashMap<>();         // access token -> account id
    private final Map<String, String> links = new HashMap<>();          // "google:<token>", "guest:<device>" -> account id
    private final Map<String, String> emailCodes = new HashMap<>();     // "<type>:<email>" -> code
    private final Map<String, String> lastEmailCodes = new HashMap<>(); // email -> last code
    private final Map<String, String> captchas = new HashMap<>();       // uuid -> code
    private String lastCaptcha;
    private final Map<String, Boolean> vip = new HashMap<>();           // "<user>/<server>/<role>"
    private Order lastOrder;

    public BackendServer(int port, String appSecret) {
        this.port = port;
        this.appSecret = appSecret;
        String img = baseUrl() + "/img/";
        config.put("is_email", true);
        config.put("notice", true);
        config.put("is_exit", false);
        config.put("is_web_pay", "0");
        config.put("ratio", "0");
        config.put("is_repayment", true);
        config.put("is_captcha", "0");
        config.put("login_type", "1,3,4,6,7");
        config.put("logo", img + "logo.png");
        config.put("ball", img + "ball.png");
        config.put("ball2", img + "ball2.png");
        addNotice("1", img + "notice.png", "", "1");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[backend] listening on " + baseUrl());
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    // ---- accessors for tests ----

    /** an account made directly; password is the plain text */
    public synchronized Account addAccount(String username, String password, String email) {
        return newAccount(username, md5U(password), email);
    }

    public synchronized Account account(String usernameOrId) {
        for (Account a : accounts) {
            if (a.username.equals(usernameOrId) || a.id.equals(usernameOrId)) return a;
        }
        return null;
    }

    /** the account that an access token was given for */
    public synchronized Account tokenAccount(String token) {
        String id = tokens.get(token);
        return id == null ? null : account(id);
    }

    public synchronized String lastEmailCode(String email) {
        return lastEmailCodes.get(email);
    }

    public synchronized String lastCaptchaCode() {
        return lastCaptcha;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized Order lastOrder() {
        return lastOrder;
    }

    /** marks an order paid, as the web pay page would */
    public synchronized void setPaid(String orderId) {
        pay(orders.get(orderId), "web");
    }

    /** a paid-then-refunded Google order of the user, listed by /user/getRefundOrderList until repaid */
    public synchronized Order addRefundedOrder(String userId, String productId, String productName, String price) {
        Order o = newOrder(userId, productId, productName, price, "google");
        o.refunded = true;
        return o;
    }

    public void addNotice(String id, String imgUrl, String jumpUrl, String sort) {
        Map<String, String> n = new HashMap<>();
        n.put("id", id);
        n.put("img_url", imgUrl);
        n.put("jump_url", jumpUrl);
        n.put("sort", sort);
        notices.add(n);
    }

    public synchronized void setVip(String userId, String serverId, String roleId, boolean isVip) {
        vip.put(userId + "/" + serverId + "/" + roleId, isVip);
    }

    public synchronized boolean isVip(String userId, String serverId, String roleId) {
        return Boolean.TRUE.equals(vip.get(userId + "/" + serverId + "/" + roleId));
    }

    public synchronized String tiktokId(String userId) {
        Account a = account(userId);
        return a == null ? null : a.tiktokId;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                File f = new File(imageDir, path.startsWith("/img/") ? path.substring(5) : "");
                if (path.matches("/img/[A-Za-z0-9_]+\\.png") && f.isFile()) {
                    send(ex, "image/png", Files.readAllBytes(f.toPath()));
                } else {
                    ex.sendResponseHeaders(404, -1);
                }
                return;
            }
            Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply;
            synchronized (this) {
                reply = answer(path, p);
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                send(ex, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private String answer(String path, Map<String, String> p) {
        try {
            switch (path) {
                case "/Interface/getConfig":
                    return ok(new JSONObject(config));
                case "/data/install":
                    return ok(null);
                case "/Interface/submitFireBaseToken":
                    if (!signed(p, "app_id", "device_id", "platform", "token", "type")) return fail("sign error");
                    pushTokens.put(p.getOrDefault("device_id", ""), p);
                    return ok(null);
                case "/oauth2/login": {
                    if (!signed(p, "app_id", "bundleId", "channel", "deviceid", "password", "username")) return fail("sign error");
                    Account a = account(p.getOrDefault("username", ""));
                    if (a == null) return fail("account does not exist");
                    if (!a.password.equals(p.get("password"))) return fail("wrong password");
                    return ok(obj("code", newLoginCode(a)));
                }
                case "/oauth2/DeviceIdLogin":
                    if (!signed(p, "app_id", "bundleId", "channel", "deviceid")) return fail("sign error");
                    return linked("guest", p.get("deviceid"), "gu", true);
                case "/oauth2/token": {
                    if (!"authorization_code".equals(p.get("grant_type")) || !appSecret.equals(p.get("client_secret"))) {
                        return fail("invalid client");
                    }
                    String id = loginCodes.remove(p.getOrDefault("code", ""));
                    if (id == null) return fail("invalid code");
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, id);
                    return ok(obj("access_token", token));
                }
                case "/user/me": {
                    Account a = byToken(p);
                    if (a == null) return fail("invalid access_token");
                    return ok(obj("id", a.id, "username", a.username, "createDate", a.createDate,
                            "email", a.email, "tiktok_id", a.tiktokId));
                }
                case "/user/sendEmail": {
                    if (!signed(p, "app_id", "email", "type")) return fail("sign error");
                    String email = p.getOrDefault("email", ""), type = p.getOrDefault("type", "");
                    if (email.isEmpty()) return fail("email is empty");
                    if (type.equals("3")) {
                        if (account(email) != null || byEmail(email) != null) return fail("email already registered");
                    } else if (type.equals("4")) {
                        if (byEmail(email) == null) return fail("email not registered");
                    } else {
                        return fail("unknown type");
                    }
                    String code = digits(6);
                    emailCodes.put(type + ":" + email, code);
                    lastEmailCodes.put(email, code);
                    System.out.println("[backend] email code (type " + type + ") for " + email + ": " + code);
                    return ok(null);
                }
                case "/Interface/getCodeImage": {
                    String uuid = p.getOrDefault("uuid", "");
                    if (uuid.isEmpty()) return fail("uuid is empty");
                    String code = digits(4);
                    captchas.put(uuid, code);
                    lastCaptcha = code;
                    System.out.println("[backend] captcha for " + uuid + ": " + code);
                    return ok(obj("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(captchaPng(code))));
                }
                case "/oauth2/registerForEmail": {
                    if (!signed(p, "app_id", "bundleId", "channel", "deviceid", "email", "password")) return fail("sign error");
                    String email = p.getOrDefault("email", "");
                    boolean byEmail = isTrue("is_email");
                    if ("1".equals(String.valueOf(config.get("is_captcha")))) {
                        String expected = captchas.remove(p.getOrDefault("uuid", ""));
                        if (expected == null) return fail("captcha expired, refresh it");
                        if (!expected.equalsIgnoreCase(p.getOrDefault("captcha", ""))) return fail("wrong captcha");
                    }
                    if (byEmail && !p.getOrDefault("code", "").equals(emailCodes.get("3:" + email))) {
                        return fail("wrong email code");
                    }
                    if (email.isEmpty()) return fail("account is empty");
                    if (account(email) != null || (byEmail && byEmail(email) != null)) return fail("account already exists");
                    emailCodes.remove("3:" + email);
                    newAccount(email, p.get("password"), byEmail ? email : "");
                    return ok(null);
                }
                case "/user/changePwdForEmail": {
                    if (!signed(p, "app_id", "code", "email", "newpwd")) return fail("sign error");
                    String email = p.getOrDefault("email", "");
                    String expected = emailCodes.get("4:" + email);
                    if (expected == null || !expected.equals(p.get("code"))) return fail("wrong email code");
                    Account a = byEmail(email);
                    if (a == null) return fail("email not registered");
                    a.password = p.get("newpwd");
                    emailCodes.remove("4:" + email);
                    return ok(null);
                }
                case "/oauth2/register": {
                    if (!signed(p, "app_id", "bundleId", "channel", "deviceid", "password", "username")) return fail("sign error");
                    String username = p.getOrDefault("username", "");
                    if (username.isEmpty()) return fail("account is empty");
                    if (account(username) != null) return fail("account already exists");
                    newAccount(username, p.get("password"), "");
                    return ok(null);
                }
                case "/oauth2/changePassWord": {
                    if (!signed(p, "app_id", "channel", "deviceid", "newpwd", "newpwd2", "oldpwd", "username")) return fail("sign error");
                    Account a = account(p.getOrDefault("username", ""));
                    if (a == null) return fail("account does not exist");
                    if (!a.password.equals(p.get("oldpwd"))) return fail("wrong password");
                    if (!p.getOrDefault("newpwd", "").equals(p.get("newpwd2"))) return fail("the new passwords differ");
                    a.password = p.get("newpwd");
                    return ok(null);
                }
                case "/oauth2/randomMember":
                    return ok(obj("userName", freeName("jr" + digits(8)), "passWord", password()));
                case "/oauth2/GoogleLogin":
                    if (!signed(p, "app_id", "bundleId", "channel", "deviceid", "id_token")) return fail("sign error");
                    return linked("google", p.get("id_token"), "gg", false);
                case "/oauth2/FaceBookLogin":
                    if (!signed(p, "access_token", "app_id", "bundleId", "channel", "deviceid")) return fail("sign error");
                    return linked("facebook", p.get("access_token"), "fb", false);
                case "/oauth2/NaverLogin":
                    if (!signed(p, "access_token", "app_id", "bundleId", "channel", "deviceid")) return fail("sign error");
                    return linked("naver", p.get("access_token"), "nv", false);
                case "/oauth2/TiktokLogin":
                    if (!signed(p, "app_id", "bundleId", "channel", "code", "code_verifier", "deviceid", "redirect_uri")) {
                        return fail("sign error");
                    }
                    return linked("tiktok", p.get("code"), "tt", false);
                case "/personal/bindTikTokId": {
                    Account a = byToken(p);
                    if (a == null) return fail("invalid access_token");
                    String code = p.getOrDefault("code", "");
                    if (code.isEmpty()) return fail("no TikTok authorization");
                    Account other = byTiktok(code);
                    if (other != null && other != a) return fail("this TikTok account is bound to another account");
                    if (!a.tiktokId.isEmpty() && !a.tiktokId.equals(code)) return fail("already bound to TikTok");
                    a.tiktokId = code;
                    return ok(null);
                }
                case "/pay/create_order_new": {
                    if (!signed(p, "access_token", "account", "app_name", "app_order_id", "channel", "client_id", "extend",
                            "extra", "gateway", "order_type", "product_id", "product_name", "user_id")) return fail("sign error");
                    Account a = byToken(p);
                    if (a == null) return fail("invalid access_token");
                    if (!a.id.equals(p.get("user_id"))) return fail("user does not match the token");
                    Order o = newOrder(a.id, p.get("product_id"), p.get("product_name"), p.get("account"), payOrderType);
                    o.appOrderId = p.get("app_order_id");
                    o.roleName = p.get("role_name");
                    o.extend = p.get("extend");
                    return ok(obj("order_id", o.orderId, "order_type", o.orderType));
                }
                case "/pay/notifyGoogle": {
                    boolean hasId = !p.getOrDefault("orderid", "").isEmpty();
                    if (!(hasId ? signed(p, "client_id", "client_package", "client_version", "orderid", "originalJson")
                            : signed(p, "client_id", "client_package", "client_version", "originalJson"))) return fail("sign error");
                    String json;
                    try {
                        json = new String(Base64.getMimeDecoder().decode(p.getOrDefault("originalJson", "")), StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException e) {
                        return fail("bad purchase data");
                    }
                    String id = new JSONObject(json).optString("obfuscatedAccountId", "");
                    if (hasId && !id.equals(p.get("orderid"))) return fail("order id does not match the purchase");
                    Order o = orders.get(id);
                    if (o == null) return fail("order not found");
                    pay(o, "google");
                    return ok(null);
                }
                case "/pay/tradeQuery": {
                    if (!signed(p, "app_id", "bundleId", "deviceid", "order_id")) return fail("sign error");
                    Order o = orders.get(p.getOrDefault("order_id", ""));
                    if (o == null) return fail("order not found");
                    if (!o.paid) return fail("order not paid");
                    return ok(obj("num", o.payNo, "currency", o.currency, "pay_type", o.payType, "pay_time", o.payTime));
                }
                case "/user/getRefundOrderList": {
                    if (!signed(p, "access_token", "app_id", "bundleId", "deviceid", "user_id")) return fail("sign error");
                    Account a = byToken(p);
                    if (a == null || !a.id.equals(p.get("user_id"))) return fail("invalid access_token");
                    JSONArray list = new JSONArray();
                    for (Order o : orders.values()) {
                        if (o.refunded && o.userId.equals(a.id)) {
                            list.put(obj("order_id", o.orderId, "account", o.price, "currency", o.currency,
                                    "product_id", o.productId, "product_name", o.productName));
                        }
                    }
                    return ok(obj("orderList", list));
                }
                case "/data/create":
                case "/data/gameLogin":
                case "/data/level": {
                    if (!signed(p, "app_id", "bundleId", "channel", "deviceid", "role_create_time", "role_id", "role_level",
                            "role_name", "server_id", "server_name", "user_id")) return fail("sign error");
                    p.put("path", path);
                    roleUploads.add(p);
                    return ok(null);
                }
                case "/Interface/getNotice": {
                    if (!signed(p, "app_id", "deviceid")) return fail("sign error");
                    JSONArray list = new JSONArray();
                    for (Map<String, String> n : notices) list.put(new JSONObject(n));
                    return ok(list);
                }
                case "/user/queryVipService": {
                    Account a = byToken(p);
                    if (a == null) return fail("invalid access_token");
                    if (!isVip(a.id, p.get("server_id"), p.get("role_id"))) return fail("not a VIP");
                    return ok(obj("vip", true, "server_id", p.get("server_id"), "role_id", p.get("role_id")));
                }
                default:
                    return null;
            }
        } catch (JSONException e) {
            return "{\"status\":false,\"message\":\"bad json\"}";
        }
    }

    // ---- work ----

    /** the account a third-party token or a device names; made on first use */
    private String linked(String kind, String key, String prefix, boolean withCode) throws JSONException {
        if (key == null || key.isEmpty()) return fail("invalid " + kind + " token");
        Account a = kind.equals("tiktok") ? byTiktok(key) : account(links.get(kind + ":" + key));
        boolean isNew = a == null;
        String password;
        if (isNew) {
            password = password();
            a = newAccount(freeName(prefix + nextUserId), md5U(password), "");
            if (kind.equals("tiktok")) a.tiktokId = key;
            else links.put(kind + ":" + key, a.id);
        } else {
            password = a.password;
        }
        JSONObject data = obj("username", a.username, "password", password, "isNew", isNew);
        if (withCode) data.put("code", newLoginCode(a));
        return ok(data);
    }

    private Account newAccount(String username, String passwordMd5, String email) {
        Account a = new Account();
        a.id = String.valueOf(nextUserId++);
        a.username = username;
        a.password = passwordMd5;
        a.email = email == null ? "" : email;
        a.createDate = System.currentTimeMillis() / 1000;
        accounts.add(a);
        return a;
    }

    private Order newOrder(String userId, String productId, String productName, String price, String type) {
        Order o = new Order();
        o.orderId = "JR" + System.currentTimeMillis() + String.format("%04d", nextOrderNo++);
        o.userId = userId;
        o.productId = productId;
        o.productName = productName;
        o.price = price;
        o.currency = currency;
        o.orderType = type;
        orders.put(o.orderId, o);
        lastOrder = o;
        return o;
    }

    private void pay(Order o, String payType) {
        if (o == null || o.paid) return;
        o.paid = true;
        o.refunded = false;
        o.payType = payType;
        o.payTime = String.valueOf(System.currentTimeMillis() / 1000);
        int n = 0;
        for (Order x : orders.values()) {
            if (x.paid && x.userId.equals(o.userId)) n++;
        }
        o.payNo = n;
    }

    private String newLoginCode(Account a) {
        String code = UUID.randomUUID().toString().replace("-", "");
        loginCodes.put(code, a.id);
        return code;
    }

    private Account byToken(Map<String, String> p) {
        return tokenAccount(p.getOrDefault("access_token", ""));
    }

    /** the account with this bound email, or named by it */
    private Account byEmail(String email) {
        for (Account a : accounts) {
            if (a.email.equals(email)) return a;
        }
        return account(email);
    }

    private Account byTiktok(String id) {
        for (Account a : accounts) {
            if (a.tiktokId.equals(id)) return a;
        }
        return null;
    }

    private String freeName(String name) {
        while (account(name) != null) name += random.nextInt(10);
        return name;
    }

    private boolean isTrue(String key) {
        return "true".equalsIgnoreCase(String.valueOf(config.get(key)));
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String password() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    // ---- sign ----

    private boolean signed(Map<String, String> p, String... keys) {
        return sign(p, keys, "").equals(p.get("sign")) || sign(p, keys, "null").equals(p.get("sign"));
    }

    private String sign(Map<String, String> p, String[] keys, String empty) {
        StringBuilder sb = new StringBuilder(appSecret);
        for (String k : keys) {
            String v = p.getOrDefault(k, "");
            sb.append(k).append(v.isEmpty() ? empty : v);
        }
        return md5U(sb.toString());
    }

    public static String md5U(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- JSON ----

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static String ok(Object data) throws JSONException {
        return obj("status", true, "message", "success", "data", data == null ? new JSONObject() : data).toString();
    }

    private static String fail(String message) throws JSONException {
        return obj("status", false, "message", message).toString();
    }

    // ---- captcha picture: digits drawn as seven-segment bars, so no font is needed ----

    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private byte[] captchaPng(String code) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        int w = 16, h = 26, t = 3;
        for (int i = 0; i < code.length(); i++) {
            int x = 12 + i * 26, y = 8 + random.nextInt(6), s = SEGMENTS[code.charAt(i) - '0'];
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            if ((s & 1) != 0) g.fillRect(x, y, w, t);
            if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h / 2);
            if ((s & 4) != 0) g.fillRect(x + w - t, y + h / 2, t, h / 2);
            if ((s & 8) != 0) g.fillRect(x, y + h - t, w, t);
            if ((s & 16) != 0) g.fillRect(x, y + h / 2, t, h / 2);
            if ((s & 32) != 0) g.fillRect(x, y, t, h / 2);
            if ((s & 64) != 0) g.fillRect(x, y + (h - t) / 2, w, t);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
