/*
 * Checks the log upload service against the shared fake game server. Each test starts
 * UploadLogService for a user id, lets the service ask the server which days to send, and then
 * looks at the requests and uploads the server recorded, filtered by the "uid" form field. Day
 * logs are read from and written to the logan_v1 folder under the app's log folder, one file per
 * yyyy-MM-dd day. The third test points the API at a failing local server and puts the shared one
 * back afterwards, so later tests keep working.
 */
package com.game.guess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.os.Build;

import com.game.guess.api.ApiClient;
import com.game.guess.chat.FileUtils;
import com.game.guess.core.ApiConfig;
import com.game.guess.openpi.UploadLogService;
import com.game.guess.server.GameServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class LogUploadTest extends AppTestBase {

    static File dayFile(String day) {
        return new File(FileUtils.getLogFolderPath() + "logan_v1", day);
    }

    static String log(String day) throws Exception {
        return new String(Files.readAllBytes(dayFile(day).toPath()), "UTF-8");
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static void startService(String userId) {
        // Builds the service with the user id as an extra, then runs create and one start command,
        // as the system would for a single start.
        Robolectric.buildService(UploadLogService.class, new Intent().putExtra("userId", userId)).create().startCommand(0, 1);
    }

    private static Object[] uploadsOf(String uid) {
        // Keeps only the uploads whose "uid" form field matches, in the order the server received
        // them, so tests for different users sharing one server don't see each other's uploads.
        return server.logUploads.stream().filter(u -> uid.equals(u.fields.get("uid"))).toArray();
    }

    @Test
    public void theHostsRequestUploadsEachAskedDaysLog() throws Exception {
        // Writes an older day's file by hand so the service has a second, known log to send.
        Files.write(dayFile("2000-01-02").toPath(), "an older day\n".getBytes());
        // The server's answer for u1 lists two comma-separated days, the old one and today; the
        // test expects one upload per listed day, in that order.
        server.uploadDates.put("u1", "2000-01-02," + today());
        startService("u1");
        waitFor(() -> uploadsOf("u1").length == 2);

        GameServer.Upload old = (GameServer.Upload) uploadsOf("u1")[0], now = (GameServer.Upload) uploadsOf("u1")[1];
        assertEquals("2000-01-02", old.fileName);
        assertEquals("an older day\n", new String(old.bytes, "UTF-8"));
        assertEquals(today(), now.fileName);
        String sent = new String(now.bytes, "UTF-8");
        assertTrue(sent, sent.contains("MainApp(onCreate)") && sent.contains("UploadLogService(checkUploadLog) : uid=u1"));
        // The uploaded bytes only need to be a prefix of today's file, because the app keeps
        // logging after the upload.
        assertTrue(log(today()).startsWith(sent));
        assertEquals("normal", now.fields.get("level"));
        assertEquals("1.0", now.fields.get("version"));
        assertEquals(Build.MODEL, now.fields.get("phone"));
        assertEquals(Build.VERSION.RELEASE, now.fields.get("os"));
    }

    @Test
    public void noUserIdSendsNothingAndAnEmptyResultUploadsNothing() throws Exception {
        int before = server.requests.size();
        startService("");
        // A start with a null intent and the retry flag must not send a request either.
        Robolectric.buildService(UploadLogService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
        startService("u2");
        waitFor(() -> server.requests.size() > before);
        // The short sleep gives any stray request from the empty-id or null-intent starts time to
        // arrive before the list is compared.
        Thread.sleep(300);
        waitFor(() -> true);
        // Exactly one new request body, "uid=u2", may appear; a request from either of the first
        // two starts would add another entry.
        assertArrayEquals(new String[] {"uid=u2"}, server.requests.subList(before, server.requests.size()).stream()
                .map(r -> r.getBody().clone().readUtf8()).toArray());
        // No days were put in uploadDates for u2, so the check is followed by no upload.
        assertEquals(0, uploadsOf("u2").length);
    }

    @Test
    public void aServerErrorUploadsNothing() throws Exception {
        MockWebServer failing = new MockWebServer();
        failing.enqueue(new MockResponse().setResponseCode(500));
        failing.start(InetAddress.getByName("127.0.0.1"), 0);
        server.uploadDates.put("u3", today());
        // Clears the cached API service so that the next call builds a client for the new base
        // URL; the finally block clears it again for the same reason.
        ReflectionHelpers.setStaticField(ApiClient.ApiService.class, "instance", null);
        ApiConfig.baseUrl = failing.url("/").toString();
        try {
            startService("u3");
            // The service logging its onError line marks the end of the failed check.
            waitFor(() -> log(today()).contains("checkUploadLog(onError)"));
        } finally {
            ReflectionHelpers.setStaticField(ApiClient.ApiService.class, "instance", null);
            ApiConfig.baseUrl = server.url();
            failing.shutdown();
        }
        // Waits so that any late upload would already have been recorded.
        Thread.sleep(300);
        assertEquals(0, uploadsOf("u3").length);
    }
}
