package com.zallelin.nologin.server;

// Stand-in for the vendor servers (account, data collection, PPG upload, feedback, firmware,
// plan push): one local HTTP server the app reaches through the "nologin.server" setting; it
// routes on the path only and keeps everything in memory.

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VendorServer {

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String SECRET = "YOUR_SECRET";

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    // account (phone "00<cc>-<number>" or e-mail) -> {user id, md5 password}
    private final Map<String, String[]> accounts = new HashMap<>();
    // account -> {code, issue time in ms}
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Integer> profiles = new HashMap<>();
    private final List<Integer> awaitingUpload = new ArrayList<>();
    // device type -> version -> file name; file name -> bytes
    private final Map<String, TreeMap<String, String>> firmware = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long codeLifetime = 10 * 60 * 1000;
    private int nextId = 1;

    private VendorServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static VendorServer start(int port) {
        try {
            return new VendorServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        VendorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Vendor server at http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The params of every request that reached path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** The last SMS/e-mail code issued for account, or null. */
    public synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    /** Makes an account known, as a finished sign-up would (password in clear; kept as its MD5). */
    public synchronized void addAccount(String account, String password) {
        accounts.put(account, new String[]{"" + nextId++, hash("MD5", password)});
    }

    /** How long an issued code stays valid. */
    public synchronized void codeLifetimeMillis(long millis) {
        codeLifetime = millis;
    }

    /** Makes a firmware known; it is served as /app/firmware/file/<type>_<version>.zip. */
    public synchronized void addFirmware(String type, String version, byte[] bytes) {
        String name = type + "_" + version + ".zip";
        if (!firmware.containsKey(type)) firmware.put(type, new TreeMap<String, String>(VendorServer::compareVersions));
        firmware.get(type).put(version, name);
        files.put(name, bytes);
    }

    // Versions are the app's hex text: a longer one is newer, else the larger text.
    private static int compareVersions(String a, String b) {
        return a.length() != b.length() ? a.length() - b.length() : a.compareToIgnoreCase(b);
    }

    private synchronized void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        if (!requests.containsKey(path)) requests.put(path, new ArrayList<Map<String, String>>());
        requests.get(path).add(Collections.unmodifiableMap(p));
        if (path.startsWith("/app/firmware/file/")) {
            byte[] bytes = files.get(path.substring("/app/firmware/file/".length()));
            if (bytes == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
            }
            ex.close();
            return;
        }
        Object reply = route(path, p);
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/intlsso/sms/send":
            case "/intlsso/sms/sendEmail":
                return sso(sendCode(p, path.endsWith("Email") ? p.get("userEmail") : p.get("phone")), null);
            case "/intlsso/user/register":
                return register(p);
            case "/intlsso/user/login":
                return login(p);
            case "/intlsso/user/retrieve":
                return retrieve(p);
            case "/intlsso/user/loginAuth":
                // The third-party openID cannot be verified here, so this sign-in fails.
                return sso(empty(p.get("oauthName")) || empty(p.get("openID")) ? 5 : 2, null);
            case "/heartbeatcollect/user/save": {
                if (empty(p.get("deviceID"))) return data(2, null, null);
                if (!profiles.containsKey(p.get("deviceID"))) profiles.put(p.get("deviceID"), nextId++);
                return data(1, profiles.get(p.get("deviceID")), "off");
            }
            case "/heartbeatcollect/data/save": {
                if (empty(p.get("deviceID")) || empty(p.get("dayTime"))) return data(2, null, null);
                int id = nextId++;
                awaitingUpload.add(id);
                return data(1, id, "on");
            }
            case "/heartbeatcollect/data/upload": {
                Integer id = p.get("id") == null || !p.get("id").matches("\\d+") ? null : Integer.valueOf(p.get("id"));
                if (id == null || !awaitingUpload.remove(id) || p.get("dataFile") == null) return data(2, null, null);
                return data(1, id, "off");
            }
            case "/jcloud/usercenter/opinion/save":
                return sso(empty(p.get("content")) ? 2 : 1, null);
            case "/app/firmware/update":
                return update(p.get("type"), p.get("version"));
            case "/app/plan/push":
                return status(empty(p.get("registrationId")) ? "2" : "1");
            case "/app/advice/submit":
                if (p.get("email") == null || !p.get("email").contains("@")) return status("1221");
                return status(empty(p.get("advice")) ? "2" : "1");
            default:
                return null;
        }
    }

    private int sendCode(Map<String, String> p, String account) {
        if (!signed(p) || empty(account)) return 5;
        String reqType = p.get("reqType");
        boolean signUp = "cn_zc".equals(reqType) || "en_zc".equals(reqType);
        if (signUp && accounts.containsKey(account)) return account.contains("@") ? 1015 : 10;
        if (!signUp && !"zh".equals(reqType) && !"en_zh".equals(reqType)) return 5;
        if (!signUp && !accounts.containsKey(account)) return 1012;
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, new String[]{code, "" + System.currentTimeMillis()});
        lastCodes.put(account, code);
        System.out.println((account.contains("@") ? "E-mail" : "SMS") + " code for " + account + ": " + code);
        return 1;
    }

    private Object register(Map<String, String> p) {
        String account = account(p);
        if (!signed(p) || account == null || empty(p.get("userpwd"))) return sso(5, null);
        if (accounts.containsKey(account)) return sso(account.contains("@") ? 1015 : 10, null);
        int check = useCode(account, p.get("smsCode"));
        if (check != 1) return sso(check, null);
        String id = "" + nextId++;
        accounts.put(account, new String[]{id, p.get("userpwd")});
        return sso(1, id);
    }

    private Object login(Map<String, String> p) {
        String account = account(p);
        if (!signed(p) || account == null) return sso(5, null);
        String[] user = accounts.get(account);
        if (user == null || !user[1].equalsIgnoreCase(p.get("userpwd"))) return sso(1013, null);
        return sso(1, user[0]);
    }

    private Object retrieve(Map<String, String> p) {
        String account = account(p);
        if (!signed(p) || account == null || empty(p.get("userpwd"))) return sso(5, null);
        String[] user = accounts.get(account);
        if (user == null) return sso(1012, null);
        int check = useCode(account, p.get("smsCode"));
        if (check != 1) return sso(check, null);
        user[1] = p.get("userpwd");
        return sso(1, null);
    }

    // 1 (and the code is used up), 1368 wrong or never sent, 1369 expired.
    private int useCode(String account, String code) {
        String[] sent = codes.get(account);
        if (sent == null || !sent[0].equals(code)) return 1368;
        codes.remove(account);
        return System.currentTimeMillis() - Long.parseLong(sent[1]) > codeLifetime ? 1369 : 1;
    }

    private Object update(String type, String version) {
        Map<String, Object> data = new LinkedHashMap<>();
        TreeMap<String, String> known = type == null ? null : firmware.get(type);
        if (known != null && version != null && compareVersions(known.lastKey(), version) > 0) {
            data.put("update", "1052");
            data.put("version", known.lastKey());
            data.put("url", "http://127.0.0.1:" + port() + "/app/firmware/file/" + known.lastEntry().getValue());
        } else {
            data.put("update", "0");
        }
        Map<String, Object> reply = status("1");
        reply.put("data", data);
        return reply;
    }

    // The sign is SHA-1 over all params but sign, with the secret, sorted by key ignoring case.
    private boolean signed(Map<String, String> p) {
        if (!APP_KEY.equals(p.get("appkey")) || p.get("sign") == null) return false;
        TreeMap<String, String> sorted = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        sorted.putAll(p);
        sorted.remove("sign");
        sorted.put("secret", SECRET);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return hash("SHA-1", sb.toString()).equalsIgnoreCase(p.get("sign"));
    }

    private static String hash(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String account(Map<String, String> p) {
        return !empty(p.get("phone")) ? p.get("phone") : empty(p.get("userEmail")) ? null : p.get("userEmail");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> sso(int msgCode, String data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("msgCode", msgCode);
        if (data != null) reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> data(int msgCode, Integer id, String upload) {
        Map<String, Object> reply = sso(msgCode, null);
        if (id != null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", id);
            data.put("upload", upload);
            reply.put("data", data);
        }
        return reply;
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        return reply;
    }

    // Query and body params; a multipart file part is kept as its text.
    private static Map<String, String> params(HttpExchange ex) throws java.io.IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) continue;
                String value = part.substring(head + 4, part.lastIndexOf("\r\n"));
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            decodeForm(new String(bytes.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decodeForm(String form, Map<String, String> p) throws java.io.IOException {
        if (empty(form)) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
