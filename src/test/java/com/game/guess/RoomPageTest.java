/*
 * Drives GameRoomActivity by playing the web page's side of the JsBridge through RoomTestBase.
 * call() delivers a page-to-room message by handler name, sent() reads back the room's latest call
 * of a handler, and reply() answers that call through its callbackId. Each test logs a player in,
 * opens a room, then checks the loaded URL, member table, chat list, dialogs, toasts, sounds and
 * activity result. Steps inside a test depend on their order: reply() only answers the room's most
 * recent call of a handler, so the click that makes the call has to come first. msg, words and
 * text build page payloads and read dialog text.
 */
package com.game.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.guess.activity.GameRoomActivity;
import com.game.guess.adapter.message.FileRecViewHolder;
import com.game.guess.adapter.message.ImageRecViewHolder;
import com.game.guess.adapter.message.NormalRecViewHolder;
import com.game.guess.chat.FileUtils;
import com.game.guess.chat.ScreenUtils;
import com.game.guess.core.MainApp;
import com.game.guess.message.manager.ChatMessageManager;
import com.game.guess.server.GameServer;
import com.game.guess.ui.dialog.ChooseWordDialog;
import com.game.guess.ui.dialog.DrawResultDialog;
import com.game.guess.ui.dialog.GameResultDialog;
import com.game.guess.ui.dialog.GuessWordDialog;
import com.game.guess.ui.dialog.SettingDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * login must run before open, because the room reads the self player that login stores; the last
 * step of the first test shows the room finishing when there is none.
 */
public class RoomPageTest extends RoomTestBase {

