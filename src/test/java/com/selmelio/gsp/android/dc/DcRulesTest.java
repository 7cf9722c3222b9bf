/*
 * Tests DC rules. DataQueue writes to and reloads from the "dc_log" file, keeps at most 1024
 * entries, and limits its batches. DataHelper posts short and long forms that carry the same
 * fields. A batch the server rejects is resent with the next one. generalDc accepts only types
 * 111–299, and type 11 is sent once per install. Each test starts a fresh DcLogServer and points
 * the proxy system properties at it. Waits on DcJobTest.awaitSenderWaiting keep each record in a
 * batch of its own.
 */
package com.selmelio.gsp.android.dc;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selmelio.gsp.android.BasicEnvironment;
import com.selmelio.gsp.android.dc.model.DcServerNode;

import com.sun.net.httpserver.HttpServer;

import dcserver.DcLogServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DcRulesTest {
    private DcLogServer server;

    @Before
    public void startServer() throws Exception {
        server = DcLogServer.start();
        // The proxy properties are global to the JVM, so each test points them at its own new
        // server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void queueIsWrittenOnceFiveSecondsOldAndReloadedByANewProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "dc_log");
        DataQueue queue = new DataQueue(app);
        queue.push("a");
        queue.push("b");
        queue.flushToFile();
        // Right after the pushes the queue is not yet five seconds old, so flushing writes
        // nothing.
        assertFalse(file.exists());
        // Idling the main looper moves the Robolectric clock forward six seconds, past the
        // five-second age.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        queue.flushToFile();
        assertEquals(Arrays.asList("a", "b"), Files.readAllLines(file.toPath()));

        // A fresh DataQueue loads the entries left in dc_log, in order.
        DataQueue reloaded = new DataQueue(app);
        List<DataQueue.Entry> batch = reloaded.getSendData();
        assertEquals("a", batch.get(0).data);
        assertEquals("b", batch.get(1).data);
        // Deleting up to the index of the batch's last entry removes both a and b. With the queue
        // empty, flushing deletes the file.
        reloaded.delSendData(batch.get(1).index);
        reloaded.flushToFile();
        assertFalse(file.exists());
    }

    @Test
    public void queueKeepsTheNewest1024AndSendsTenOrUpTo40960CharsAtATime() {
        DataQueue queue = new DataQueue(RuntimeEnvironment.getApplication());
        // After 1030 pushes the limit of 1024 drops the oldest six ("0" to "5"), so the first
        // batch starts at "6".
        for (int i = 0; i < 1030; i++) {
            queue.push(String.valueOf(i));
        }
        List<DataQueue.Entry> batch = queue.getSendData();
        assertEquals(10, batch.size());
        assertEquals("6", batch.get(0).data);
        queue.push("late");
        // The "late" push does not disturb batch indexes: deleting up to the tenth entry removes
        // "6" to "15" and leaves "16" first.
        queue.delSendData(batch.get(9).index);
        assertEquals("16", queue.getSendData().get(0).data);

        // The entry that takes the batch past 40960 chars is the last one in it.
        DataQueue large = new DataQueue(RuntimeEnvironment.getApplication());
        // With 25,000-character entries, the first stays under 40,960. The second takes the batch
        // to 50,000 and is still included as the last entry, so the batch holds two of the three.
        for (int i = 0; i < 3; i++) {
            large.push("x".repeat(25000));
        }
        batch = large.getSendData();
        assertEquals(2, batch.size());
        large.delSendData(batch.get(1).index);
        assertEquals(1, large.getSendData().size());
    }

    @Test
    public void shortAndLongPostsCarryTheSameFields() throws Exception {
        // The handler runs on the server's thread, so the list it fills is synchronized.
        List<Map<String, String>> posted = Collections.synchronizedList(new ArrayList<>());
        HttpServer form = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        form.createContext("/form", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            // A "gz: on" header marks a body that is the URL-encoded base64 of deflated form data.
            // The handler peels those layers off before parsing.
            if ("on".equals(exchange.getRequestHeaders().getFirst("gz"))) {
                byte[] deflated = Base64.getDecoder().decode(URLDecoder.decode(body, ISO_8859_1));
                body = new String(new InflaterInputStream(new ByteArrayInputStream(deflated)).readAllBytes(), UTF_8);
            }
            Map<String, String> fields = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] keyAndValue = pair.split("=", 2);
                // Splitting at the first "=" only keeps any "=" in the value, such as in the url
                // field.
                fields.put(URLDecoder.decode(keyAndValue[0], UTF_8), URLDecoder.decode(keyAndValue[1], UTF_8));
            }
            posted.add(fields);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        form.start();
        System.setProperty("http.proxyPort", String.valueOf(form.getAddress().getPort()));
        try {
            Map<String, String> small = new HashMap<>();
            small.put("name", "中文");
            Map<String, String> large = new HashMap<>();
            large.put("url", "http://h/p?a=1&b=%41");
            // Four hundred multi-byte characters make the second post the long one.
            large.put("text", "中".repeat(400));
            DataHelper.respFromPost("http://dc.test/form", small);
            DataHelper.respFromPost("http://dc.test/form", large);
            // Both maps must come back field for field, whichever encoding each post used.
            assertEquals(Arrays.asList(small, large), posted);
        } finally {
            form.stop(0);
        }
    }

    @Test
    public void aRejectedBatchStaysQueuedAndGoesWithTheNextOne() throws Exception {
        GspDcAgent dc = GspDcAgent.getInstance();
        // Waiting here makes the tutorial record travel alone in the batch that gets rejected.
        DcJobTest.awaitSenderWaiting();
        server.rejectNext(1);
        dc.dcTutorial_3();
        assertEquals(1, server.awaitRequests(1, 10000));
        DcJobTest.awaitSenderWaiting();
        // The rejected request reached the server, but none of its records were accepted.
        assertEquals(0, server.awaitRecords(0, 0).size());

        // The next record goes out together with the retained one in a single batch: the 3 first,
        // then the 15.
        dc.dcStepOfTutorial_15(4);
        List<DcLogServer.Batch> batches = server.awaitRecords(2, 10000);
        assertEquals("3", batches.get(0).records.get(0).get("_ac_type"));
        assertEquals("15", batches.get(0).records.get(1).get("_ac_type"));
        DcJobTest.awaitSenderWaiting();
        dc.dcTutorial_3();
        // The third record, sent after an idle wait, forms a second batch of its own.
        batches = server.awaitRecords(3, 10000);
        assertEquals(2, batches.size());
        assertEquals(1, batches.get(1).records.size());
    }

    @Test
    public void generalDcTakesTypes111To299AndDc11IsSentOncePerInstall() throws Exception {
        GspDcAgent dc = GspDcAgent.getInstance();
        List<String> types = new ArrayList<>();
        // The callback sees the _ac_type of every record the agent queues.
        dc.addDcCallback((type, params) -> types.add(params.get("_ac_type")));
        DcJobTest.awaitSenderWaiting();
        // 110 and 300 lie just outside the accepted 111–299 range, so only 111 and 299 are queued.
        for (int type : new int[] {110, 111, 299, 300}) {
            Map<String, String> params = new HashMap<>();
            // The note holds characters reserved in forms and URLs, plus non-ASCII text. The
            // server must receive it unchanged.
            params.put("note", "a&b=c+d %/\"中文\"");
            dc.generalDc(type, params);
        }
        dc.dcUserActivate_11(GspDcAgent.UserActiveCategory.FIRST_OPEN, null);
        // The repeated first-open call is ignored, so "11" appears only once.
        dc.dcUserActivate_11(GspDcAgent.UserActiveCategory.FIRST_OPEN, null);
        assertEquals(Arrays.asList("111", "299", "11"), types);
        Map<String, String> record = server.awaitRecords(3, 10000).get(0).records.get(0);
        assertEquals("111", record.get("_ac_type"));
        assertEquals("a&b=c+d %/\"中文\"", record.get("note"));

        // An agent built with an empty unique key must queue nothing, so its callback never fires.
        GspDcAgent keyless = new GspDcAgent(BasicEnvironment.getInstance(), DcServerNode.CN, "", "he", null);
        keyless.addDcCallback((type, params) -> fail("queued without a unique key"));
        keyless.generalDc(111, new HashMap<>());
    }
}
