/*
 * Routes the app's log output into the Logan library and installs a crash handler that writes
 * through it. initLogan must run before the other methods: it points Logan at the log folder,
 * registers a status listener and sets the crash handler. The level methods pass text with a fixed
 * integer type to Logan.w, and the tagged variants prefix the tag.
 */
package com.game.guess.chat;

import android.os.Build;

import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.dianping.logan.OnLoganProtocolStatus;

public class AppLogger {

    /**
     * Prefix for the library's own entries, used by the protocol-status listener and by
     * logException.
     */
    private static final String TAG = "drawgamelib";

    public static void initLogan() {
        String fileDirectory = FileUtils.getLogFolderPath();
        // Without a log folder, Logan stays uninitialised and no crash handler is installed.
        if (fileDirectory == null) return;

        Logan.init(new LoganConfig.Builder()
                .setCachePath(fileDirectory)
                .setPath(fileDirectory + "logan_v1")
                .setMaxFile(15L)
                .setEncryptKey16("0123456789012345".getBytes())
                .setEncryptIV16("0123456789012345".getBytes())
                .build()
        );
        Logan.setDebug(false);
        Logan.setOnLoganProtocolStatus(new OnLoganProtocolStatus() {
            @Override
            public void loganProtocolStatus(String filePath, int resultCode) {
                AppLogger.debugWithTag(TAG, "clogan > cmd : " + filePath + " | code : " + resultCode);
            }
        });

        // CrashHandler remembers the handler that is default when it is constructed, so that
        // earlier handler still runs after the crash is logged.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    public static void info(String message) {
        Logan.w(message, 1);
    }

    public static void uploadLogs(String dateString, LogSender sender) {
        // The argument is a comma-separated list, so "a,b" becomes two entries; Logan.f flushes
        // buffered entries first so the sent files are current.
        String[] date = dateString.split(",");
        Logan.f();
        Logan.s(date, sender);
    }

    public static void infoWithTag(String tag, String message) {
        Logan.w(tag + "" + message, 1);
    }

    public static void logException(String tag, Throwable throwable) {
        // The caller's tag goes into the message body under the library TAG, and only the first 10
        // stack-trace lines are kept.
        AppLogger.warnWithTag(TAG, tag + "\n" + StringUtils.firstLines(StringUtils.stackTraceToString(throwable), 10));
    }

    public static void ignoredLog(String message, String log) {
    }

    /**
     * Builds a four-line summary for crash reports; the app version is a fixed string rather than
     * read from the package.
     */
    public static String deviceInfo() {

        StringBuilder builder = new StringBuilder();
        builder.append("App Version: ").append("1.0_1").append("\n");
        builder.append("OS Version: ").append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT).append("\n");

        builder.append("Verdor: ").append(Build.MANUFACTURER).append("\n");
        builder.append("Model: ").append(Build.MODEL).append("").append(Build.CPU_ABI);

        return builder.toString();
    }

    public static void debug(String message) {
        Logan.w(message, 2);
    }

    public static void debugWithTag(String tag, String message) {
        Logan.w(tag + "" + message, 2);
    }

    public static void warn(String message) {
        Logan.w(message, 3);
    }

    public static void warnWithTag(String tag, String message) {
        Logan.w(tag + "" + message, 3);
    }
}
