// Stand-in for the Logan logging library: appends each line as JSON (c content, f type, l time in ms,
// n thread) straight to a plain-text file per day named yyyy-MM-dd under the configured path (so the
// lines outlive a crash); f() flushes that file to storage;
// s(dates, runnable) copies each existing day file into cachePath/send/ and hands it to the runnable on
// a worker thread, one file after another.
package com.dianping.logan;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logan {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static LoganConfig config;
    private static boolean debug;
    private static OnLoganProtocolStatus statusListener;
    private static FileOutputStream out;
    private static String outDay;
    private static long outSize;
    private static int lastCode;

    public static synchronized void init(LoganConfig loganConfig) {
        config = loganConfig;
        close();
        new File(config.path).mkdirs();
    }

    public static void setDebug(boolean debug) {
        Logan.debug = debug;
    }

    public static void setOnLoganProtocolStatus(OnLoganProtocolStatus listener) {
        statusListener = listener;
    }

    /**
     * Writes on the caller's thread under the class lock, unlike Logan, which queues each write to
     * its own worker thread.
     */
    public static synchronized void w(String log, int type) {
        // Before init this stub drops the line silently, unlike Logan, which throws a
        // RuntimeException asking to be initialized first.
        if (config == null) return;
        long time = System.currentTimeMillis();
        String line = "{\"c\":" + JSONObject.quote(log) + ",\"f\":" + type + ",\"l\":" + time
                + ",\"n\":" + JSONObject.quote(Thread.currentThread().getName()) + "}\n";
        if (debug) Log.d("Logan", line);
        byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
        int code = 0;
        try {
            String day = DAY.format(new Date(time));
            if (!day.equals(outDay)) {
                close();
                File file = new File(config.path, day);
                out = new FileOutputStream(file, true);
                outDay = day;
                outSize = file.length();
            }
            if (outSize + bytes.length > config.maxFile) {
                code = -2;
            } else {
                out.write(bytes);
                outSize += bytes.length;
            }
        } catch (IOException e) {
            close();
            code = -1;
        }
        report("logan_write", code);
    }

    public static synchronized void f() {
        if (out == null) return;
        try {
            out.getFD().sync();
            report("logan_flush", 0);
        } catch (IOException e) {
            report("logan_flush", -1);
        }
    }

    public static void s(final String[] dates, final SendLogRunnable runnable) {
        // Before init sending does nothing here, whereas Logan throws as it does for writes.
        if (config == null) return;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                for (String date : dates) {
                    File copy = copyForSending(date);
                    if (copy == null) continue;
                    runnable.setLogFile(copy);
                    runnable.run();
                    copy.delete();
                }
            }
        });
    }

    private static synchronized File copyForSending(String date) {
        try {
            String day = DAY.format(DAY.parse(date));
            File file = new File(config.path, day);
            if (!file.isFile()) return null;
            File copy = new File(config.cachePath, "send" + File.separator + day);
            copy.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(file); OutputStream copyOut = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) copyOut.write(buffer, 0, n);
            }
            return copy;
        } catch (ParseException e) {
            return null;
        } catch (IOException e) {
            report("logan_send", -1);
            return null;
        }
    }

    private static void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        out = null;
        outDay = null;
    }

    private static void report(String cmd, int code) {
        if (code == lastCode) return;
        lastCode = code;
        if (statusListener != null) statusListener.loganProtocolStatus(cmd, code);
    }
}
