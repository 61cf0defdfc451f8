/*
 * The stand-in for the app's server (stubs/gateway), for tests and local tries; not the real server.
 * It answers the app's gateway, data-file, subtitle and crash-log URLs on 127.0.0.1 from its own
 * catalogue (stubs/gateway/data), keeping accounts and tokens in memory while it runs.
 */
package gateway;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

/**
 * The stand-in's HTTP side. POST /gateway.do takes the request's fields as a form plus
 * service=&lt;code&gt; and answers HTTP 200 with {"code": 0, "msg": "", "data": {...}}: code 0 is ok,
 * any other code is a refusal whose msg the screen shows. Each area (Base, Streams, Accounts, Wallet)
 * registers its services by code in one map that gateway.do dispatches through.
 * GET /download-v2.do?id=&lt;region&gt; is a region's data file (7z), GET /download.do?id=&lt;version&gt;
 * the app version's update package (an APK built when asked for, see {@link Apk}), GET /srt/&lt;file&gt; a
 * subtitle file, POST /crashlog.do keeps a crash log.
 */
public class Gateway {

    /** One service: the data object of its answer, or a {@link Refusal}. */
    public interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    /** A refusal: the answer's code (not 0) and the msg the screen shows. */
    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A crash log as the app uploaded it. */
    public static class CrashLog {
        public final String user;
        public final String file;
        public final String body;

        CrashLog(String user, String file, String body) {
            this.user = user;
            this.file = file;
            this.body = body;
        }
    }

    private final Map<String, Handler> services = new HashMap<>();
    private final List<CrashLog> crashLogs = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private final Catalogue catalogue;
    private final Accounts accounts;
    private final Streams streams;
    private volatile int release;
    private volatile String apkUrl;
    private volatile String apkBackupUrl;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile Billing billing = Billing.DECLINE;
    private volatile int paceBytes;
    private volatile long paceMs;

