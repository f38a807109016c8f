// Local stand-in for the app's own web servers (ApiKeys STUDIOADMIN and PAPERBOY) and for the
// Amazon S3 and SNS calls the app makes (see Aws), on 127.0.0.1.
// It serves the config, content and campaign packages and pages from files in its data dir,
// stores subscriptions, feedback and S3 uploads under data dir/received, hands out S3 session
// credentials, runs the contest draw and reward claim, and signs in the accounts of
// data dir/login.json. license_access and application_access always refuse.
// Start: java -cp target/classes com.pelrotia.server.LocalServer [port] [dataDir]
package com.pelrotia.server;

import com.pelrotia.app.grade4.math.util.DateFormats;
import com.pelrotia.app.grade4.math.util.crypto.HashUtils;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class LocalServer {
    public static final int DEFAULT_PORT = 8089;

    /** Chance in percent that a contest entry wins the campaign's jackpot. */
    public static int drawChance = 50;

    private static ServerSocket server;
    private static ExecutorService executor;
    private static Future<?> acceptor;

    static File dataDir;
    static final SecureRandom random = new SecureRandom();
    /** S3 session credentials handed out: access key id -> session token. */
    static final Map<String, String> sessions = new HashMap<>();
    private static final Pattern LOGIN = Pattern.compile("/studioadmin/login_services/[^/]+/(nonce|login)");
    private static final Set<String> nonces = new HashSet<>();
    private static final Set<String> contestEntries = new HashSet<>();
    /** Contest tokens of winning entries -> claimed. */
    private static final Map<String, Boolean> rewards = new HashMap<>();

    private LocalServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        if (args.length > 1) {
            System.setProperty("pelrotia.server.data", args[1]);
        }
        start(port);
        System.out.println("Local server on http://127.0.0.1:" + port + "/ with data in " + dataDir.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1; its data dir is system property pelrotia.server.data, or stubs/server-data. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        dataDir = new File(System.getProperty("pelrotia.server.data", "stubs/server-data"));
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        executor = Executors.newCachedThreadPool();
        acceptor = executor.submit(new Acceptor(server));
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            try {
                // The port is free again only once the acceptor's blocked accept() has returned.
                acceptor.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IOException("the server did not stop", e);
            }
            executor.shutdownNow();
            server = null;
        }
    }

    private static final class Acceptor implements Runnable {
        private final ServerSocket socket;

        Acceptor(ServerSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                try {
                    final Socket connection = socket.accept();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            handle(connection);
                        }
                    });
                } catch (IOException | RejectedExecutionException e) {
                    // closed by stop()
                }
            }
        }
    }

    private static void handle(Socket connection) {
        try (Socket socket = connection) {
            socket.setSoTimeout(60000);
            Http http = Http.read(new BufferedInputStream(socket.getInputStream()), new BufferedOutputStream(socket.getOutputStream()));
            try {
                if (http.path.startsWith("/s3/") || http.path.equals("/sns/")) {
                    Aws.handle(http);
                } else if (http.method.equals("GET")) {
                    get(http);
                } else if (http.method.equals("POST")) {
                    post(http, http.text());
                } else {
                    http.respond(405, "text/plain", "method not allowed");
                }
            } catch (IllegalArgumentException e) {
                http.respond(400, "text/plain", "bad request: " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                http.respond(500, "text/plain", "server error");
            }
        } catch (Exception e) {
            // the client went away or sent no HTTP
        }
    }

    private static void get(Http http) throws Exception {
        Matcher login = LOGIN.matcher(http.path);
        File file = published(http.path);
        if (login.matches() && login.group(1).equals("nonce")) {
            String nonce = token(32);
            synchronized (nonces) {
                nonces.add(nonce);
            }
            http.respond(200, "application/json", Json.write(result("nonce", nonce)));
        } else if (file != null) {
            String name = file.getName();
            http.respond(file, name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html; charset=utf-8"
                    : name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        } else {
            http.respond(404, "text/plain", "not found");
        }
    }

    /** The data dir file a /paperboy/ path names: any file in a folder of the data dir but received/. */
    static File published(String path) throws IOException {
        File file = new File(dataDir, path.startsWith("/paperboy/") ? path.substring("/paperboy/".length()) : "");
        String root = dataDir.getCanonicalPath() + File.separator;
        String name = file.getCanonicalPath();
        boolean inFolder = name.startsWith(root) && name.indexOf(File.separatorChar, root.length()) > 0;
        return file.isFile() && inFolder && !name.startsWith(root + "received" + File.separator) ? file : null;
    }

    private static void post(Http http, String body) throws Exception {
        Matcher login = LOGIN.matcher(http.path);
        if (login.matches() && login.group(1).equals("login")) {
            login(http, Json.parseObject(body));
            return;
        }
        switch (http.path) {
            case "/paperboy/subscriber/subscribe":
                subscribe(http, Json.parseObject(body));
                break;
            case "/paperboy/feedbacks.json":
                Json.parseObject(body);
                store("feedbacks/" + System.currentTimeMillis() + "-" + UUID.randomUUID() + ".json", body, false);
                http.respond(200, "application/json", "{\"status\":\"ok\"}");
                break;
            case "/paperboy/s3_token_credentials":
                s3Credentials(http, body);
                break;
            case "/studioadmin/draw_register":
                drawRegister(http, Json.parseObject(decrypt(body, ApiKeys.CONTEST_KEY, ApiKeys.CONTEST_IV)));
                break;
            case "/studioadmin/draw_reward":
                drawReward(http, Json.parseObject(decrypt(body, ApiKeys.CONTEST_KEY, ApiKeys.CONTEST_IV)));
                break;
            case "/studioadmin/license_access":
                licenseAccess(http, Json.parseObject(decrypt(body, ApiKeys.LICENSE_KEY, ApiKeys.LICENSE_IV)));
                break;
            case "/studioadmin/application_access":
                Json.parseObject(decrypt(body, ApiKeys.LICENSE_KEY, ApiKeys.LICENSE_IV));
                sendEncrypted(http, ApiKeys.LICENSE_KEY, ApiKeys.LICENSE_IV, result("status", 2L));
                break;
            default:
                http.respond(404, "text/plain", "not found");
        }
    }

    private static void subscribe(Http http, Map<String, Object> request) throws IOException {
        String email = string(request, "email");
        String list = string(request, "mailing_list");
        if (email.isEmpty() || !email.contains("@") || list.isEmpty()) {
            http.respond(422, "application/json", "{\"status\":\"invalid\"}");
            return;
        }
        store("subscribers.json", Json.write(result("email", email, "mailing_list", list)) + "\n", true);
        http.respond(200, "application/json", "{\"status\":\"ok\"}");
    }

    /** The request is the app's 10-character nonce followed by its identifier. */
    private static void s3Credentials(Http http, String body) throws Exception {
        String request = decrypt(body, ApiKeys.S3_CREDENTIALS_KEY, ApiKeys.S3_CREDENTIALS_IV);
        if (request.length() < 10) {
            throw new IllegalArgumentException("no nonce");
        }
        // The key id takes the ASIA prefix of AWS temporary credentials but has no expiry, unlike
        // those. The sessions map keeps every pair until the process ends.
        String accessKey = "ASIA" + token(16).toUpperCase();
        String sessionToken = token(64);
        synchronized (sessions) {
            sessions.put(accessKey, sessionToken);
        }
        sendEncrypted(http, ApiKeys.S3_CREDENTIALS_KEY, ApiKeys.S3_CREDENTIALS_IV, result(
                "status", "ok", "nonce", request.substring(0, 10), "access_key_id", accessKey,
                "secret_access_key", token(40), "session_token", sessionToken));
    }

    /** Status 4: the entry wins the jackpot; 2: the device already played this contest today; 1: no such contest; 0: lost. */
    private static void drawRegister(Http http, Map<String, Object> request) throws Exception {
        String jackpot = Catalogue.contestJackpot(string(request, "application_uid"), request.get("contest_id"));
        Map<String, Object> response;
        if (jackpot == null) {
            response = result("status", 1L);
        } else {
            String entry = request.get("contest_id") + " " + string(request, "device_uid") + " " + (System.currentTimeMillis() / 86400000L);
            boolean first;
            synchronized (contestEntries) {
                first = contestEntries.add(entry);
            }
            if (!first) {
                response = result("status", 2L);
            } else if (random.nextInt(100) < drawChance) {
                String token = token(32);
                synchronized (rewards) {
                    rewards.put(token, false);
                }
                response = result("status", 4L, "token", token, "prize", jackpot);
            } else {
                response = result("status", 0L);
            }
        }
        sendEncrypted(http, ApiKeys.CONTEST_KEY, ApiKeys.CONTEST_IV, response);
    }

    /** Status 0: the reward is claimed; 2: it was claimed before; 1: unknown token. */
    private static void drawReward(Http http, Map<String, Object> request) throws Exception {
        long status;
        synchronized (rewards) {
            Boolean claimed = rewards.get(string(request, "token"));
            status = claimed == null ? 1L : claimed ? 2L : 0L;
            if (status == 0L) {
                rewards.put(string(request, "token"), true);
            }
        }
        sendEncrypted(http, ApiKeys.CONTEST_KEY, ApiKeys.CONTEST_IV, result("status", status));
    }

    /**
     * A plain sign-in: the token must be HashUtils.hash(nonce + secret) for a nonce handed out,
     * and the login and password those of an account, both from data dir/login.json.
     */
    private static void login(Http http, Map<String, Object> request) throws Exception {
        Map<String, Object> accounts = Json.parseObject(new String(Files.readAllBytes(new File(dataDir, "login.json").toPath()), StandardCharsets.UTF_8));
        String secret = string(accounts, "secret");
        boolean verified = false;
        synchronized (nonces) {
            for (String nonce : nonces) {
                if (HashUtils.hash(nonce + secret).equals(string(request, "authenticity_token"))) {
                    verified = nonces.remove(nonce);
                    break;
                }
            }
        }
        Map<String, Object> response = result("status", "invalid_token", "message", "The sign-in request could not be verified.");
        if (verified) {
            response = result("status", "invalid_credentials", "message", "Wrong login or password.");
            for (Object item : (List<?>) accounts.get("accounts")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> account = (Map<String, Object>) item;
                if (string(account, "login").equals(string(request, "login")) && string(account, "password").equals(string(request, "password"))) {
                    response = result("status", "ok", "user", result("id", account.get("id"), "first_name", string(account, "first_name")),
                            "login_expiration_date", DateFormats.dateFormat().format(new Date(System.currentTimeMillis() + 30L * 86400000L)));
                }
            }
        }
        http.respond(200, "application/json", Json.write(response));
    }

    /** The licence server always refuses (status 1), echoing the nonce. */
    private static void licenseAccess(Http http, Map<String, Object> request) throws Exception {
        sendEncrypted(http, ApiKeys.LICENSE_KEY, ApiKeys.LICENSE_IV, result("status", 1L, "nonce", string(request, "nonce")));
    }

    static Map<String, Object> result(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static String string(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    static String token(int length) {
        StringBuilder out = new StringBuilder();
        while (out.length() < length) {
            out.append(Character.forDigit(random.nextInt(36), 36));
        }
        return out.toString();
    }

    /** The app's envelope: Base64 (any line breaks) of AES/CBC/PKCS5 with the key and IV given in hex. */
    static String decrypt(String body, ApiKeys key, ApiKeys iv) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(body.trim());
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not an envelope of this endpoint");
        }
    }

    static String encrypt(String text, ApiKeys key, ApiKeys iv) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data) + "\n";
    }

    private static Cipher cipher(int mode, ApiKeys key, ApiKeys iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hex(key.value), "AES"), new IvParameterSpec(hex(iv.value)));
        return cipher;
    }

    private static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static void sendEncrypted(Http http, ApiKeys key, ApiKeys iv, Map<String, Object> response) throws Exception {
        http.respond(200, "text/plain", encrypt(Json.write(response), key, iv));
    }

    static void store(String name, String text, boolean append) throws IOException {
        store(name, text.getBytes(StandardCharsets.UTF_8), append);
    }

    static synchronized void store(String name, byte[] data, boolean append) throws IOException {
        File file = new File(new File(dataDir, "received"), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    }
}
