// Stand-in for Bugly's CrashReport: no crash-report service is rebuilt (the real one uploads to its
// own servers); it keeps the app id and user id and logs them in debug mode.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static String appId;
    private static String userId;
    private static boolean debug;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        debug = isDebug;
        if (debug) Log.d("CrashReport", "init " + appId + " for " + context.getPackageName());
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
        if (debug) Log.d("CrashReport", appId + " user " + userId);
    }
}
