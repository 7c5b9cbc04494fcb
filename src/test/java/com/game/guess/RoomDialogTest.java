/*
 * Checks dialogs that the hosted page opens in the room through call(). The result dialog's
 * drawing arrives as a base64 data URL; sharing writes it to a file for GameShareActivity, while
 * saving asks for storage access first and then writes into the draw folder. The settings dialog
 * toggles the sound switch, which must persist across reopening and across MainApp.onCreate, and
 * it swaps in the rules view whose button closes the dialog without leaving the room.
 */
package com.game.guess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.game.guess.chat.FileUtils;
import com.game.guess.core.MainApp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RoomDialogTest extends RoomTestBase {

    @Test
    public void aDrawingIsSharedAsAFileOrSavedInTheDrawFolder() throws Exception {
        login("alice");
        open("1000");
        ByteArrayOutputStream drawing = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", drawing);
        byte[] png = drawing.toByteArray();
        // The drawing goes in as a data URL holding the raw PNG bytes.
        call("showResultDialog", new JSONObject().put("answer", "cat").put("imagePath", "data:image/png;base64," + Base64.getEncoder().encodeToString(png)));
        Dialog result = ShadowDialog.getLatestDialog();
        result.findViewById(R.id.shareLayout).performClick();
        Intent share = shadowOf(room).getNextStartedActivity();
        assertTrue(share.getComponent().getClassName().endsWith(".GameShareActivity"));
        File shared = new File(share.getStringExtra("picturePath"));
        assertTrue(shared.getName().endsWith("_cat.jpg"));
        // The shared file holds the same bytes as the decoded PNG even though its name ends in
        // .jpg, so no re-encoding takes place.
        assertArrayEquals(png, Files.readAllBytes(shared.toPath()));

        result.findViewById(R.id.downloadLayout).performClick();
        // Without the permission nothing is saved yet; the save waits for the grant below.
        assertEquals(0, new File(FileUtils.getDrawFolderPath()).list().length);
        String[] wanted = shadowOf(room).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, wanted);
        shadowOf(room.getApplication()).grantPermissions(wanted);
        room.onRequestPermissionsResult(shadowOf(room).getLastRequestedPermission().requestCode, wanted, new int[] {0});
        File[] saved = new File(FileUtils.getDrawFolderPath()).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));
        // The toast text ends with the saved file's absolute path.
        assertEquals("保存成功，路径：" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    private void guessWrong() throws Exception {
        call("showGuessDialog", new JSONObject().put("tipMsg", "two words"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.guessEt)).setText("dog");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        // Replying to sendGuessWord with code 1 is the wrong-guess case, which toasts and would
        // play the guess_wrong sound if sound were on.
        reply("sendGuessWord", new JSONObject().put("code", 1));
    }

    @Test
    public void theSettingsKeepTheSoundSwitchShowTheRulesAndAskThePageToExit() throws Exception {
        login("alice");
        open("1000");
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(MainApp.getInstance(), "soundPool"));
        call("showGameSettingDialog", new JSONObject().put("roomNum", "1000"));
        Dialog setting = ShadowDialog.getLatestDialog();
        ImageView sound = setting.findViewById(R.id.switchIv);
        // The switch drawable reflects the sound setting: on at first, off after one tap on the
        // sound row.
        assertEquals(R.drawable.bg_switch_button_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        setting.findViewById(R.id.soundEffectLayout).performClick();
        assertEquals(R.drawable.bg_switch_button_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        guessWrong();
        assertEquals("猜错了，再想想", ShadowToast.getTextOfLatestToast());
        // With sound off, the wrong guess plays nothing.
        assertFalse(sounds.wasResourcePlayed(R.raw.guess_wrong));

        call("showGameSettingDialog", new JSONObject().put("roomNum", "1000"));
        setting = ShadowDialog.getLatestDialog();
        sound = setting.findViewById(R.id.switchIv);
        // A newly opened settings dialog shows the switch still off.
        assertEquals(R.drawable.bg_switch_button_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        setting.findViewById(R.id.ruleTv).performClick();
        assertTrue(setting.isShowing());
        assertEquals("游戏规则", RoomPageTest.text(setting, R.id.titleTv));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ruleContentTv).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.settingLayout).getVisibility());
        assertEquals("我知道了", RoomPageTest.text(setting, R.id.exitTv));
        // In the rules view the exit button only closes the dialog; no exitGameRoom call reaches
        // the page.
        setting.findViewById(R.id.exitTv).performClick();
        assertFalse(setting.isShowing());
        assertNull(sent("exitGameRoom"));

        // Running onCreate again must keep sound disabled, so the setting is read back from
        // storage and not only held in memory.
        MainApp.getInstance().onCreate();
        assertFalse(MainApp.getInstance().isSoundEnabled());
        // The pool is read again after onCreate, so the check looks at the pool that is in place
        // now.
        sounds = shadowOf((SoundPool) ReflectionHelpers.getField(MainApp.getInstance(), "soundPool"));
        guessWrong();
        assertFalse(sounds.wasResourcePlayed(R.raw.guess_wrong));
    }
}
