/*
 * For GameHallActivity, checks WRITE_EXTERNAL_STORAGE: when it is already held, onStorageGranted
 * runs immediately; otherwise the system permission dialog is requested with request code 0.
 */
package com.game.guess.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static void requestStoragePermission(GameHallActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.onStorageGranted();
            return;
        }
        ActivityCompat.requestPermissions(activity, storagePermissions, 0);
    }

}
