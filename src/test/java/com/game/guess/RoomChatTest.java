/*
 * Exercises the room's chat panel, which passes messages through the hosted page's sendMessage and
 * receiveMessage calls. Tests type text and faces, pick images through the host photo picker, and
 * record voice by holding a button. They check the shared message manager, the upload server's
 * stored files and the bubbles in the chat list. A message's state tracks delivery: 1 while
 * sending, 0 once the page echoes success, 2 on failure. Tapping a failed bubble sends it again,
 * reusing the same message.
 */
package com.game.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.game.guess.chat.RoundedCornerTransform;
import com.game.guess.core.MainApp;
import com.game.guess.message.manager.ChatMessageManager;
import com.game.guess.server.GameServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RoomChatTest extends RoomTestBase {

    private RecyclerView list;

    /**
     * Scrolls first and runs a frame so the list binds a view holder for that position; without
     * this, findViewHolderForAdapterPosition can return null for a row that is off screen.
     */
    private View bubble(int position, int id) {
        list.scrollToPosition(position);
        frame();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** What the room last sent to the page's sendMessage, echoed back by the page with the given state. */
    private JSONObject echo(int state) throws Exception {
        // The message is nested as JSON text in the "data" field of the last sendMessage call, so
        // it is parsed twice.
        JSONObject m = new JSONObject(sent("sendMessage").getString("data")).getJSONObject("message");
        // Sending it back with our own uid makes the room treat it as the page's answer to that
        // same message, not as a new one.
        call("receiveMessage", new JSONObject().put("uid", me.getId()).put("state", state).put("message", m));
        return m;
    }

    @Test
    public void ownTextAndEmojiMessagesGoToThePageAndShowTheirState() throws Exception {
        login("alice");
        open("1000");
        list = room.findViewById(R.id.chatMessageList);
        ChatMessageManager messages = MainApp.getInstance().getMessageManager();
        EditText input = room.findViewById(R.id.inputEt);
        View send = room.findViewById(R.id.sendTv);
        // An empty input only toasts and adds nothing to the manager.
        send.performClick();
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages.size());

        room.findViewById(R.id.faceIv).performClick();
        frame();
        assertEquals(View.VISIBLE, room.findViewById(R.id.facePanel).getVisibility());
        ViewPager faces = room.findViewById(R.id.gridViewPager);
        // After a frame, the face pager must fill the face panel's width.
        assertEquals(room.findViewById(R.id.facePanel).getWidth(), faces.getWidth());
        ((RecyclerView) faces.getChildAt(0)).getChildAt(0).performClick();
        // The first face cell puts the character for this code point, built as a surrogate pair,
        // into the input.
        String face = new String(Character.toChars(0x1f600));
        assertEquals(face, input.getText().toString());
        input.append(" hi");
        send.performClick();
        assertEquals("", input.getText().toString());
        assertEquals(1, messages.size());
        assertEquals(face + " hi", messages.getMessage(0).getContent());
        // Until the page answers, the bubble shows the sending spinner.
        assertEquals(View.VISIBLE, bubble(0, R.id.sendingPb).getVisibility());
        assertEquals(face + " hi", echo(0).getString("content"));
        // The echo with state 0 updates the existing message and doesn't add a second one.
        assertEquals(1, messages.size());
        assertEquals(0, messages.getMessage(0).getState());
        assertEquals(View.GONE, bubble(0, R.id.sendingPb).getVisibility());
        assertEquals(face + " hi", ((TextView) bubble(0, R.id.contentTv)).getText().toString());
        assertEquals("alice", ((TextView) bubble(0, R.id.nameTv)).getText().toString());

        input.setText("second");
        send.performClick();
        // Echoing with state 2 marks the second message failed and shows its retry icon.
        echo(2);
        assertEquals(View.VISIBLE, bubble(1, R.id.failedIv).getVisibility());
        // Clearing the recorded calls lets the next check find only the sendMessage made by the
        // retry tap.
        page.sentMessages.clear();
        bubble(1, R.id.failedIv).performClick();
        assertEquals("second", new JSONObject(sent("sendMessage").getString("data")).getJSONObject("message").getString("content"));
        assertEquals(2, messages.size());
        assertEquals(1, messages.getMessage(1).getState());

        // After the retry, the message must still be sending 12 seconds later and only then turn
        // failed, with the retry icon showing again.
        Thread.sleep(12000);
        frame();
        assertEquals(1, messages.getMessage(1).getState());
        waitFor(() -> messages.getMessage(1).getState() == 2);
        assertEquals(View.VISIBLE, bubble(1, R.id.failedIv).getVisibility());
    }

    /** Picks the file in the host's photo picker opened from the tool panel. */
    private void pick(File file) throws Exception {
        room.findViewById(R.id.toolIv).performClick();
        room.findViewById(R.id.sendImgTv).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(room).getNextStartedActivityForResult();
        assertEquals("photoselector.ui.PhotoSelectorActivity", picker.intent.getComponent().getClassName());
        // The picker's result is a JSON array of selected paths under "selectPhotosJson"; this one
        // holds a single file.
        shadowOf(room).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectPhotosJson", new JSONArray().put(file.getPath()).toString()));
    }

    @Test
    public void aPickedImageIsCompressedUploadedAndSentToThePage() throws Exception {
        login("alice");
        open("1000");
        ChatMessageManager messages = MainApp.getInstance().getMessageManager();
        File png = new File(room.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        pick(png);
        // Nothing is queued until write access to storage is granted.
        assertEquals(0, messages.size());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(room).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(room.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A grant result of 0 is PERMISSION_GRANTED; delivering it resumes the pending send.
        room.onRequestPermissionsResult(shadowOf(room).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        waitFor(() -> sent("sendMessage") != null);
        JSONObject m = new JSONObject(sent("sendMessage").getString("data")).getJSONObject("message");
        // Type 2 marks an image message; type 3 is used below for voice.
        assertEquals(2, m.getInt("type"));
        assertTrue(m.getString("file_name").startsWith("compress_"));
        GameServer.Upload upload = server.files.get(m.getString("content").substring(server.url().length() - 1));
        assertEquals(m.getString("file_name"), upload.fileName);
        assertEquals("key-alice", upload.fields.get("ukey"));
        assertEquals(1, messages.size());
        // With no echo from the page, the image stays in the sending state.
        assertEquals(1, messages.getMessage(0).getState());

        // A text file named .png is refused by content, not by name, and adds no message.
        File text = new File(room.getCacheDir(), "notes.png");
        Files.write(text.toPath(), "just some words".getBytes());
        pick(text);
        assertEquals("不支持该图片格式", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages.size());

        // Pointing the upload server at a missing path makes the upload fail, so the new message
        // is added as failed and a toast is shown.
        MainApp.getInstance().setVaeServer(server.url() + "gone");
        pick(png);
        waitFor(() -> messages.size() == 2 && messages.getMessage(1).getState() == 2);
        assertEquals("图片发送失败", ShadowToast.getTextOfLatestToast());
        list = room.findViewById(R.id.chatMessageList);
        // Puts the upload server back, without its trailing slash, before the retry.
        MainApp.getInstance().setVaeServer(server.url().replaceFirst("/$", ""));
        String failed = messages.getMessage(1).getFileName();
        // The retry uploads the same compressed file under the same name and reuses the message,
        // leaving the count at 2.
        bubble(1, R.id.failedIv).performClick();
        waitFor(() -> sent("sendMessage").getString("data").contains(failed));
        assertEquals(2, messages.size());
        assertEquals(failed, server.files.get(new JSONObject(sent("sendMessage").getString("data")).getJSONObject("message")
                .getString("content").substring(server.url().length() - 1)).fileName);

        File bmp = new File(room.getCacheDir(), "picked.bmp");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
        pick(bmp);
        // A BMP is accepted as well and ends up sending, like the PNG.
        waitFor(() -> messages.size() == 3 && messages.getMessage(2).getState() == 1);
    }

    /**
     * Hashes only what the transform adds to Glide's disk cache key, so two transforms compare
     * equal exactly when they would share cached bitmaps.
     */
    private static String cacheKey(Key key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return Arrays.toString(digest.digest());
    }

    @Test
    public void roundedImagesCropTheSourcesCentreAndKeyTheirCorners() throws Exception {
        // A 30x60 source with a 100x100 target becomes 30x30: the square side comes from the
        // shorter source side, cropped around the centre.
        Bitmap square = new RoundedCornerTransform(5f).transform(new BitmapPoolAdapter(),
                Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(30, square.getWidth());
        assertEquals(30, square.getHeight());
        RoundedCornerTransform top = new RoundedCornerTransform(5f);
        top.setSquareCorners(true, true, false, false);
        // Setting any corner square must change the cache key, or a rounded and a square-cornered
        // image could be served from the same entry.
        assertNotEquals(cacheKey(new RoundedCornerTransform(5f)), cacheKey(top));
    }

    private void touch(View v, int action, float y) {
        // Every event lands at x 10; y decides whether the finger is still over the button (450)
        // or has moved up off it (10).
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /** Holds the voice button for just over a second; the recorder's file gets the given length, or none if negative. */
    private File record(View button, long length) throws Exception {
        touch(button, MotionEvent.ACTION_DOWN, 450);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The recorder's output path is read by reflection from the room's voice controller, so
        // the test can write the file the room will send.
        File file = new File((String) ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(room, "voiceController"), "recorder"), "filePath"));
        if (length >= 0) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Writes an AMR header and then sets the exact length, padding with zeros or
                // cutting the header short.
                out.write("#!AMR\n".getBytes());
                out.setLength(length);
            }
        }
        // Holding for over a second gets past the too-short check that a quick release triggers.
        Thread.sleep(1100);
        touch(button, MotionEvent.ACTION_UP, 450);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        return file;
    }

    @Test
    public void aHeldVoiceButtonRecordsAndSendsAVoiceMessageThatPlaysOnTap() throws Exception {
        login("alice");
        open("1000");
        list = room.findViewById(R.id.chatMessageList);
        ChatMessageManager messages = MainApp.getInstance().getMessageManager();
        // Mounted storage and a 3000 ms duration for every media source let the recorder and
        // player run under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        TextView button = room.findViewById(R.id.audioPressTv);
        room.findViewById(R.id.audioIconIv).performClick();
        // The voice button stays hidden until the two requested permissions are granted, hence two
        // grant results below.
        assertEquals(View.GONE, button.getVisibility());
        String[] wanted = shadowOf(room).getLastRequestedPermission().requestedPermissions;
        shadowOf(room.getApplication()).grantPermissions(wanted);
        room.onRequestPermissionsResult(shadowOf(room).getLastRequestedPermission().requestCode, wanted, new int[] {0, 0});
        assertEquals(View.VISIBLE, button.getVisibility());

        // An immediate press and release only toasts that the recording was too short, and the
        // label goes back to its idle text.
        touch(button, MotionEvent.ACTION_DOWN, 450);
        assertEquals("松开 结束", button.getText().toString());
        touch(button, MotionEvent.ACTION_UP, 450);
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals("按住 说话", button.getText().toString());

        touch(button, MotionEvent.ACTION_DOWN, 450);
        // Moving up to y 10 switches the dialog hint to cancel mode; releasing there after more
        // than a second sends nothing.
        touch(button, MotionEvent.ACTION_MOVE, 10);
        assertEquals("松开手指，取消发送", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hintTv)).getText().toString());
        Thread.sleep(1100);
        touch(button, MotionEvent.ACTION_UP, 10);
        // With no file written, the recording is reported as failed.
        record(button, -1);
        assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
        // 10485761 bytes is one byte over 10 MiB, which is refused as too large.
        record(button, 10485761);
        assertEquals("录音文件太大，请重新录制", ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages.size());

        File voice = record(button, 32);
        waitFor(() -> sent("sendMessage") != null);
        JSONObject m = new JSONObject(sent("sendMessage").getString("data")).getJSONObject("message");
        assertEquals(3, m.getInt("type"));
        assertEquals(voice.getName(), m.getString("file_name"));
        // The server stored exactly the 32 bytes that were written.
        assertEquals(32, server.files.get(m.getString("content").substring(server.url().length() - 1)).bytes.length);
        assertEquals(1, messages.size());

        View play = bubble(0, R.id.voiceIv);
        play.performClick();
        frame();
        assertTrue(MainApp.getInstance().getAudioPlayer().isPlaying());
        Thread.sleep(600);
        // A second tap on the same bubble while it plays stops playback.
        play.performClick();
        assertTrue(!MainApp.getInstance().getAudioPlayer().isPlaying());
    }

    @Test
    public void aTappedImageOpensFullSizeAndTheBackKeyClosesListPreviewThenPanel() throws Exception {
        login("alice");
        open("1000");
        list = room.findViewById(R.id.chatMessageList);
        // An image message from another user, whose content URL the fake server serves.
        call("receiveMessage", new JSONObject().put("uid", 7).put("name", "bob").put("message", new JSONObject()
                .put("type", 2).put("content", server.url() + "img/full.png").put("file_name", "full.png")));
        View preview = room.findViewById(R.id.imagePreivew), panel = room.findViewById(R.id.panelRoot);
        bubble(0, R.id.imageIv).performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        // The full-size preview loads the image from the message's URL.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.getPath().equals("/img/full.png")));
        room.findViewById(R.id.faceIv).performClick();
        // Opens the settings dialog and, from it, the member list fragment, so that three things
        // are stacked for the back key to close.
        call("showGameSettingDialog", new JSONObject().put("roomNum", "1000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.memberListTv).performClick();
        reply("getMemberList", new JSONObject().put("players", new JSONArray()).put("spectators", new JSONArray()));
        frame();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Each back press is consumed and closes only the top-most of the three: first the member
        // list fragment, then the image preview, then the face panel.
        assertTrue(room.dispatchKeyEvent(back));
        frame();
        assertNull(room.getSupportFragmentManager().findFragmentByTag("MemberListFragment"));
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(room.dispatchKeyEvent(back));
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(room.dispatchKeyEvent(back));
        assertEquals(View.GONE, panel.getVisibility());
    }
}
