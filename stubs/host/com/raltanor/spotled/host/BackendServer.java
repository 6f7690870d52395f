/*
 * Answers the app's JSON API, a file host, an HTTPS object store and HTML pages from in-memory
 * state on two loopback ports; serve sends each request by scheme, method and path prefix to
 * serveStorage, serveObject, servePage or api, and start must run before any URL getter.
 */
package com.raltanor.spotled.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * Stands in for the app's backend (the Retrofit gateway of http/APIService), its file host
 * (configs OSS_HOST: fonts, firmware, avatars, works pictures), the cloud object storage that the
 * OSS SDK uploads to (HTTPS, path-style PUT), the AI painting service and the web pages named in
 * ANDROID_CONFIGS. Test-side only: everything runs on loopback with free ports and is kept in
 * memory; answers are built from that state. Envelopes are {code, msg, data}, code 0 = success
 * (login answers the user's state as code: 0 or 10101). The user is identified by the "token"
 * request header that login issues.
 */
public class BackendServer {

    /** Any failure the app should show. */
    public static final int CODE_FAILED = -1;
    /** No valid token on a call that needs a logged-in user. */
    public static final int CODE_NOT_LOGGED_IN = -10001;
    /** User state: cancellation pending. */
    public static final int STATE_CANCELLATION = 10101;
    /** User state in the detail answer for a token whose user no longer exists. */
    public static final int STATE_NOT_EXIST = -111001;

    public static final String STYLE_NORMAL = "normal";
    public static final String STYLE_BOLD = "bold";
    public static final String STYLE_ITALIC = "italic";
    public static final String STYLE_BOLD_ITALIC = "boldItalic";

    private static final String OSS_PATH = "oss/";
    private static final String PAINTING_PATH = "slb/ai/painting/generate";
    private static final String PAINTING_IMAGES = "ai/images/";
    private static final String PAGES_PATH = "pages/";
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final String[] CONFIG_PAGES = {"LED_COMMUNITY", "LED_COMMUNITY_BOUTIQUE", "LIKES", "COMMENT",
            "RECEIVED_COMMENT", "UPLOADS", "FEEDBACK", "USERAGREEMENT", "PRIVACY", "DISCLAIMER", "PLAY_LIST_SELECT"};

    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private LoopbackCertificate certificate;

    // ----- state (guarded by this) -----
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    /** token -> user id; a removed user's tokens stay and map to a missing id. */
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private final Map<String, String> captchas = new LinkedHashMap<>();
    private String lastCaptchaKey;
    /** purpose + ":" + mail -> code */
    private final Map<String, String> mailCodes = new LinkedHashMap<>();
    private final Map<String, String> lastMailCodes = new LinkedHashMap<>();
    /** user id -> counter name -> value (receiveNice, publishReply, ...). */
    private final Map<Integer, Map<String, Integer>> counters = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> works = new LinkedHashMap<>();
    /** "row*col" -> device group */
    private final Map<String, JSONObject> deviceGroups = new LinkedHashMap<>();
    private final Map<Integer, FontEntry> fonts = new LinkedHashMap<>();
    private final Map<Integer, FirmwareEntry> firmware = new LinkedHashMap<>();
    private final Map<Integer, Integer> paintingTasks = new LinkedHashMap<>();
    private int nextUserId = 1;
    private int nextWorksId = 1;
    private int nextGroupId = 1;
    private int nextFontId = 1;
    private int nextTaskId = 1;
    private int nextImageId = 1;
    private int latestAppVersion = -1;
    private int paintingType = 2;
    private final String accessKeyId = "LTAI" + hex(8);
    private final String accessKeySecret = hex(15);
    private final String bucket = "backend-bucket";

    /** Object store of the file host: key (no leading slash) -> object. */
    private final ConcurrentHashMap<String, StoredObject> objects = new ConcurrentHashMap<>();
    /** API path -> the gate its answers wait at (holdAnswers). */
    private final ConcurrentHashMap<String, CountDownLatch> held = new ConcurrentHashMap<>();

    private static final class StoredObject {
        final byte[] data;
        final String contentType;

        StoredObject(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    private static final class FontEntry {
        int id;
        String family;
        String name;
        int version = 1;
        int width;
        int height;
        int lastChar;

        String url(String style) {
            return "fonts/" + id + "_" + family.replaceAll("[^A-Za-z0-9]", "") + "_" + width + "x" + height
                    + "_v" + version + "_" + style + ".bin";
        }
    }

    private static final class FirmwareEntry {
        int hardwareType;
        int hardwareVersion;
        int firmwareVersion;
        String remark;
        String path;
    }

    public BackendServer() {
        for (int size : new int[]{12, 16, 24, 32}) addFont(null, size, size);
    }

    // =====================================================================================
    // lifecycle
    // =====================================================================================

    public synchronized void start() throws Exception {
        if (http != null) return;
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, false);
            }
        });
        http.setExecutor(executor);
        certificate = new LoopbackCertificate();
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(certificate.serverContext()));
        https.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, true);
            }
        });
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
        https = null;
        executor = null;
    }

    /** http://127.0.0.1:port/ (the loopback address bound) — the Retrofit base URL. */
    public String getBaseUrl() {
        InetAddress address = http.getAddress().getAddress();
        String host = address.getHostAddress();
        if (address instanceof java.net.Inet6Address) host = "[" + host + "]";
        return "http://" + host + ":" + http.getAddress().getPort() + "/";
    }

    /** The OSS_HOST config: file host base, ends with "/". */
    public String getOssHost() {
        return getBaseUrl() + OSS_PATH;
    }

    /**
     * The OSS end point handed out by external/authorization (no scheme): localhost:port. The OSS
     * SDK refuses an "https://ip" end point, and for a host name that is not an OSS domain it puts
     * objects at https://localhost:port/key (the host taken as the bucket's CNAME).
     */
    public String getOssEndPoint() {
        return "localhost:" + https.getAddress().getPort();
    }

    /** https://localhost:port/ — the object storage (objects at /key, also /bucket/key). */
    public String getHttpsBaseUrl() {
        return "https://" + getOssEndPoint() + "/";
    }

    public String getBucket() {
        return bucket;
    }

    // ----- HTTPS trust, for tests -----

    public X509Certificate getCertificate() {
        return certificate.getCertificate();
    }

    /** Trusts the server's self-signed certificate (and the JDK's anchors); for OkHttp builders. */
    public X509TrustManager trustManager() throws Exception {
        return certificate.trustManager();
    }

    public SSLContext clientSslContext() throws Exception {
        return certificate.clientContext();
    }

    /**
     * Makes this JVM trust the server's certificate: SSLContext.setDefault, HttpsURLConnection's
     * default socket factory and hostname verifier (loopback names with this certificate), and
     * javax.net.ssl.trustStore (JKS file with this certificate plus cacerts) for OkHttp clients
     * created afterwards, such as the one the OSS SDK builds per OSSClient. Call after start().
     */
    public void installTrust() throws Exception {
        certificate.install();
    }

    // =====================================================================================
    // run-readable / run-settable state
    // =====================================================================================

    /** Key of the last picture captcha issued. */
    public synchronized String lastCaptchaKey() {
        return lastCaptchaKey;
    }

    /** Code drawn in the captcha with this key, or null. */
    public synchronized String captchaCode(String key) {
        return captchas.get(key);
    }

    public synchronized String lastCaptchaCode() {
        return lastCaptchaKey == null ? null : captchas.get(lastCaptchaKey);
    }

    /** Last code "mailed" to this address (bind or password), or null. */
    public synchronized String lastMailCode(String mail) {
        return lastMailCodes.get(mail);
    }

    /** Creates a user directly; returns its id, or -1 when the name is taken. */
    public synchronized int addUser(String username, String password, String mail) {
        if (findUser(username) != null) return -1;
        JSONObject user = new JSONObject();
        int id = nextUserId++;
        user.put("id", id);
        user.put("username", username);
        user.put("password", password);
        user.put("nickname", username);
        user.put("mail", mail);
        user.put("avatar", null);
        user.put("sex", 0);
        user.put("state", 0);
        users.put(id, user);
        return id;
    }

    /** Copy of the stored user (with password), or null. */
    public synchronized JSONObject getUser(String usernameOrMail) {
        JSONObject user = findUser(usernameOrMail);
        return user == null ? null : user.clone();
    }

    /** Removes the account; its tokens then get state -111001 from user/app/detail. */
    public synchronized boolean removeUser(String username) {
        JSONObject user = findUser(username);
        if (user == null) return false;
        users.remove(user.getIntValue("id"));
        return true;
    }

    /** Sets a user state directly (0, 10101). */
    public synchronized void setUserState(String username, int state) {
        JSONObject user = findUser(username);
        if (user != null) user.put("state", state);
    }

    public synchronized void setNickname(String username, String nickname) {
        JSONObject user = findUser(username);
        if (user != null) user.put("nickname", nickname);
    }

    /** Answers to the API path (e.g. user/app/detail) wait until releaseAnswers(path), 20 s at most. */
    public void holdAnswers(String path) {
        held.put(path, new CountDownLatch(1));
    }

    public void releaseAnswers(String path) {
        CountDownLatch gate = held.remove(path);
        if (gate != null) gate.countDown();
    }

    /**
     * Sets one of the user's counters: receiveNice, publishReply, receiveReply, unreadNice,
     * unreadReply, purchasedCount. publishWorks is counted from the published works.
     */
    public synchronized void setCount(String username, String counter, int value) {
        JSONObject user = findUser(username);
        if (user == null) return;
        Map<String, Integer> map = counters.get(user.getIntValue("id"));
        if (map == null) {
            map = new LinkedHashMap<>();
            counters.put(user.getIntValue("id"), map);
        }
        map.put(counter, value);
    }

    /** The newest app version code; upgrade is true when it is above the calling app's. */
    public synchronized void setLatestAppVersion(int versionCode) {
        latestAppVersion = versionCode;
    }

    /** Adds a works as if published (Works JSON, with device or deviceGroup); returns its id. */
    public synchronized int addWorks(JSONObject worksJson) {
        return storeWorks(worksJson.clone(), null);
    }

    public int addWorks(String worksJson) {
        return addWorks(JSON.parseObject(worksJson));
    }

    /** Copy of a stored works as download answers it, or null. */
    public synchronized JSONObject getWorks(int id) {
        JSONObject stored = works.get(id);
        return stored == null ? null : downloadView(stored);
    }

    public synchronized List<Integer> getWorksIds() {
        return new ArrayList<>(works.keySet());
    }

    /** Registers a font drawn from a font family of this machine (null = Java's "Dialog"); returns its id. */
    public synchronized int addFont(String family, int width, int height) {
        FontEntry font = new FontEntry();
        font.id = nextFontId++;
        font.family = family == null ? Font.DIALOG : family;
        font.name = new Font(font.family, Font.PLAIN, 12).getFamily();
        font.width = width;
        font.height = height;
        font.lastChar = DotMatrixFontFile.lastDrawable(font.family);
        fonts.put(font.id, font);
        return font.id;
    }

    /** Raises or sets a font's version (its file urls change with it). */
    public synchronized void setFontVersion(int fontId, int version) {
        FontEntry font = fonts.get(fontId);
        if (font != null) font.version = version;
    }

    /** Font JSON as the font list answers it, or null. */
    public synchronized JSONObject getFont(int fontId) {
        FontEntry font = fonts.get(fontId);
        return font == null ? null : fontJson(font);
    }

    public synchronized List<Integer> getFontIds() {
        return new ArrayList<>(fonts.keySet());
    }

    /** The bytes of one style file (normal, bold, italic, boldItalic) of a font. */
    public byte[] fontFile(int fontId, String style) {
        String url;
        synchronized (this) {
            FontEntry font = fonts.get(fontId);
            if (font == null) return null;
            url = font.url(style);
        }
        StoredObject object = object(url);
        return object == null ? null : object.data.clone();
    }

    /**
     * Registers firmware for a hardware type with generated bytes; returns the bytes. A device of
     * that type with a lower firmware version is offered it by led/device/download/package.
     */
    public byte[] registerFirmware(int hardwareType, int hardwareVersion, int firmwareVersion) {
        byte[] data = new byte[4096 + random.nextInt(4096)];
        random.nextBytes(data);
        registerFirmware(hardwareType, hardwareVersion, firmwareVersion, data, null);
        return data;
    }

    public synchronized void registerFirmware(int hardwareType, int hardwareVersion, int firmwareVersion,
                                              byte[] data, String remark) {
        FirmwareEntry entry = new FirmwareEntry();
        entry.hardwareType = hardwareType;
        entry.hardwareVersion = hardwareVersion;
        entry.firmwareVersion = firmwareVersion;
        entry.remark = remark;
        entry.path = "firmware/" + Integer.toHexString(hardwareType) + "_" + Integer.toHexString(hardwareVersion)
                + "_" + firmwareVersion + ".bin";
        objects.put(entry.path, new StoredObject(data.clone(), "application/octet-stream"));
        firmware.put(hardwareType, entry);
    }

    /** Bytes of the firmware registered for a hardware type, or null. */
    public synchronized byte[] firmwareData(int hardwareType) {
        FirmwareEntry entry = firmware.get(hardwareType);
        if (entry == null) return null;
        StoredObject object = objects.get(entry.path);
        return object == null ? null : object.data.clone();
    }

    /** 2 = overseas service (answers [ImageUrl] at once), 1 = domestic (task id, then imgUrls). */
    public synchronized void setPaintingType(int type) {
        paintingType = type;
    }

    /** Stores an object on the file host (served at OSS_HOST + key). */
    public void putObject(String key, byte[] data) {
        objects.put(key, new StoredObject(data.clone(), guessType(key)));
    }

    /** An object of the file host / object storage (uploads, fonts, firmware), or null. */
    public byte[] getObject(String key) {
        StoredObject object = object(key);
        return object == null ? null : object.data.clone();
    }

    public List<String> objectKeys() {
        return new ArrayList<>(objects.keySet());
    }

    // =====================================================================================
    // dispatch
    // =====================================================================================

    private void serve(HttpExchange exchange, boolean secure) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            if (secure) {
                serveStorage(exchange, method, path);
                return;
            }
            if (path.startsWith(OSS_PATH) && ("GET".equals(method) || "HEAD".equals(method))) {
                serveObject(exchange, method, path.substring(OSS_PATH.length()));
                return;
            }
            if (path.startsWith(PAINTING_IMAGES) && ("GET".equals(method) || "HEAD".equals(method))) {
                serveObject(exchange, method, path);
                return;
            }
            if (path.startsWith(PAGES_PATH) && "GET".equals(method)) {
                servePage(exchange, path.substring(PAGES_PATH.length()));
                return;
            }
            JSONObject answer = api(exchange, method, path);
            CountDownLatch gate = held.get(path);
            if (gate != null) gate.await(20, TimeUnit.SECONDS);
            if (answer == null) {
                sendText(exchange, 404, "text/plain;charset=utf-8", "no such endpoint: " + method + " " + path);
                return;
            }
            byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, "application/json;charset=utf-8", body, false);
        } catch (Exception e) {
            e.printStackTrace();
            sendText(exchange, 500, "text/plain;charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private JSONObject api(HttpExchange exchange, String method, String path) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        if ("POST".equals(method)) {
            if ("user/register".equals(path)) return register(body(exchange));
            if ("user/login/app".equals(path)) return login(body(exchange));
            if ("user/cancel/app".equals(path)) return setCancellation(token, true);
            if ("user/cancel/revoke/app".equals(path)) return setCancellation(token, false);
            if (path.startsWith("user/code/mail/bind/")) {
                return mailCode("bind", path.substring("user/code/mail/bind/".length()));
            }
            if (path.startsWith("user/code/mail/password/")) {
                return mailCode("password", path.substring("user/code/mail/password/".length()));
            }
            if ("user/logout".equals(path)) return logout(token);
            if ("slb/ai/painting/server".equals(path)) return paintingServer();
            if (PAINTING_PATH.equals(path)) return paint(body(exchange));
            if ("led/app/works".equals(path)) return publishWorks(token, body(exchange));
            if ("user/app/font/default".equals(path)) return defaultFont(body(exchange));
            if ("led/device/download/package".equals(path)) return firmwarePackage(body(exchange));
        } else if ("PUT".equals(method)) {
            if ("user/update".equals(path)) return update(token, body(exchange));
            if ("user/password".equals(path)) return password(token, body(exchange));
            if ("user/bind/mail".equals(path)) return bindMail(token, body(exchange));
        } else if ("GET".equals(method)) {
            if ("user/app/detail".equals(path)) return detail(token);
            if ("user/code/picture".equals(path)) return captcha();
            if (path.startsWith("user/dictionaries/ANDROID_CONFIGS")) return configs();
            if (path.startsWith("user/version/app/last/")) return lastVersion(exchange);
            if ("external/authorization".equals(path)) return ossAuthorization(token);
            if ("statistic/app/works/eve/count".equals(path)) return worksCount(token);
            if ("statistic/material/purchased/count".equals(path)) return purchasedCount(token);
            if (path.startsWith("led/app/works/download/")) {
                return downloadWorks(path.substring("led/app/works/download/".length()));
            }
            if (path.startsWith("user/app/font/page/")) return fontPage(path.substring("user/app/font/page/".length()));
        }
        return null;
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject ok(Object data) {
        return envelope(0, "success", data);
    }

    private static JSONObject fail(String msg) {
        return envelope(CODE_FAILED, msg, null);
    }

    private static JSONObject notLoggedIn() {
        return envelope(CODE_NOT_LOGGED_IN, "Please log in", null);
    }

    // =====================================================================================
    // users
    // =====================================================================================

    private JSONObject findUser(String usernameOrMail) {
        if (usernameOrMail == null || usernameOrMail.isEmpty()) return null;
        for (JSONObject user : users.values()) {
            if (usernameOrMail.equals(user.getString("username"))) return user;
        }
        for (JSONObject user : users.values()) {
            if (usernameOrMail.equalsIgnoreCase(user.getString("mail"))) return user;
        }
        return null;
    }

    private JSONObject findUserByMail(String mail) {
        for (JSONObject user : users.values()) {
            if (mail != null && mail.equalsIgnoreCase(user.getString("mail"))) return user;
        }
        return null;
    }

    private JSONObject userOf(String token) {
        if (token == null) return null;
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    private static JSONObject publicUser(JSONObject user) {
        JSONObject copy = user.clone();
        copy.remove("password");
        copy.put("userId", user.getIntValue("id"));
        return copy;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private synchronized JSONObject register(JSONObject body) {
        String username = body.getString("username");
        String password = body.getString("password");
        String key = body.getString("key");
        String code = body.getString("code");
        if (empty(username) || empty(password)) return fail("Username and password are required");
        String expected = key == null ? null : captchas.get(key);
        if (expected == null) return fail("The verification code has expired");
        if (code == null || !expected.equalsIgnoreCase(code.trim())) return fail("Wrong verification code");
        if (findUser(username) != null) return fail("The username is already registered");
        captchas.remove(key);
        addUser(username, password, null);
        return ok(null);
    }

    private synchronized JSONObject login(JSONObject body) {
        JSONObject user = findUser(body.getString("username"));
        if (user == null) return fail("The user does not exist");
        if (!user.getString("password").equals(body.getString("password"))) return fail("Wrong password");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getIntValue("id"));
        JSONObject data = publicUser(user);
        data.put("token", token);
        return envelope(user.getIntValue("state"), "success", data);
    }

    private synchronized JSONObject logout(String token) {
        if (token != null) tokens.remove(token);
        return ok(null);
    }

    private synchronized JSONObject detail(String token) {
        if (token == null || !tokens.containsKey(token)) return notLoggedIn();
        JSONObject user = userOf(token);
        if (user == null) {
            JSONObject gone = new JSONObject();
            gone.put("id", tokens.get(token));
            gone.put("state", STATE_NOT_EXIST);
            return ok(gone);
        }
        JSONObject data = publicUser(user);
        data.put("token", token);
        return ok(data);
    }

    private synchronized JSONObject update(String token, JSONObject body) {
        JSONObject user = userOf(token);
        if (user == null) return notLoggedIn();
        String nickname = body.getString("nickname");
        String avatar = body.getString("avatar");
        if (empty(nickname) && empty(avatar)) return fail("Nothing to update");
        if (!empty(nickname)) user.put("nickname", nickname);
        if (!empty(avatar)) user.put("avatar", avatar);
        return ok(null);
    }

    private synchronized JSONObject password(String token, JSONObject body) {
        String password = body.getString("password");
        if (empty(password)) return fail("The new password is required");
        String oldPassword = body.getString("oldPassword");
        if (!empty(oldPassword)) {
            JSONObject user = userOf(token);
            if (user == null) return notLoggedIn();
            if (!oldPassword.equals(user.getString("password"))) return fail("The original password is wrong");
            user.put("password", password);
            return ok(null);
        }
        String mail = body.getString("mail");
        String code = body.getString("code");
        if (empty(mail) || empty(code)) return fail("Mail and verification code are required");
        JSONObject user = findUserByMail(mail);
        if (user == null) return fail("The mail is not bound to any account");
        if (!useMailCode("password", mail, code)) return fail("Wrong verification code");
        user.put("password", password);
        return ok(null);
    }

    private synchronized JSONObject mailCode(String purpose, String mail) {
        if (empty(mail) || !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Invalid mail address");
        JSONObject owner = findUserByMail(mail);
        if ("password".equals(purpose) && owner == null) return fail("The mail is not bound to any account");
        if ("bind".equals(purpose) && owner != null) return fail("The mail is already bound");
        String code = String.format("%06d", random.nextInt(1000000));
        mailCodes.put(purpose + ":" + mail.toLowerCase(), code);
        lastMailCodes.put(mail, code);
        return ok(null);
    }

    private boolean useMailCode(String purpose, String mail, String code) {
        String key = purpose + ":" + mail.toLowerCase();
        String expected = mailCodes.get(key);
        if (expected == null || !expected.equals(code.trim())) return false;
        mailCodes.remove(key);
        return true;
    }

    private synchronized JSONObject bindMail(String token, JSONObject body) {
        JSONObject user = userOf(token);
        if (user == null) return notLoggedIn();
        String mail = body.getString("mail");
        String code = body.getString("code");
        if (empty(mail) || empty(code)) return fail("Mail and verification code are required");
        JSONObject owner = findUserByMail(mail);
        if (owner != null && owner != user) return fail("The mail is already bound");
        if (!useMailCode("bind", mail, code)) return fail("Wrong verification code");
        user.put("mail", mail);
        return ok(null);
    }

    private synchronized JSONObject setCancellation(String token, boolean cancel) {
        JSONObject user = userOf(token);
        if (user == null) return notLoggedIn();
        int state = user.getIntValue("state");
        if (cancel && state == STATE_CANCELLATION) return fail("Cancellation is already pending");
        if (!cancel && state != STATE_CANCELLATION) return fail("No cancellation is pending");
        user.put("state", cancel ? STATE_CANCELLATION : 0);
        return ok(null);
    }

    private synchronized JSONObject captcha() throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, 120, 40);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 27, 30 + random.nextInt(5) - 2);
        }
        g.dispose();
        String key = UUID.randomUUID().toString();
        captchas.put(key, code.toString());
        lastCaptchaKey = key;
        JSONObject data = new JSONObject();
        data.put("key", key);
        data.put("base64", Base64.getEncoder().encodeToString(png(image)));
        return ok(data);
    }

    private synchronized JSONObject lastVersion(HttpExchange exchange) {
        // The calling app's version: a "versionCode" header if sent, else the app's BuildConfig.
        int current = 0;
        try {
            current = Class.forName("com.raltanor.spotled.BuildConfig").getField("VERSION_CODE").getInt(null);
        } catch (Exception ignored) {
        }
        String header = exchange.getRequestHeaders().getFirst("versionCode");
        if (header != null) {
            try {
                current = Integer.parseInt(header.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        JSONObject data = new JSONObject();
        data.put("upgrade", latestAppVersion > current);
        data.put("versionCode", Math.max(latestAppVersion, current));
        return ok(data);
    }

    private synchronized JSONObject counterAnswer(String token, String... names) {
        JSONObject user = userOf(token);
        if (user == null) return notLoggedIn();
        int id = user.getIntValue("id");
        Map<String, Integer> map = counters.get(id);
        JSONObject data = new JSONObject();
        for (String name : names) {
            if ("publishWorks".equals(name)) {
                int count = 0;
                for (JSONObject w : works.values()) if (w.getIntValue("userId") == id) count++;
                data.put(name, count);
            } else {
                Integer value = map == null ? null : map.get(name);
                data.put(name, value == null ? 0 : value);
            }
        }
        return ok(data);
    }

    private JSONObject worksCount(String token) {
        return counterAnswer(token, "receiveNice", "publishReply", "receiveReply", "unreadNice", "unreadReply",
                "publishWorks");
    }

    private JSONObject purchasedCount(String token) {
        return counterAnswer(token, "purchasedCount");
    }

    // =====================================================================================
    // configs, pages
    // =====================================================================================

    private JSONObject configs() {
        JSONObject map = new JSONObject(true);
        map.put("OSS_HOST", getOssHost());
        for (String key : CONFIG_PAGES) map.put(key, getBaseUrl() + PAGES_PATH + key.toLowerCase() + ".html");
        JSONObject data = new JSONObject();
        data.put("ANDROID_CONFIGS", map);
        return ok(data);
    }

    private void servePage(HttpExchange exchange, String name) throws IOException {
        String key = name.endsWith(".html") ? name.substring(0, name.length() - 5).toUpperCase() : "";
        boolean known = false;
        for (String k : CONFIG_PAGES) known |= k.equals(key);
        if (!known) {
            sendText(exchange, 404, "text/plain;charset=utf-8", "no such page");
            return;
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(key)
                .append("</title></head><body><h1>").append(key).append("</h1>");
        if (key.startsWith("LED_COMMUNITY") || "UPLOADS".equals(key) || "PLAY_LIST_SELECT".equals(key)) {
            html.append("<ul>");
            synchronized (this) {
                for (JSONObject w : works.values()) {
                    html.append("<li data-works-id=\"").append(w.getIntValue("id")).append("\">")
                            .append(escape(w.getString("name")));
                    if (!empty(w.getString("picture"))) {
                        html.append(" <img src=\"").append(getOssHost()).append(escape(w.getString("picture")))
                                .append("\">");
                    }
                    html.append("</li>");
                }
            }
            html.append("</ul>");
        } else {
            html.append("<p>").append(key.toLowerCase()).append(" page of the loopback backend.</p>");
        }
        html.append("</body></html>");
        sendText(exchange, 200, "text/html;charset=utf-8", html.toString());
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // =====================================================================================
    // works
    // =====================================================================================

    private synchronized JSONObject publishWorks(String token, JSONObject body) {
        JSONObject user = userOf(token);
        if (user == null) return notLoggedIn();
        if (user.getIntValue("state") == STATE_CANCELLATION) return fail("The account is being cancelled");
        if (empty(body.getString("name"))) return fail("The works has no name");
        if (empty(body.getString("itemsCompress")) && body.getJSONArray("items") == null) {
            return fail("The works has no items");
        }
        String picture = body.getString("picture");
        if (!empty(picture) && !objects.containsKey(picture)) return fail("The works picture was not uploaded");
        storeWorks(body, user.getIntValue("id"));
        return ok(null);
    }

    private int storeWorks(JSONObject body, Integer userId) {
        JSONObject device = body.getJSONObject("deviceGroup");
        if (device == null) device = body.getJSONObject("device");
        if (device == null) device = new JSONObject();
        String groupKey = device.getIntValue("row") + "*" + device.getIntValue("col");
        JSONObject group = deviceGroups.get(groupKey);
        if (group == null) {
            group = device.clone();
            group.put("id", nextGroupId++);
            deviceGroups.put(groupKey, group);
        }
        int id = nextWorksId++;
        body.remove("device");
        body.remove("worksId");
        body.remove("deviceGroupId");
        body.put("id", id);
        body.put("deviceGroup", group.clone());
        if (userId != null) body.put("userId", userId);
        if (body.getLongValue("time") == 0) body.put("time", System.currentTimeMillis());
        works.put(id, body);
        return id;
    }

    private static JSONObject downloadView(JSONObject stored) {
        JSONObject copy = (JSONObject) JSON.parse(stored.toJSONString());
        copy.remove("userId");
        return copy;
    }

    private synchronized JSONObject downloadWorks(String idText) {
        int id;
        try {
            id = Integer.parseInt(idText);
        } catch (NumberFormatException e) {
            return fail("Invalid works id");
        }
        JSONObject stored = works.get(id);
        if (stored == null) return fail("The works does not exist");
        return ok(downloadView(stored));
    }

    // =====================================================================================
    // fonts
    // =====================================================================================

    private JSONObject fontJson(FontEntry font) {
        JSONObject urls = new JSONObject(true);
        urls.put("normal", font.url(STYLE_NORMAL));
        urls.put("bold", font.url(STYLE_BOLD));
        urls.put("italic", font.url(STYLE_ITALIC));
        urls.put("boldItalic", font.url(STYLE_BOLD_ITALIC));
        urls.put("currentType", 0);
        JSONObject json = new JSONObject(true);
        json.put("id", font.id);
        json.put("name", font.name);
        json.put("version", font.version);
        json.put("size", DotMatrixFontFile.side(font.width, font.height));
        json.put("width", font.width);
        json.put("height", font.height);
        json.put("urls", urls);
        return json;
    }

    private synchronized JSONObject fontPage(String rest) {
        String[] parts = rest.split("/");
        int pageSize = 1000;
        int page = 1;
        try {
            if (parts.length > 0) pageSize = Math.max(1, Integer.parseInt(parts[0]));
            if (parts.length > 1) page = Math.max(1, Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return fail("Invalid page");
        }
        List<FontEntry> all = new ArrayList<>(fonts.values());
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < all.size() && i < page * pageSize; i++) {
            list.add(fontJson(all.get(i)));
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        data.put("total", all.size());
        data.put("pageNum", page);
        data.put("pageSize", pageSize);
        return ok(data);
    }

    private synchronized JSONObject defaultFont(JSONObject device) {
        int side = Math.min(device.getIntValue("row"), device.getIntValue("col"));
        if (side < 8 || side > 64) return fail("No font for a " + device.getIntValue("row") + "*"
                + device.getIntValue("col") + " device");
        for (FontEntry font : fonts.values()) {
            if (font.width == side && font.height == side) return ok(fontJson(font));
        }
        return ok(fontJson(fonts.get(addFont(null, side, side))));
    }

    /** Font style files are made the first time they are asked for, then kept as objects. */
    private StoredObject object(String key) {
        try {
            return object(key, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * With an exchange, a font file being made is sent on it while it is drawn (the app's
     * downloads give up after 5 s without bytes); the exchange then has its response code.
     */
    private StoredObject object(String key, HttpExchange exchange) throws IOException {
        StoredObject object = objects.get(key);
        if (object != null || !key.startsWith("fonts/")) return object;
        FontEntry match = null;
        String style = null;
        synchronized (this) {
            for (FontEntry font : fonts.values()) {
                for (String s : new String[]{STYLE_NORMAL, STYLE_BOLD, STYLE_ITALIC, STYLE_BOLD_ITALIC}) {
                    if (font.url(s).equals(key)) {
                        match = font;
                        style = s;
                    }
                }
            }
        }
        if (match == null) return null;
        int awtStyle = STYLE_BOLD.equals(style) ? Font.BOLD : STYLE_ITALIC.equals(style) ? Font.ITALIC
                : STYLE_BOLD_ITALIC.equals(style) ? Font.BOLD | Font.ITALIC : Font.PLAIN;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        OutputStream out = file;
        if (exchange != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, (long) (match.lastChar + 1) * DotMatrixFontFile.glyphBytes(match.width, match.height));
            OutputStream body = exchange.getResponseBody();
            out = new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    file.write(b, off, len);
                    body.write(b, off, len);
                    body.flush();
                }
            };
        }
        DotMatrixFontFile.render(match.family, awtStyle, match.width, match.height, match.lastChar, out);
        if (exchange != null) exchange.getResponseBody().close();
        StoredObject made = new StoredObject(file.toByteArray(), "application/octet-stream");
        StoredObject previous = objects.putIfAbsent(key, made);
        return previous != null ? previous : made;
    }

    // =====================================================================================
    // firmware
    // =====================================================================================

    private synchronized JSONObject firmwarePackage(JSONObject device) {
        int type = device.getIntValue("hardwareType");
        FirmwareEntry entry = firmware.get(type);
        if (entry == null || entry.firmwareVersion <= device.getIntValue("firmwareVersion")) {
            // The device's own versions: an automatic check sees no difference.
            JSONObject same = new JSONObject(true);
            same.put("hardwareType", type);
            same.put("hardwareVersion", device.getIntValue("hardwareVersion"));
            same.put("firmwareVersion", device.getIntValue("firmwareVersion"));
            return envelope(CODE_FAILED, "Already the latest version", same);
        }
        JSONObject data = new JSONObject(true);
        data.put("hardwareType", entry.hardwareType);
        data.put("hardwareVersion", entry.hardwareVersion);
        data.put("firmwareVersion", entry.firmwareVersion);
        data.put("hardwarePackage", entry.path);
        data.put("remark", entry.remark);
        return ok(data);
    }

    // =====================================================================================
    // OSS
    // =====================================================================================

    private synchronized JSONObject ossAuthorization(String token) {
        if (userOf(token) == null) return notLoggedIn();
        JSONObject data = new JSONObject(true);
        data.put("accessKeyId", accessKeyId);
        data.put("accessKeySecret", accessKeySecret);
        data.put("bucket", bucket);
        data.put("endPoint", getOssEndPoint());
        return ok(data);
    }

    /**
     * The OSS SDK sends PUT https://host:port/key for a host name that is not an OSS domain (taken
     * as a CNAME of the bucket); path style https://host:port/bucket/key and virtual-host style
     * bucket.host are taken too.
     */
    private void serveStorage(HttpExchange exchange, String method, String path) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String key = path;
        if (host == null || !host.startsWith(bucket + ".")) {
            if (key.startsWith(bucket + "/")) key = key.substring(bucket.length() + 1);
        }
        if ("GET".equals(method) || "HEAD".equals(method)) {
            serveObject(exchange, method, key);
            return;
        }
        // Any method other than PUT, GET and HEAD gets 405 here, whereas OSS also handles DELETE
        // and POST requests on objects.
        if (!"PUT".equals(method)) {
            ossError(exchange, 405, "MethodNotAllowed", "Only PUT, GET and HEAD are served");
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Only the access key id at the head of the Authorization header is checked; the signature
        // after the colon is not verified, unlike OSS, which rejects a request with a wrong
        // signature as SignatureDoesNotMatch.
        if (authorization == null || !authorization.startsWith("OSS " + accessKeyId + ":")) {
            ossError(exchange, 403, "InvalidAccessKeyId", "The OSS access key id you provided does not exist");
            return;
        }
        if (key.isEmpty()) {
            ossError(exchange, 400, "InvalidObjectName", "The object name is empty");
            return;
        }
        byte[] data = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        objects.put(key, new StoredObject(data, type == null ? guessType(key) : type));
        Headers headers = exchange.getResponseHeaders();
        headers.set("ETag", "\"" + md5Hex(data).toUpperCase() + "\"");
        headers.set("x-oss-request-id", hex(12).toUpperCase());
        exchange.sendResponseHeaders(200, -1);
    }

    private void ossError(HttpExchange exchange, int status, String code, String message) throws IOException {
        String requestId = hex(12).toUpperCase();
        exchange.getResponseHeaders().set("x-oss-request-id", requestId);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>" + getOssEndPoint()
                + "</HostId>\n</Error>\n";
        sendText(exchange, status, "application/xml", xml);
    }

    private void serveObject(HttpExchange exchange, String method, String key) throws IOException {
        StoredObject object = object(key, "GET".equals(method) ? exchange : null);
        if (exchange.getResponseCode() != -1) return;
        if (object == null) {
            sendText(exchange, 404, "text/plain;charset=utf-8", "no such object: " + key);
            return;
        }
        String name = key.substring(key.lastIndexOf('/') + 1);
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(exchange, 200, object.contentType, object.data, "HEAD".equals(method));
    }

    // =====================================================================================
    // AI painting
    // =====================================================================================

    private synchronized JSONObject paintingServer() {
        JSONObject data = new JSONObject(true);
        data.put("url", getBaseUrl() + PAINTING_PATH);
        data.put("type", paintingType);
        return ok(data);
    }

    private JSONObject paint(JSONObject request) throws IOException {
        String resolution = request.getString("resolution");
        if (empty(resolution) || !resolution.matches("\\d+\\s*[x*X]\\s*\\d+")) return fail("Invalid resolution");
        String[] wh = resolution.split("\\s*[x*X]\\s*");
        int width = Integer.parseInt(wh[0]);
        int height = Integer.parseInt(wh[1]);
        if (width <= 0 || height <= 0 || width > 4096 || height > 4096) return fail("Invalid resolution");
        int type;
        Integer taskId = request.getInteger("taskId");
        synchronized (this) {
            type = paintingType;
            if (type != 2 && taskId == null) {
                // Domestic service: the first call only starts a task.
                int id = nextTaskId++;
                paintingTasks.put(id, 0);
                JSONObject data = new JSONObject(true);
                data.put("taskId", id);
                data.put("imgUrls", new JSONArray());
                return ok(data);
            }
            if (type != 2 && !paintingTasks.containsKey(taskId)) return fail("The task does not exist");
        }
        String text = request.getString("text") == null ? "" : request.getString("text");
        JSONArray images = new JSONArray();
        for (int i = 0; i < 4; i++) {
            int rgb = (text + "#" + i + "#" + request.getString("style")).hashCode() & 0xFFFFFF;
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, width, height);
            g.dispose();
            String key;
            synchronized (this) {
                key = PAINTING_IMAGES + (nextImageId++) + ".png";
            }
            objects.put(key, new StoredObject(png(image), "image/png"));
            JSONObject url = new JSONObject(true);
            url.put("url", getBaseUrl() + key);
            images.add(url);
        }
        if (type == 2) return ok(images);
        JSONObject data = new JSONObject(true);
        data.put("taskId", taskId);
        data.put("imgUrls", images);
        return ok(data);
    }

    // =====================================================================================
    // helpers
    // =====================================================================================

    private static JSONObject body(HttpExchange exchange) throws IOException {
        byte[] bytes = readAll(exchange.getRequestBody());
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JSONObject();
        Object parsed = JSON.parse(text);
        return parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, boolean head)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8), false);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String guessType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xFF));
        return s.toString();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02x", x & 0xFF));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
