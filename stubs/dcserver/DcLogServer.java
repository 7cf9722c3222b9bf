// Replacement for the Gsp DC log server (restapi.php on DcServerNode's hosts), which can't be had here.
// It listens on 127.0.0.1 only and is reached as the HTTP proxy the app is given (http.proxyHost and
// http.proxyPort, read by gsp HttpUtils), so it receives DataHelper's absolute-URI posts and never the
// fixed addresses. It undoes DataHelper.respFromPostDeflate (URL encoding, Base64, deflate, marked by the
// "gz: on" header), reads the form's URL-encoded _uniq_key and _batch_value and keeps each record of the batch
// with its values URL-decoded. DataHelper only reads the status: 200 accepts a batch, anything else leaves it queued.
// Bounded: bodies up to MAX_BODY bytes, at most MAX_BATCHES batches; it stops by itself after LIFETIME_MS.
package dcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DcLogServer {
    private static final int MAX_BODY = 1 << 20;
    private static final int MAX_BATCHES = 1000;
    private static final long LIFETIME_MS = 120_000;

    /** One accepted post: the URL the app asked for, its _uniq_key and its decoded records. */
    public static final class Batch {
        public final String url;
        public final String uniqKey;
        public final List<Map<String, String>> records;

        Batch(String url, String uniqKey, List<Map<String, String>> records) {
            this.url = url;
            this.uniqKey = uniqKey;
            this.records = records;
        }
    }

    private final HttpServer server;
    private final List<Batch> batches = new ArrayList<>();
    private int recordCount;
    private int requests;
    private int rejects;

    private DcLogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/restapi.php", this::handle);
        server.start();
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(LIFETIME_MS);
            } catch (InterruptedException ignored) {
            }
            stop();
        }, "DcLogServer-stop");
        stopper.setDaemon(true);
        stopper.start();
    }

    /** Starts a server on a free loopback port. */
    public static DcLogServer start() throws IOException {
        return new DcLogServer();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Answers the next count posts with 503, as a busy server does. */
    public synchronized void rejectNext(int count) {
        rejects = count;
    }

    /** Waits until count records were accepted in all, or the timeout; returns the batches accepted so far. */
    public synchronized List<Batch> awaitRecords(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (recordCount < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(batches);
    }

    /** Waits until count posts were answered, accepted or not, or the timeout; returns how many were. */
    public synchronized int awaitRequests(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (requests < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Batch batch = null;
        int status;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readNBytes(MAX_BODY + 1);
            synchronized (this) {
                if (rejects > 0) {
                    rejects--;
                    status = 503;
                } else if (batches.size() >= MAX_BATCHES || body.length > MAX_BODY) {
                    status = 413;
                } else {
                    batch = decode(exchange, body);
                    status = batch != null ? 200 : 400;
                }
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
        // Counted once the answer is out, so a stop() after an await does not cut off an accepted batch.
        synchronized (this) {
            if (batch != null) {
                batches.add(batch);
                recordCount += batch.records.size();
            }
            requests++;
            notifyAll();
        }
    }

    private static Batch decode(HttpExchange exchange, byte[] body) {
        if (!"POST".equals(exchange.getRequestMethod())
                || !"on".equals(exchange.getRequestHeaders().getFirst("gz"))) {
            return null;
        }
        try {
            String base64 = URLDecoder.decode(new String(body, StandardCharsets.ISO_8859_1), "ISO-8859-1");
            InputStream inflater = new InflaterInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
            String form = new String(inflater.readAllBytes(), StandardCharsets.UTF_8);
            // DataHelper URL-encodes each key and value of the form; the record values inside are URL-encoded again.
            Map<String, String> fields = new HashMap<>();
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            JSONArray array = new JSONArray(fields.get("_batch_value"));
            List<Map<String, String>> records = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Map<String, String> record = new LinkedHashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    record.put(key, URLDecoder.decode(json.getString(key), "UTF-8"));
                }
                records.add(record);
            }
            return new Batch(exchange.getRequestURI().toString(), fields.get("_uniq_key"), records);
        } catch (Exception e) {
            return null;
        }
    }
}
