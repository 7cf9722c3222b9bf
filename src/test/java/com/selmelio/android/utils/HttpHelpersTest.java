/*
 * Tests HttpUtil and the gsp HttpUtils against one in-process loopback HttpServer. The @Before
 * step installs that server as the HTTP proxy, so requests aimed at the closed BASE address can
 * only be answered through it. The single answer handler chooses the status, echo body, file body
 * or gzip encoding from the request path. The tests then check status handling, form encoding,
 * return of pooled connections after failures, download byte counts and progress, gzip only on
 * request, and URLBuilder output read back by parseQuery.
 */
package com.selmelio.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import com.selmelio.gsp.android.utils.HttpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HttpUtil and gsp HttpUtils against a loopback server that also serves as their proxy: the target
 * 127.0.0.1:1 is closed, so an answer proves the request went through the proxy properties.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    private static final String BASE = "http://127.0.0.1:1";
    /**
     * FILE is 10,000 bytes of one repeating pattern, so its gzip form is clearly smaller. The
     * "zipped < FILE.length" assertions depend on that.
     */
    private static final byte[] FILE = "0123456789".repeat(1000).getBytes(StandardCharsets.UTF_8);
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port. A backlog of 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", HttpHelpersTest::answer);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void useServerAsProxy() {
        // This runs before every test because gspHttpUtilsStatusRulesAndProxyFromProperties clears
        // the proxy. Without it, later tests would try to reach the closed port 1.
        HttpUtil.setProxy("127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * /s/CODE answers CODE; /echo answers the method and body; /file and /gz (gzip when asked) answer FILE;
     * /bad marks its plain answer gzip.
     */
    private static void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // The default body is "<METHOD>:<request body>", so a GET without a body echoes "GET:" and
        // a POST of "raw" echoes "POST:raw".
        byte[] body = (ex.getRequestMethod() + ":" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        // For example "/s/404" answers 404 and "/s/204" answers 204. Every other path answers 200.
        int code = path.startsWith("/s/") ? Integer.parseInt(path.substring(3)) : 200;
        if (path.startsWith("/file") || path.startsWith("/gz")) {
            body = FILE;
            String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
            // Compression happens only when the request asks for gzip. This lets the tests tell
            // whether a client sent Accept-Encoding.
            if (path.startsWith("/gz") && accept != null && accept.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(FILE);
                }
                body = zipped.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
        }
        if (path.startsWith("/bad")) {
            // The plain echo body is labelled gzip, so any client that trusts the header fails
            // while decompressing.
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        // A length of -1 declares that no body follows, which a 204 must not have. Every other
        // answer gets an exact Content-Length.
        ex.sendResponseHeaders(code, code == 204 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (code != 204) {
                out.write(body);
            }
        }
    }

    @Test
    public void httpUtilStatusRules() throws Exception {
        assertEquals("GET:", HttpUtil.get(BASE + "/echo"));
        // A 204 gives an empty string, not an error and not null.
        assertEquals("", HttpUtil.get(BASE + "/s/204"));
        // Form values are URL-encoded as UTF-8: "中" becomes %E4%B8%AD.
        assertEquals("POST:a=1&b=%E4%B8%AD", HttpUtil.post(BASE + "/echo", new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "中")));
        assertEquals("POST:raw", HttpUtil.post(BASE + "/echo", "raw".getBytes()));
        // More failures than the pool's 20 connections per route: each must give its connection back.
        for (int i = 0; i < 21; i++) {
            try {
                HttpUtil.get(BASE + "/s/404");
                fail();
            } catch (IOException expected) {
                // The exception message is fixed text built from the status code.
                assertEquals("response code is 404", expected.getMessage());
            }
        }
        try {
            HttpUtil.post(BASE + "/s/500", "x".getBytes());
            fail();
        } catch (IOException expected) {
        }
        assertEquals("GET:", HttpUtil.get(BASE + "/echo"));
    }

    /**
     * A leaked connection would leave a later request waiting for the pool; the timeout turns such
     * a wait into a test failure.
     */
    @Test(timeout = 60000)
    public void httpUtilDownloadsRawWithProgressAndUnzipsOnlyGzipAnswers() throws Exception {
        File dir = Files.createTempDirectory("http").toFile();
        String file = new File(dir, "f").getPath();
        long[] progress = new long[2];
        // The download returns the number of bytes received. The listener's last call must report
        // (done, total) as (10000, 10000).
        assertEquals(FILE.length, HttpUtil.download(BASE + "/gz", file, (done, total) -> {
            progress[0] = done;
            progress[1] = total;
        }));
        assertArrayEquals(FILE, Files.readAllBytes(new File(file).toPath()));
        assertArrayEquals(new long[] {FILE.length, FILE.length}, progress);
        // With the gzip flag the return value is the compressed byte count, which is below 10,000,
        // while the file written still holds the full unpacked FILE.
        long zipped = HttpUtil.download(BASE + "/gz", file, true);
        assertTrue(zipped > 0 && zipped < FILE.length);
        assertArrayEquals(FILE, Files.readAllBytes(new File(file).toPath()));
        // /file never compresses, so even with the gzip flag the plain body is stored and all
        // 10,000 bytes are counted.
        assertEquals(FILE.length, HttpUtil.download(BASE + "/file", file, true));
        assertArrayEquals(FILE, Files.readAllBytes(new File(file).toPath()));
        File missing = new File(dir, "missing");
        for (int i = 0; i < 21; i++) {
            try {
                HttpUtil.download(BASE + "/s/404", missing.getPath());
                fail();
            } catch (IOException expected) {
            }
            // A body that fails to unzip midway gives its pooled connection back too.
            try {
                HttpUtil.download(BASE + "/bad", file, true);
                fail();
            } catch (IOException expected) {
            }
        }
        // A download that fails with 404 must not create its target file.
        assertFalse(missing.exists());
        assertEquals("GET:", HttpUtil.get(BASE + "/echo"));
    }

    @Test
    public void gspHttpUtilsStatusRulesAndProxyFromProperties() throws Exception {
        assertEquals("GET:", HttpUtils.stringFromUrl(BASE + "/echo"));
        assertEquals("", HttpUtils.stringFromUrl(BASE + "/s/204"));
        // bytesFromUrl gives an empty array for 204, never null.
        assertArrayEquals(new byte[0], HttpUtils.bytesFromUrl(BASE + "/s/204"));
        assertArrayEquals(FILE, HttpUtils.bytesFromUrl(BASE + "/file"));
        // Unlike HttpUtil.post, this encoder turns a space into "+", and still writes "中" as UTF-8
        // percent escapes.
        assertEquals("POST:k=v+w%E4%B8%AD", HttpUtils.stringFromPost(BASE + "/echo", Collections.singletonMap("k", "v w中")));
        assertEquals("POST:text", HttpUtils.stringFromPost(BASE + "/echo", "text"));
        assertEquals("POST:raw", HttpUtils.stringFromPost(BASE + "/echo", "raw".getBytes()));
        assertEquals("", HttpUtils.stringFromPost(BASE + "/s/204", "x"));
        assertEquals("", HttpUtils.stringFromPost(BASE + "/s/204", Collections.singletonMap("k", "v")));
        try {
            HttpUtils.stringFromUrl(BASE + "/s/404");
            fail();
        } catch (IOException expected) {
        }
        try {
            HttpUtils.stringFromPost(BASE + "/s/500", Collections.singletonMap("k", "v"));
            fail();
        } catch (IOException expected) {
        }
        File file = File.createTempFile("gsp", "");
        long zipped = HttpUtils.downloadFromUrl(BASE + "/gz", file.getPath(), true);
        assertTrue(zipped > 0 && zipped < FILE.length);
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        assertEquals(FILE.length, HttpUtils.downloadFromUrl(BASE + "/gz", file.getPath()));
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        // The cast selects the String overload. Passing null must remove the proxy system
        // properties, as the next line checks.
        HttpUtil.setProxy((String) null);
        assertNull(System.getProperty("http.proxyHost"));
        // With no proxy left, the server is called directly on its own port and still echoes
        // "GET:".
        assertEquals("GET:", HttpUtils.stringFromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/echo"));
    }

    @Test
    public void urlBuilderQueryParsesBack() {
        // Without any put, the URL comes back unchanged and has no "?".
        assertEquals("http://h/p", new HttpUtil.URLBuilder("http://h/p").toString());
        // The value holds a space, "&", "=" and non-ASCII text, and a null value is added through
        // the map overload. Both must survive encoding.
        String url = new HttpUtil.URLBuilder("http://h/p").put("a", "中 x&y=1")
                .put(Collections.singletonMap("b", (String) null)).toString();
        // The base URL and its "?" are cut off so that only the query string is parsed.
        Map<String, String> query = HttpUtils.parseQuery(url.substring("http://h/p?".length()));
        assertEquals(2, query.size());
        assertEquals("中 x&y=1", query.get("a"));
        // A null value comes back as an empty string, not as a missing key.
        assertEquals("", query.get("b"));
        // A null query gives null, not an empty map.
        assertNull(HttpUtils.parseQuery(null));
    }
}