    private Gateway(int port, File dataDir) throws IOException {
        catalogue = new Catalogue(dataDir);
        accounts = new Accounts(catalogue);
        streams = new Streams(this, catalogue, accounts);
        new Base(this, catalogue).register(services);
        streams.register(services);
        accounts.register(services);
        new Wallet(this, catalogue, accounts).register(services);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gateway.do", this::gateway);
        server.createContext("/download-v2.do", this::downloadV2);
        server.createContext("/download.do", this::download);
        server.createContext("/srt/", this::subtitle);
        server.createContext("/crashlog.do", this::crashlog);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: any free port) with the catalogue in dataDir. */
    public static Gateway start(int port, File dataDir) throws IOException {
        return new Gateway(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8090; the gateway is at baseUrl() + "/gateway.do". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Hands in the billing that pay, use_tvcode and lv_extend ask; null restores the declining one. */
    public void setBilling(Billing billing) {
        this.billing = billing == null ? Billing.DECLINE : billing;
    }

    Billing billing() {
        return billing;
    }

    /**
     * Sends each data file in pieces of bytes with a pause of ms after each, as a slow line would
     * (0 bytes: at once, the default), so that a download's progress and its cancel can be seen.
     */
    public void setDataFilePace(int bytes, long ms) {
        this.paceBytes = bytes;
        this.paceMs = ms;
    }

    /** The crash logs received so far, oldest first. */
    public List<CrashLog> crashLogs() {
        return Collections.unmodifiableList(crashLogs);
    }

    /** Each request so far, oldest first: "/gateway.do &lt;service&gt;", or a download's path and query. */
    public List<String> requests() {
        return Collections.unmodifiableList(requests);
    }

    /**
     * For tests: from now on the versions are {@code step} releases after the catalogue's (0: the
     * catalogue's own). Each data version (STREAM_FILE) and app version (PLAYER_APK) has its code
     * raised by step and "-step" after its name, and the data files and the APK that download.do
     * builds carry them. apkUrl and apkBackupUrl, when not null, are the app version's dwn_url and
     * bak_url.
     */
    public void release(int step, String apkUrl, String apkBackupUrl) {
        this.apkUrl = apkUrl;
        this.apkBackupUrl = apkBackupUrl;
        this.release = step;
    }

    /** A catalogue version as the current release has it (a copy). */
    JSONObject released(JSONObject version) {
        try {
            JSONObject copy = Catalogue.copy(version);
            int type = copy.optInt("type");
            if (release != 0 && (type == 1 || type == 2)) {
                copy.put("code", copy.optLong("code") + release).put("name", copy.optString("name") + "-" + release);
            }
            if (type == 1 && apkUrl != null) {
                copy.put("dwn_url", apkUrl);
            }
            if (type == 1 && apkBackupUrl != null) {
                copy.put("bak_url", apkBackupUrl);
            }
            return copy;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code send_code made for an e-mail (what a mail would carry); null when none. */
    public String sentCode(String email) {
        synchronized (lock) {
            return accounts.sentCode(email);
        }
    }

    /**
     * For tests: the account's membership waits to be settled, as after a payment the server has
     * not confirmed yet; its user carries UserFlag.PENDING_MEMBER_EXPIRE_DATE until a status asks.
     */
    public void setPendingMember(String email) {
        synchronized (lock) {
            accounts.markPendingMember(email);
        }
    }

    /** A stream's views and likes: the catalogue's counts plus what watching and thumb_up added. */
    public int[] counts(long streamId) {
        synchronized (lock) {
            return streams.counts(streamId);
        }
    }

    /** Args: port (default 8090), data directory (default stubs/gateway/data); env DATA_FILE_PACE, see below. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/gateway/data");
        Gateway gateway = start(port, dataDir);
        // DATA_FILE_PACE=bytes:ms (e.g. 128:300) sends the data files slowly, to watch or cancel a download.
        String pace = System.getenv("DATA_FILE_PACE");
        if (pace != null && pace.matches("\\d+:\\d+")) {
            gateway.setDataFilePace(Integer.parseInt(pace.split(":")[0]), Long.parseLong(pace.split(":")[1]));
        }
        System.out.println("Server stand-in (not the real server) at " + gateway.baseUrl()
                + " - gateway " + gateway.baseUrl() + "/gateway.do, catalogue " + dataDir.getAbsolutePath());
    }

    private void gateway(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain; charset=utf-8", bytes("Use POST"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : readBody(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String service = params.getOrDefault("service", "");
        requests.add("/gateway.do " + service);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "");
        answer.put("data", new JSONObject());
        Handler handler = services.get(service);
        try {
            if (handler == null) {
                throw new Refusal(404, "Unknown service: " + service);
            }
            synchronized (lock) {
                JSONObject data = handler.handle(new Request(params));
                answer.put("data", data == null ? new JSONObject() : data);
            }
        } catch (Refusal refusal) {
            answer.put("code", refusal.code);
            answer.put("msg", refusal.getMessage());
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            answer.put("code", 500);
            answer.put("msg", "Server error: " + e.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", bytes(new JSONObject(answer).toString()));
    }

    private void downloadV2(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add("/download-v2.do " + query);
        Integer regionId = queryId(query);
        byte[] file;
        try {
            synchronized (lock) {
                file = regionId == null ? null : streams.dataFile(regionId);
            }
        } catch (Exception | LinkageError e) {
            // e.g. NoClassDefFoundError org/tukaani/xz/...: commons-compress's 7z coders need XZ for Java.
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", bytes("Cannot build the data file: " + e));
            return;
        }
        if (file == null) {
            send(exchange, 404, "text/plain; charset=utf-8", bytes("No data file for region " + regionId));
        } else if (paceBytes <= 0) {
            send(exchange, 200, "application/x-7z-compressed", file);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/x-7z-compressed");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = 0; at < file.length; at += paceBytes) {
                    out.write(file, at, Math.min(paceBytes, file.length - at));
                    out.flush();
                    Thread.sleep(paceMs);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                exchange.close();
            }
        }
    }

    /** The update package of the app version (PLAYER_APK or TEST_APK) whose id the query gives. */
    private void download(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add("/download.do " + query);
        Integer id = queryId(query);
        JSONObject version = null;
        for (JSONObject candidate : id == null ? List.<JSONObject>of() : catalogue.list("versions")) {
            int type = candidate.optInt("type");
            if ((type == 1 || type == 11) && candidate.optInt("id") == id) {
                version = released(candidate);
            }
        }
        if (version == null) {
            send(exchange, 404, "text/plain; charset=utf-8", bytes("No app version for " + query));
            return;
        }
        try {
            send(exchange, 200, "application/vnd.android.package-archive",
                    Apk.build(version.optLong("code"), version.optString("name")));
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", bytes("Cannot build the APK: " + e));
        }
    }

    private void subtitle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text = streams.subtitleFile(path.substring("/srt/".length()));
        if (text == null) {
            send(exchange, 404, "text/plain; charset=utf-8", bytes("Not found"));
        } else {
            send(exchange, 200, "application/x-subrip; charset=utf-8", bytes(text));
        }
    }

    private void crashlog(HttpExchange exchange) throws IOException {
        String user = exchange.getRequestHeaders().getFirst("TV_CRASH_USER");
        String file = exchange.getRequestHeaders().getFirst("TV_CRASH_FILE");
        crashLogs.add(new CrashLog(user, file, readBody(exchange)));
        System.out.println("[stand-in] crash log received: user " + user + ", file " + file);
        send(exchange, 200, "application/json; charset=utf-8", bytes("{\"code\":0,\"msg\":\"\",\"data\":{}}"));
    }

    /** The number of the query's last id=, or null. */
    private static Integer queryId(String query) {
        Integer id = null;
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("id=") && pair.substring(3).matches("\\d{1,9}")) {
                id = Integer.parseInt(pair.substring(3));
            }
        }
        return id;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
