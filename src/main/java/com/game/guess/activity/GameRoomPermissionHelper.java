package com.game.guess.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class GameRoomPermissionHelper {
    private static final String[] audioPermissions = new String[]{
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
    };
    private static final String[] joinPermissions = new String[]{
    Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] joinWithAudioPermissions = new String[]{
    Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static GrantableRequest pendingJoin;
    private static GrantableRequest pendingJoinWithAudio;

    private static final class PendingJoinWithAudio implements GrantableRequest {
        private final WeakReference<GameRoomActivity> activityRef;
        private final String roomNum;
        private final byte[] audioData;

        private PendingJoinWithAudio(GameRoomActivity activity, String roomNum, byte[] audioData) {
            this.activityRef = new WeakReference<>(activity);
            this.roomNum = roomNum;
            this.audioData = audioData;
        }

        @Override
        public void grant() {
            GameRoomActivity activity = activityRef.get();
            if (activity == null)
                return;
            activity.saveImage(roomNum, audioData);
        }

    }

    private static final class PendingJoin implements GrantableRequest {
        private final WeakReference<GameRoomActivity> activityRef;
        private final String roomNum;

        private PendingJoin(GameRoomActivity activity, String roomNum) {
            this.activityRef = new WeakReference<>(activity);
            this.roomNum = roomNum;
        }

        @Override
        public void grant() {
            GameRoomActivity activity = activityRef.get();
            if (activity == null)
                return;
            activity.sendImageFile(roomNum);
        }

    }

    static void requestAudioPermissions(GameRoomActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, audioPermissions)) {
            activity.resetFootBar();
            return;
        }
        ActivityCompat.requestPermissions(activity, audioPermissions, 3);
    }

    static void onRequestPermissionsResult(GameRoomActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions(activity, joinPermissions))
                    return;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingJoin != null) {
                        pendingJoin.grant();
                    }
                }
                pendingJoin = null;
                break;
            case 2:
                if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions(activity, joinWithAudioPermissions))
                    return;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingJoinWithAudio != null) {
                        pendingJoinWithAudio.grant();
                    }
                }
                pendingJoinWithAudio = null;
                break;
            case 3:
                if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions(activity, audioPermissions))
                    return;
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.resetFootBar();
                }
                break;
            default:
                break;
        }
    }

    static void requestJoin(GameRoomActivity activity, String roomNum) {
        if (PermissionUtils.hasSelfPermissions(activity, joinPermissions)) {
            activity.sendImageFile(roomNum);
            return;
        }
        pendingJoin = new PendingJoin(activity, roomNum);
        ActivityCompat.requestPermissions(activity, joinPermissions, 1);
    }

    static void requestJoinWithAudio(GameRoomActivity activity, String roomNum, byte[] audioData) {
        if (PermissionUtils.hasSelfPermissions(activity, joinWithAudioPermissions)) {
            activity.saveImage(roomNum, audioData);
            return;
        }
        pendingJoinWithAudio = new PendingJoinWithAudio(activity, roomNum, audioData);
        ActivityCompat.requestPermissions(activity, joinWithAudioPermissions, 2);
    }

}
