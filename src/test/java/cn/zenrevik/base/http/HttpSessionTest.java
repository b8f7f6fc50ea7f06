package cn.zenrevik.base.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.zenrevik.base.config.ConfMgr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final byte[] content = new byte[20000];
    private volatile String rangeAsked;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31 + 7);
        }
        // A file server that honours "Range: bytes=N-".
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ad/splash.mp3", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                rangeAsked = exchange.getRequestHeaders().getFirst("Range");
                int from = rangeAsked == null ? 0 : Integer.parseInt(rangeAsked.replaceAll("\\D", ""));
                exchange.sendResponseHeaders(rangeAsked == null ? 200 : 206, content.length - from);
                OutputStream out = exchange.getResponseBody();
                out.write(content, from, content.length - from);
                exchange.close();
            }
        });
        server.start();
        // Every host the code names goes to this machine.
        ConfMgr.setStringValue("appconfig", "server_host", "127.0.0.1:" + server.getAddress().getPort(), false);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadResumesFromAnOffset() throws Exception {
        File file = tmp.newFile("splash.mp3.dat");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content, 0, 7000);
        out.close();
        final int[] progress = new int[2];
        HttpResult finished = resume(file, progress);
        assertTrue(finished.isOk());
        assertEquals("bytes=7000-", rangeAsked);
        assertEquals(20000, progress[0]);
        assertEquals(20000, progress[1]);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aResumeWhosePartIsGoneWritesNothing() throws Exception {
        // the 7000 bytes were there when the resume was asked for; another writer saved and removed them
        File file = new File(tmp.getRoot(), "splash.mp3.dat");
        HttpResult finished = resume(file, new int[2]);
        assertTrue(finished.isOk());
        assertEquals("bytes=7000-", rangeAsked);
        assertFalse(file.exists());
    }

    /** Resumes the download into file from byte 7000; progress gets the total and the last length. */
    private static HttpResult resume(File file, final int[] progress) throws Exception {
        final HttpResult[] finished = new HttpResult[1];
        new HttpSession(5000L).asyncDownload("http://ads.example/ad/splash.mp3", 7000, file.getPath(), new HttpNotify() {
            @Override
            public void IHttpNotifyStart(HttpSession session, int totalLen, HttpResult result) {
                progress[0] = totalLen;
            }

            @Override
            public void IHttpNotifyProgress(HttpSession session, int totalLen, int curLen, byte[] data, int blockLen) {
                progress[1] = curLen;
            }

            @Override
            public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
                finished[0] = result;
            }

            @Override
            public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
                finished[0] = result;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (finished[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return finished[0];
    }

    @Test
    public void aMissingPathFailsAndLeavesNoFile() {
        HttpResult result = new HttpSession(5000L).get("http://ads.example/no/such/file");
        assertFalse(result.isOk());
        assertEquals(404, result.getCode());
        assertNull(result.data);
        File target = new File(tmp.getRoot(), "pic.jpg");
        assertFalse(new HttpSession(5000L).download("http://ads.example/no/such/file", target.getPath()));
        assertFalse(target.exists());
    }
}
