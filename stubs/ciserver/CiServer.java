// Stand-in for the CI server that the CI update service (CIServiceHelper) talks to, which can't be
// had here: a small working replacement on 127.0.0.1. It records the login info sent to
// create_udid.php, answers latestversion_session.php with the latest version a run gives it (204
// while there is none) and serves projects/<pkg>/<version>/<pkg>.apk for the apk files a run
// gives it (404 for any other path). It stops by itself after LIFETIME_SECONDS.
package ciserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CiServer implements AutoCloseable {

    public static final int LIFETIME_SECONDS = 120;
    private static final int MAX_RECORDS = 100;

    private final HttpServer server;
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();
    private final List<Map<String, String>> logins = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> polls = new CopyOnWriteArrayList<>();
    private volatile String latestVersion;

    private CiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(LIFETIME_SECONDS * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            server.stop(0);
        }, "ci-server-stopper");
        stopper.setDaemon(true);
        stopper.start();
    }

    public static CiServer start() throws IOException {
        return new CiServer();
    }

    /** The base URL to hand to ApplicationHelper.startCiService, e.g. http://127.0.0.1:40123 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    public void putApk(String packageName, String version, byte[] apk) {
        apks.put("projects/" + packageName + "/" + version + "/" + packageName + ".apk", apk);
    }

    /** The query fields of each create_udid.php request, oldest first. */
    public List<Map<String, String>> getLogins() {
        return logins;
    }

    /** The query fields of each latestversion_session.php request, oldest first. */
    public List<Map<String, String>> getPolls() {
        return polls;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
        int code = 404;
        if (path.equals("create_udid.php")) {
            record(logins, query);
            body = "ok".getBytes(StandardCharsets.UTF_8);
            code = 200;
        } else if (path.equals("latestversion_session.php")) {
            record(polls, query);
            String latest = latestVersion;
            body = latest == null ? null : latest.getBytes(StandardCharsets.UTF_8);
            code = latest == null ? 204 : 200;
        } else if (apks.containsKey(path)) {
            body = apks.get(path);
            code = 200;
        }
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static void record(List<Map<String, String>> records, Map<String, String> query) {
        if (records.size() < MAX_RECORDS) {
            records.add(query);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
