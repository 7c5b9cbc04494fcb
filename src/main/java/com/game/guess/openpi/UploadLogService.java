/*
 * Started or bound service that asks the server whether logs should be uploaded for a given user
 * and, if so, hands the server's instruction to the logger's upload routine. onStartCommand and
 * onBind both run the same check on the incoming intent. The request runs on the io scheduler and
 * its callbacks run on the main thread, where a non-empty "result" string triggers the upload
 * through a shared LogSender.
 */
package com.game.guess.openpi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.game.guess.api.ApiClient;
import com.game.guess.api.ApiResponse;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.LogSender;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadLogService extends Service {

    private String        uid;
    private LogSender logSender;

    private void stopUpload() {
    }

    /**
     * An empty userId extra, or no intent (a sticky restart), stops the check before any request
     * is sent.
     */
    private void checkUploadLog(Intent intent) {
        uid = intent != null ? intent.getStringExtra("userId") : null;
        // Captured as a final copy because the callback runs later, when the uid field may hold a
        // newer intent's value.
        final String userId = uid;

        AppLogger.info("UploadLogService(checkUploadLog) : uid=" + uid);
        if (TextUtils.isEmpty(uid)) {
            stopUpload();
            return;
        }
        ApiClient.ApiService.getInstance().checkUploadLog(uid).subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Subscriber<ApiResponse>() {
                     @Override
                     public void onCompleted() {

                     }

                     @Override
                     public void onError(Throwable e) {
                         // A failed request is logged and ends the check without an upload.
                         AppLogger.logException("checkUploadLog(onError)", e);
                         stopUpload();
                     }

                     @Override
                     public void onNext(ApiResponse response) {
                         AppLogger.ignoredLog("checkUploadLog", response.getJson().toString());
                         // A missing result key gives an empty string, which ends the check.
                         String info = response.getJson().optString("result", "");
                         if (TextUtils.isEmpty(info)) {
                             stopUpload();
                             return;
                         }
                         // One sender is reused across checks; each response sets the uid its
                         // own check was sent for.
                         if (logSender == null) {
                             logSender = new LogSender();
                         }
                         logSender.setUid(userId);
                         AppLogger.uploadLogs(info, logSender);
                     }
                 });
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.info("UploadLogService(onBind)");
        checkUploadLog(intent);
        // Returning null means clients that bind get no interface; binding only triggers the
        // check.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.info("UploadLogService(onCreate)");
    }

    @Override
    public void onDestroy() {
        AppLogger.info("UploadLogService(onDestroy)");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.info("UploadLogService(onStartCommand)");
        checkUploadLog(intent);
        // Returns the base Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
