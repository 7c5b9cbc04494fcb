/*
 * Runtime permission checks for GameRoomActivity, with request code 1 for sending an image, 2 for
 * saving one and 3 for voice input. Each request method runs the action at once when the
 * permissions are held. Otherwise the image actions are parked in a static GrantableRequest
 * holding only a weak reference to the activity, and the system dialog is requested.
 * onRequestPermissionsResult expects the activity's result with the same codes; it runs the parked
 * action or switches the foot bar to voice, then drops the parked request.
 */
package com.game.guess.activity;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class GameRoomPermissionHelper {
    /**
     * Voice needs both storage and microphone; the two image actions need storage only.
     */
    private static final String[] audioPermissions = new String[]{
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
    };
    private static final String[] sendImagePermissions = new String[]{
    Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] saveImagePermissions = new String[]{
    Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Only one pending action of each kind is kept, so a second request before the result arrives
     * replaces the first.
     */
    private static GrantableRequest pendingSendImage;
    private static GrantableRequest pendingSaveImage;

    private static final class PendingSaveImage implements GrantableRequest {
        /**
         * A weak reference lets the activity be collected while the permission dialog is open;
         * grant then becomes a no-op.
         */
        private final WeakReference<GameRoomActivity> activityRef;
        private final String fileName;
        private final byte[] imageData;

        private PendingSaveImage(GameRoomActivity activity, String fileName, byte[] imageData) {
            this.activityRef = new WeakReference<>(activity);
            this.fileName = fileName;
            this.imageData = imageData;
        }

        @Override
        public void grant() {
            GameRoomActivity activity = activityRef.get();
            if (activity == null)
                return;
            activity.saveImage(fileName, imageData);
        }

    }

    private static final class PendingSendImage implements GrantableRequest {
        private final WeakReference<GameRoomActivity> activityRef;
        private final String filePath;

        private PendingSendImage(GameRoomActivity activity, String filePath) {
            this.activityRef = new WeakReference<>(activity);
            this.filePath = filePath;
        }

        @Override
        public void grant() {
            GameRoomActivity activity = activityRef.get();
            if (activity == null)
                return;
            activity.sendImageFile(filePath);
        }

    }

    static void requestAudioPermissions(GameRoomActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, audioPermissions)) {
            activity.switchFootBarToVoice();
            return;
        }
        ActivityCompat.requestPermissions(activity, audioPermissions, 3);
    }

    /**
     * For apps targeting below Android M, this returns without acting or clearing the pending
     * action unless the permissions are already held. Otherwise verifyPermissions on grantResults
     * decides whether to run the action. The pending send or save request is discarded either way,
     * so a denial does not linger until the next result.
     */
    static void onRequestPermissionsResult(GameRoomActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(activity, sendImagePermissions))
                    return;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSendImage != null) {
                        pendingSendImage.grant();
                    }
                }
                pendingSendImage = null;
                break;
            case 2:
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(activity, saveImagePermissions))
                    return;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSaveImage != null) {
                        pendingSaveImage.grant();
                    }
                }
                pendingSaveImage = null;
                break;
            case 3:
                if (PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(activity, audioPermissions))
                    return;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Voice has no stored action; granting simply switches the foot bar, the same
                    // step taken directly when the permissions were already held.
                    activity.switchFootBarToVoice();
                }
                break;
            default:
                break;
        }
    }

    static void requestSendImage(GameRoomActivity activity, String filePath) {
        if (PermissionUtils.hasSelfPermissions(activity, sendImagePermissions)) {
            activity.sendImageFile(filePath);
            return;
        }
        pendingSendImage = new PendingSendImage(activity, filePath);
        ActivityCompat.requestPermissions(activity, sendImagePermissions, 1);
    }

    static void requestSaveImage(GameRoomActivity activity, String fileName, byte[] imageData) {
        if (PermissionUtils.hasSelfPermissions(activity, saveImagePermissions)) {
            activity.saveImage(fileName, imageData);
            return;
        }
        pendingSaveImage = new PendingSaveImage(activity, fileName, imageData);
        ActivityCompat.requestPermissions(activity, saveImagePermissions, 2);
    }

}
