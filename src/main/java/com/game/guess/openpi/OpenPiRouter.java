/*
 * Opens screens in another installed app, named by fixed package and class names, as well as the
 * local game hall and photo picker. Each launcher except enterGame wraps startActivity in a try
 * block, logs any failure and shows a toast, so a missing target app does not crash the caller.
 * shareDrawResult first writes the image bytes to a temp JPEG and passes that path to the share
 * screen.
 */
package com.game.guess.openpi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.guess.activity.GameHallActivity;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.FileUtils;
import com.game.guess.chat.ToastUtils;

import photoselector.ui.PhotoSelectorActivity;

public class OpenPiRouter {

    public static void inviteFriend(Activity activity, int roomId) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.taihe.fans", "com.taihe.fans.ui.message.ContactsActivity");
            intent.putExtra("fromGame", true);
            // The invite text ends with the numeric room id so the recipient can join that room.
            intent.putExtra("message", "我们正在玩你画我猜，快来加入我们吧，游戏房间id:" + roomId);
            activity.startActivity(intent);
        } catch (Exception ex) {
            AppLogger.logException("GameApiImplV1(invite)", ex);
            ToastUtils.showToast("启动宿主朋友邀请界面出错");
        }
    }

    public static void enterGame(Activity activity, String ukey) {
            AppLogger.info("GameApiImplV1, enter game");
            // Any exception from this launch propagates to the caller.
            activity.startActivity(GameHallActivity.createIntent(activity, ukey));
    }

    public static void selectImage(Activity activity, Boolean isSelectMore, int maxSelectNum, int requestCode) {
        try {
            Intent intent = new Intent(activity, PhotoSelectorActivity.class);
            intent.putExtra("is_selector_more", isSelectMore);
            intent.putExtra("MaxSelctNum", maxSelectNum);
            // The chosen images come back through the caller's onActivityResult with this
            // requestCode.
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            AppLogger.logException("GameApiImplV1(selectImage)", ex);
            ToastUtils.showToast("启动宿主的图片选择器出错");
        }
    }

    public static void shareDrawResult(Activity activity, String title, byte[] data) {

        String path = FileUtils.getTempFolderPath();
        // Without a temp folder the share stops silently, with no toast.
        if (path == null) {
            return;
        }
        String filePath = FileUtils.writeBytesToFile(path,
                                                     FileUtils.createJpgFileName(title),
                                                     data);

        boolean pass = true;
        // An empty or null path means the write failed.
        if (TextUtils.isEmpty(filePath)) {
            pass = false;
        }
        if (!pass) {
            ToastUtils.showToast("分享失败");
            return;
        }

        AppLogger.info("GameApiImplV1(shareDrawResult) : path=" + filePath);

        try {
            Intent intent = new Intent();
            intent.setClassName("com.taihe.fans", "com.taihe.fans.ui.GameShareActivity");
            intent.putExtra("content", "");
            intent.putExtra("picturePath", filePath);
            activity.startActivity(intent);
        } catch (Exception ex) {
            AppLogger.logException("GameApiImplV1(shareGameData)", ex);
            ToastUtils.showToast("启动宿主的分享组件出错");
        }
    }

    public static void openFriendInfo(Activity activity, int uid) {

        try {
            Intent intent = new Intent();
            intent.setClassName("com.taihe.fans", "com.taihe.fans.ui.mine.activity.UserPagerActivity");
            // The target screen receives the uid as a string, not an int.
            intent.putExtra("uid", Integer.toString(uid));
            activity.startActivity(intent);
        } catch (Exception ex) {
            AppLogger.logException("GameApiImplV1(openFriendInfo)", ex);
            ToastUtils.showToast("启动宿主好友资料界面出错");
        }
    }
}