    @Test
    public void openingLoadsTheGamePageForTheRoomOrTheSystemGame() throws Exception {
        login("alice");
        open("1000");
        // The expected URL carries the key from login ("key-" plus the account), the server
        // address open passes to createIntent, the player's id, a notch padding of 0 on a device
        // without a notch, and the room number.
        assertEquals("https://game.example/game/?ukey=key-alice&server=127.0.0.1:9&playerId=" + me.getId()
                + "&notchPadding=0&roomId=1000", shadowOf(page).getLastLoadedUrl());
        assertFalse(room.isFinishing());
        // A null room number makes open pass true as createIntent's third argument, so the URL
        // ends with isSystem=true instead of a roomId.
        open(null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&notchPadding=0&isSystem=true"));
        // A new intent on the same running activity reloads the page for the new room rather than
        // starting another activity.
        controller.newIntent(GameRoomActivity.createIntent(room, "127.0.0.1:9", false, "2000"));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&roomId=2000"));
        // Declares the notch feature and its system property, so the next open should take its
        // padding from the notch. The test expects the 80 px in that property converted with
        // ScreenUtils.pxToDp.
        shadowOf(room.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "0,0:1080,80");
        open("1000");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&notchPadding=" + ScreenUtils.pxToDp(80, room) + "&roomId=1000"));
        // Without a self player, opening the room finishes it straight away.
        MainApp.getInstance().setSelfPlayer(null);
        assertTrue(open("1000").isFinishing());
    }

    /**
     * Builds a receiveMessage payload from a fixed sender name and client_time. With a null file,
     * org.json's put removes file_name, so text messages carry no such key.
     */
    private static JSONObject msg(int uid, int state, int type, String content, String file) throws Exception {
        return new JSONObject().put("uid", uid).put("name", "bob").put("state", state).put("message",
                new JSONObject().put("type", type).put("content", content).put("client_time", 1234L).put("file_name", file));
    }

    @Test
    public void thePageFillsTheMemberTableAndDeliversMessages() throws Exception {
        login("alice");
        open("1000");
        // The avatar URL points at the test's server, so the request for it can be checked at the
        // end of the test.
        call("setPlayerList", new JSONObject().put("players", new JSONArray()
                .put(new JSONObject().put("id", 7).put("name", "bob").put("pic", server.url() + "img/avatar7.png").put("sex", 1))));
        assertEquals("bob", MainApp.getInstance().getMemberTable().getById(7).getName());

        ChatMessageManager messages = MainApp.getInstance().getMessageManager();
        // Text (type 1) and image (type 2) messages reach the message manager at once, which gives
        // the size of 2.
        call("receiveMessage", msg(7, 0, 1, "hello", null));
        call("receiveMessage", msg(7, 0, 2, server.url() + "img/pic.png", "pic.png"));
        assertEquals(2, messages.size());

        GameServer.Upload voice = new GameServer.Upload();
        voice.bytes = "#!AMR\nvoice".getBytes(StandardCharsets.UTF_8);
        server.files.put("/files/v/a_7.amr", voice);
        // A voice message (type 3) is only added after its file has been downloaded from the
        // server into the audio folder. The count is still 2 right after the call, so the test
        // waits for 3 and then compares the saved file's length with the uploaded bytes.
        call("receiveMessage", msg(7, 0, 3, server.url() + "files/v/a_7.amr", "a_7.amr"));
        assertEquals(2, messages.size());
        waitFor(() -> messages.size() == 3);
        assertEquals(voice.bytes.length, new File(FileUtils.getAudioFolderPath(), "a_7.amr").length());

        RecyclerView list = room.findViewById(R.id.chatMessageList);
        // Holder classes indexed by adapter position: 0 the text, 1 the image, 2 the voice
        // message.
        Class<?>[] holders = {NormalRecViewHolder.class, ImageRecViewHolder.class, FileRecViewHolder.class};
        for (int i = 2; i >= 0; i--) {
            // findViewHolderForAdapterPosition only returns a holder for a position that has been
            // laid out, so each position is scrolled to and given a frame before it is looked up.
            list.scrollToPosition(i);
            frame();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            assertTrue(holders[i].isInstance(holder));
            assertEquals("bob", ((TextView) holder.itemView.findViewById(R.id.nameTv)).getText().toString());
        }
        assertEquals("hello", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contentTv)).getText().toString());
        // Loading the avatar and the picture is not done on the spot, so the test waits until both
        // paths show up in the server's request log.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.getPath().startsWith("/img/avatar7.png"))
                && server.requests.stream().anyMatch(r -> r.getPath().startsWith("/img/pic.png")));
    }

    /**
     * Four choices with ids 1 to 4; for example, words("w") gives w1, w2, w3 and w4.
     */
    static JSONArray words(String prefix) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            a.put(new JSONObject().put("id", i).put("qword", prefix + i));
        }
        return a;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void thePageMasksTheInputAndOpensAndClosesOnlyItsOwnDialogs() throws Exception {
        login("alice");
        open("1000");
        TextView mask = room.findViewById(R.id.maskingTv);
        // allow 0 shows the mask with the page's msg as its text; allow 1 hides it again.
        call("isAllowSpeak", new JSONObject().put("allow", 0).put("msg", "bob is drawing"));
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals("bob is drawing", mask.getText().toString());
        call("isAllowSpeak", new JSONObject().put("allow", 1));
        assertEquals(View.GONE, mask.getVisibility());

        call("showGameSettingDialog", new JSONObject().put("roomNum", "1001"));
        Dialog setting = ShadowDialog.getLatestDialog();
        assertTrue(setting instanceof SettingDialog && setting.isShowing());
        // The title is built from roomNum, so "1001" gives "1001号房间".
        assertEquals("1001号房间", text(setting, R.id.titleTv));
        // Each close handler only closes its own dialog: closing the options leaves the setting
        // dialog open.
        call("closeOptionsDialog", null);
        assertTrue(setting.isShowing());
        call("closeGameSettingDialog", null);
        assertFalse(setting.isShowing());

        // A list with one option opens no chooser, so the latest dialog is still the setting
        // dialog.
        call("showOptionsDialog", new JSONObject().put("options", new JSONArray().put(words("w").get(0))));
        assertEquals(setting, ShadowDialog.getLatestDialog());
        call("showOptionsDialog", new JSONObject().put("options", words("w")).put("cost", 30));
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof ChooseWordDialog && options.isShowing());
        assertEquals("w4", text(options, R.id.choice4));
        // The cost line is formatted from the page's cost, here 30.
        assertEquals("需消耗30金币", text(options, R.id.costTv));
        // A cost set after construction but before show() still reaches the cost line: 50 replaces
        // the 30 from the constructor.
        ChooseWordDialog later = new ChooseWordDialog(room, words("w"), 30, room);
        later.setCost(50);
        later.show();
        assertEquals("需消耗50金币", text(later, R.id.costTv));
        later.dismiss();

        call("showGuessDialog", new JSONObject().put("tipMsg", "two words"));
        Dialog guess = ShadowDialog.getLatestDialog();
        // Opening the guess dialog also closes the word chooser that was still showing.
        assertTrue(guess instanceof GuessWordDialog && guess.isShowing() && !options.isShowing());
        assertEquals("two words", text(guess, R.id.tipsTv));
        // updateGuessTip rewrites the tip of the dialog already on screen rather than opening a
        // new one.
        call("updateGuessTip", new JSONObject().put("tipMsg", "an animal"));
        assertEquals("an animal", text(guess, R.id.tipsTv));
        call("closeResultDialog", null);
        assertTrue(guess.isShowing());
        call("closeGuessDialog", null);
        assertFalse(guess.isShowing());

        // A jpeg data URL opens no result dialog, while the png one below does.
        call("showResultDialog", new JSONObject().put("answer", "cat").put("imagePath", "data:image/jpeg;base64,AAAA"));
        assertEquals(guess, ShadowDialog.getLatestDialog());
        call("showResultDialog", new JSONObject().put("answer", "cat").put("imagePath", "data:image/png;base64,AAAA"));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof DrawResultDialog && result.isShowing());
        assertEquals("cat", text(result, R.id.titleTv));
        call("closeResultDialog", null);
        assertFalse(result.isShowing());

        // The winner is this player with result 1, so the dialog shows coinNum 5 as "+5".
        call("showGameOverDialog", new JSONObject().put("result", 1).put("winnerId", me.getId()).put("coinNum", 5));
        Dialog over = ShadowDialog.getLatestDialog();
        assertTrue(over instanceof GameResultDialog && over.isShowing());
        assertEquals("+5", text(over, R.id.resultTv));
        call("closeGameOverDialog", null);
        assertFalse(over.isShowing());

        // Type 1 appears as a toast whose custom view holds the text, not as a dialog.
        call("showSimpleDialog", new JSONObject().put("type", 1).put("msg", "wait for players"));
        assertEquals("wait for players", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.contentTv)).getText().toString());
    }

    @Test
    public void theGameStateResizesTheChatList() throws Exception {
        login("alice");
        open("1000");
        // Lets layout run; before it, getTop and getBottom are 0 and available would not be
        // positive.
        frame();
        RecyclerView list = room.findViewById(R.id.chatMessageList);
        View line = room.findViewById(R.id.chatLayoutSepLine);
        // available is the gap between the page's bottom and the footer's top, and idle adds
        // (int)(width / 7.5 * 1.6). For example, a 1080 px wide screen gives 1080 / 7.5 = 144,
        // times 1.6 = 230.4, cast to 230.
        int available = room.findViewById(R.id.chatFootBar).getTop() - page.getBottom(), idle = available + (int) (ScreenUtils.getScreenWidth() / 7.5 * 1.6);
        assertTrue(available > 0);
        assertEquals(idle, list.getLayoutParams().height);
        // Game state 2 sizes the list to exactly the gap and shows the separator line.
        call("changeGameState", new JSONObject().put("type", 2));
        assertEquals(available, list.getLayoutParams().height);
        assertEquals(View.VISIBLE, line.getVisibility());
        // States 3 and 4 set the height to -1 (MATCH_PARENT) and hide the separator; state 1 goes
        // back to the idle height.
        call("changeGameState", new JSONObject().put("type", 3));
        assertEquals(-1, list.getLayoutParams().height);
        assertEquals(View.GONE, line.getVisibility());
        call("changeGameState", new JSONObject().put("type", 4));
        assertEquals(-1, list.getLayoutParams().height);
        call("changeGameState", new JSONObject().put("type", 1));
        assertEquals(idle, list.getLayoutParams().height);
    }

    @Test
    public void thePageSendsThePlayerBackOrInvitesFriends() throws Exception {
        login("alice");
        open("1000");
        // invite starts the contacts screen with a share message ending in ":room number".
        call("invite", new JSONObject().put("roomNum", "1002"));
        android.content.Intent contacts = shadowOf(room).getNextStartedActivity();
        assertTrue(contacts.getComponent().getClassName().endsWith(".ContactsActivity"));
        assertTrue(contacts.getStringExtra("message").endsWith(":1002"));
        // Code 0 finishes the room with RESULT_CANCELED and no toast is checked.
        call("backToGameCenter", new JSONObject().put("code", 0).put("msg", ""));
        assertTrue(room.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(room).getResultCode());
        // The first room has finished, so a fresh one is opened for the second case.
        open("1000");
        // A non-zero code finishes with RESULT_OK and shows the page's msg as a toast.
        call("backToGameCenter", new JSONObject().put("code", 3).put("msg", "room closed"));
        assertTrue(room.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
        assertEquals("room closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRoomsCallsToThePageActOnItsReplies() throws Exception {
        login("alice");
        open("1000");
        call("showOptionsDialog", new JSONObject().put("options", words("w")));
        Dialog options = ShadowDialog.getLatestDialog();
        // The exchange click makes the room call changeBatch; the reply's options and cost then
        // replace those shown in the open dialog.
        options.findViewById(R.id.exchangeTv).performClick();
        reply("changeBatch", new JSONObject().put("code", 0).put("options", words("n")).put("cost", 200));
        assertEquals("n1", text(options, R.id.choice1));
        assertEquals("需消耗200金币", text(options, R.id.costTv));
        options.findViewById(R.id.choice2).performClick();
        // Choosing the second word sends its id and text, here wordKey 2 and "n2" from the new
        // batch.
        assertEquals(new JSONObject().put("wordKey", 2).put("word", "n2").toString(), sent("sendChoiceWord").getString("data"));
        // A non-zero code keeps the chooser open and shows a failure toast.
        reply("sendChoiceWord", new JSONObject().put("code", 5));
        assertTrue(options.isShowing());
        assertEquals("选词失败", ShadowToast.getTextOfLatestToast());
        // The earlier callback was used up by its reply, so the choice is clicked again to make a
        // new call for the next reply to answer.
        options.findViewById(R.id.choice2).performClick();
        reply("sendChoiceWord", new JSONObject().put("code", 0));
        assertFalse(options.isShowing());

        // MainApp keeps its SoundPool in a private field, so it is read by reflection to check
        // which sounds were played.
        ShadowSoundPool sounds = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(MainApp.getInstance(), "soundPool"));
        call("showGuessDialog", new JSONObject().put("tipMsg", "two words"));
        Dialog guess = ShadowDialog.getLatestDialog();
        ((EditText) guess.findViewById(R.id.guessEt)).setText("dog");
        guess.findViewById(R.id.confirmBtn).performClick();
        assertEquals("{\"guessWord\":\"dog\"}", sent("sendGuessWord").getString("data"));
        // Code 1 means a wrong guess: the wrong-guess sound plays with a toast, and the correct
        // sound does not.
        reply("sendGuessWord", new JSONObject().put("code", 1));
        assertTrue(sounds.wasResourcePlayed(R.raw.guess_wrong));
        assertEquals("猜错了，再想想", ShadowToast.getTextOfLatestToast());
        assertFalse(sounds.wasResourcePlayed(R.raw.guess_correct));
        call("showGuessDialog", new JSONObject().put("tipMsg", "two words"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.guessEt)).setText("cat");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        // Code 0 plays the correct-guess sound.
        reply("sendGuessWord", new JSONObject().put("code", 0));
        assertTrue(sounds.wasResourcePlayed(R.raw.guess_correct));

        call("showGameSettingDialog", new JSONObject().put("roomNum", "1000"));
        // The member-list click makes the room call getMemberList, and the reply fills a fragment
        // tagged MemberListFragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.memberListTv).performClick();
        reply("getMemberList", new JSONObject().put("spectators", new JSONArray().put(8).put(9)).put("players", new JSONArray()
                .put(new JSONObject().put("id", 7).put("name", "bob").put("pic", server.url() + "img/avatar7.png"))));
        // Gives the fragment transaction and the list's layout time to run before their views are
        // read.
        frame();
        View members = room.getSupportFragmentManager().findFragmentByTag("MemberListFragment").getView();
        // The spectator count is the length of the spectators array (two ids here), not their
        // values.
        assertEquals("2", ((TextView) members.findViewById(R.id.spectatorCountTv)).getText().toString());
        RecyclerView memberList = members.findViewById(R.id.memberRv);
        assertEquals("bob", ((TextView) memberList.getChildAt(0).findViewById(R.id.nameTv)).getText().toString());

        // The setting dialog is shown again before each exit click.
        call("showGameSettingDialog", new JSONObject().put("roomNum", "1000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.exitTv).performClick();
        // A non-zero exit code keeps the room open and shows errMsg as a toast.
        reply("exitGameRoom", new JSONObject().put("code", 1).put("errMsg", "game running"));
        assertFalse(room.isFinishing());
        assertEquals("game running", ShadowToast.getTextOfLatestToast());
        call("showGameSettingDialog", new JSONObject().put("roomNum", "1000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.exitTv).performClick();
        reply("exitGameRoom", new JSONObject().put("code", 0));
        assertTrue(room.isFinishing());
    }
}
