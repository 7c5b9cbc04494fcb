/*
 * Drives the game hall under Robolectric against the test game server: login and the last-room
 * offer, the banner, nearby players, creating, fast-joining and searching rooms, contributing
 * questions, and the last-room offer after coming back from a room. The helpers start the hall
 * with a key and wait for login, then wait on the main looper for started activities, dialogs,
 * toasts and the requests the server recorded. Server state such as rooms, last rooms and banners
 * is shared across tests, so each test sets what it relies on.
 */
package com.game.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.guess.activity.GameHallActivity;
import com.game.guess.activity.GameRoomActivity;
import com.game.guess.api.ApiClient.ApiService;
import com.game.guess.core.MainApp;
import com.game.guess.message.SelfPlayer;
import com.game.guess.ui.dialog.ContributeQuestionDialog;
import com.game.guess.ui.dialog.TextHintDialog;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class HallTest extends AppTestBase {

    /**
     * Grants storage write permission, starts the hall with the key "key-" plus the account, and
     * returns only after MainApp reports a login.
     */
    private static GameHallActivity start(String account) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GameHallActivity hall = Robolectric.buildActivity(GameHallActivity.class,
                GameHallActivity.createIntent(RuntimeEnvironment.getApplication(), "key-" + account)).setup().get();
        waitFor(() -> MainApp.getInstance().isLogin());
        return hall;
    }

    /**
     * Waits until the activity has started another one and consumes that intent, so the next call
     * sees the following start.
     */
    private static Intent started(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static TextHintDialog hint() throws Exception {
        // Waits for a showing TextHintDialog, because the hall shows it after an asynchronous
        // reply.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TextHintDialog && ShadowDialog.getLatestDialog().isShowing());
        return (TextHintDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * served tells whether any recorded request hit the path; count below tells how many did,
     * which is used to check that no request was sent.
     */
    private static boolean served(String path) {
        return server.requests.stream().anyMatch(r -> r.getPath().equals(path));
    }

    private static long count(String path) {
        return server.requests.stream().filter(r -> r.getPath().equals(path)).count();
    }

    /**
     * An Integer is taken as a string resource id and anything else as literal text, which must
     * equal the latest toast.
     */
    private static void toast(Object expected) throws Exception {
        String text = expected instanceof Integer ? MainApp.getInstance().getString((Integer) expected) : (String) expected;
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void hallLoginStoresThePlayerAndOffersTheRoomItNames() throws Exception {
        // The server names room 4001 as this key's last room, so the hall offers it after login.
        server.rooms.put(4001, false);
        server.lastRooms.put("key-carol", 4001);
        GameHallActivity hall = start("carol");
        SelfPlayer self = MainApp.getInstance().getSelfPlayer();
        assertEquals("carol", self.getName());
        assertEquals(String.valueOf(self.getId()), MainApp.getInstance().getUid());
        // The API host the app keeps lacks the trailing slash of the server address.
        assertEquals(server.url(), MainApp.getInstance().getApiHost() + "/");

        TextHintDialog dialog = hint();
        assertTrue(text(dialog, R.id.messageTv).contains("4001"));
        dialog.findViewById(R.id.confirmTv).performClick();
        Intent room = started(hall);
        assertEquals(GameRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("4001", room.getStringExtra("room_num"));

        // onNewIntent is protected, so it is called by reflection; the new key logs in again as
        // another player.
        ReflectionHelpers.callInstanceMethod(hall, "onNewIntent",
                ClassParameter.from(Intent.class, GameHallActivity.createIntent(hall, "key-dave")));
        waitFor(() -> "dave".equals(MainApp.getInstance().getSelfPlayer().getName()));
        // A hall started without a key finishes at once.
        assertTrue(Robolectric.buildActivity(GameHallActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void bannerShowsTheAdPicturesOrElseThePointPicture() throws Exception {
        // With one banner only the ad picture is fetched; with none the hall falls back to the
        // point picture.
        server.banners.clear();
        server.banners.add("ad1");
        start("dan");
        waitFor(() -> served("/img/ad1.png"));
        server.banners.clear();
        start("dan");
        waitFor(() -> served("/img/point.png"));
        // Leaves two banners in the shared list for the tests that follow.
        server.banners.addAll(Arrays.asList("draw", "guess"));
    }

    @Test
    public void nearbyPlayersAreListedAndOpenTheHostsProfile() throws Exception {
        // Logs in a second account directly through the API, so the hall's account has a nearby
        // player to list.
        ApiService.getInstance().login("key-erin").toBlocking().first();
        GameHallActivity hall = start("fay");
        RecyclerView list = hall.findViewById(R.id.nearbyRv);
        waitFor(() -> list.getChildCount() > 0);
        // The expected row is the first entry of the same nearby list the hall requested.
        JSONObject peer = ApiService.getInstance().getNearbyList("key-fay").toBlocking().first().getJson().getJSONArray("result").getJSONObject(0);
        View item = list.getChildAt(0);
        assertEquals(peer.getString("name"), text(item, R.id.nameTv));
        assertEquals(peer.getString("dist"), text(item, R.id.distanceTv));
        ImageView sex = item.findViewById(R.id.sexIv), avatar = item.findViewById(R.id.avatarIv);
        // Sex 1 must show the male icon, and any other value the female one.
        assertEquals(peer.getInt("sex") == 1 ? R.drawable.ic_male : R.drawable.ic_female, shadowOf(sex.getDrawable()).getCreatedFromResId());
        // The avatar counts as loaded once its drawable is no longer the default round head.
        waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ic_round_head_default);

        item.performClick();
        Intent profile = started(hall);
        assertTrue(profile.getComponent().getClassName().endsWith(".UserPagerActivity"));
        // A row tap opens the profile page of that player's id, passed as the uid extra.
        assertEquals(peer.getString("id"), profile.getStringExtra("uid"));
    }

    @Test
    public void createAndFastJoinOpenTheRoomTheServerReturned() throws Exception {
        GameHallActivity hall = start("gus");
        hall.findViewById(R.id.createRoomRl).performClick();
        Intent room = started(hall);
        // The server extra is the host without scheme or trailing slash.
        assertEquals(server.url(), "http://" + room.getStringExtra("server") + "/");
        // Created rooms are not system rooms; fast-joined ones are, and their number is the one
        // the server stores as this key's last room.
        assertFalse(room.getBooleanExtra("is_system", true));

        hall.findViewById(R.id.fastJoinRl).performClick();
        room = started(hall);
        assertTrue(room.getBooleanExtra("is_system", false));
        assertEquals(String.valueOf(server.lastRooms.get("key-gus")), room.getStringExtra("room_num"));

        // With the ukey cleared, a create click must end in the not logged in toast.
        MainApp.getInstance().setUkey("");
        Thread.sleep(600);
        hall.findViewById(R.id.createRoomRl).performClick();
        toast("not logged in");
    }

    /**
     * Opens the search dialog, types the number and confirms, then returns the dialog so callers
     * can check whether it stayed open.
     */
    private static Dialog search(GameHallActivity hall, String number) {
        hall.findViewById(R.id.searchRoomRl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputEt)).setText(number);
        dialog.findViewById(R.id.confirmTv).performClick();
        return dialog;
    }

    @Test
    public void searchRoomRefusesBadNumbersAndJoinsAGoodOne() throws Exception {
        server.rooms.put(4321, false);
        GameHallActivity hall = start("hal");
        // The join count before the bad inputs; it must be the same afterwards.
        long joins = count("/ROOM/join.json");
        // Empty and six-digit inputs keep the dialog open with a toast; 0 and abc close it, and
        // none of the four sends a join request.
        assertTrue(search(hall, "").isShowing());
        toast(R.string.room_num_can_not_be_empty);
        assertTrue(search(hall, "123456").isShowing());
        toast(R.string.room_num_can_not_more_than_five_words);
        assertFalse(search(hall, "0").isShowing());
        assertFalse(search(hall, "abc").isShowing());
        Thread.sleep(200);
        assertEquals(joins, count("/ROOM/join.json"));

        search(hall, "4321");
        assertEquals("4321", started(hall).getStringExtra("room_num"));
        // An unknown room's error appears in a custom toast view and is read from its contentTv.
        search(hall, "99999");
        waitFor(() -> ShadowToast.getLatestToast().getView() != null
                && "room 99999 does not exist".equals(text(ShadowToast.getLatestToast().getView(), R.id.contentTv)));
    }

    @Test
    public void contributeChecksTheQuestionAndSubmitsIt() throws Exception {
        // The cost the server reports, 7, must appear in the dialog's cost text.
        server.postTopicCost = 7;
        GameHallActivity hall = start("ivy");
        hall.findViewById(R.id.contributeTv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ContributeQuestionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(hall.getString(R.string.post_question_cost, 7), text(dialog, R.id.costTv));
        EditText answer = dialog.findViewById(R.id.answerEt), tips = dialog.findViewById(R.id.tipsEt);
        dialog.findViewById(R.id.playConfirmTv).performClick();
        toast(R.string.question_can_not_be_empty);
        answer.setText("abc");
        // Setting Latin text is enough to raise the Chinese-only toast, and the answer field then
        // cuts six characters to five.
        toast(R.string.only_allow_chinese);
        answer.setText("一二三四五六");
        assertEquals("一二三四五", answer.getText().toString());
        dialog.findViewById(R.id.playConfirmTv).performClick();
        toast(R.string.tips_can_not_be_empty);
        tips.setText("水果");
        answer.setText("苹果");
        dialog.findViewById(R.id.playConfirmTv).performClick();
        toast(R.string.submit_success);
        assertFalse(dialog.isShowing());
        JSONObject question = server.questions.get(server.questions.size() - 1);
        assertEquals(MainApp.getInstance().getUid(), question.getString("userId"));
        // The server records the play question with this user's id, the answer, the tips and the
        // kind play.
        assertEquals("苹果水果play", question.getString("question") + question.getString("tips") + question.getString("kind"));

        // The same punishment question is submitted twice: the first try succeeds, the second gets
        // the server's duplicate message as a toast, and the dialog stays open.
        for (int i = 0; i < 2; i++) {
            ContributeQuestionDialog.openDialog(hall, 7);
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.punishQuestionChoseLl).performClick();
            EditText title = dialog.findViewById(R.id.punishQuestionEt);
            title.setText("一二三四五六七八九十一二三四五六七八九十零");
            // The title field keeps only the first 20 of the 21 characters typed.
            assertEquals(20, title.length());
            dialog.findViewById(R.id.punishConfirmTv).performClick();
            toast(i == 0 ? hall.getString(R.string.submit_success) : "question already submitted");
        }
        assertEquals("punish", server.questions.get(server.questions.size() - 1).getString("kind"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backFromARoomOffersTheLastRoomOnceOnline() throws Exception {
        GameHallActivity hall = start("jay");
        hall.findViewById(R.id.createRoomRl).performClick();
        Intent room = started(hall);
        // Returning from the room with RESULT_OK makes the hall ask for the last room and offer
        // it.
        shadowOf(hall).receiveResult(room, Activity.RESULT_OK, null);
        TextHintDialog dialog = hint();
        assertTrue(text(dialog, R.id.messageTv).contains(String.valueOf(server.lastRooms.get("key-jay"))));
        dialog.dismiss();

        ConnectivityManager manager = hall.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the result sends no lastRoom request; the connectivity broadcast
        // after reconnecting brings the offer back.
        shadowOf(manager).setActiveNetworkInfo(null);
        long asked = count("/ROOM/lastRoom.json");
        shadowOf(hall).receiveResult(room, Activity.RESULT_OK, null);
        Thread.sleep(200);
        assertEquals(asked, count("/ROOM/lastRoom.json"));
        shadowOf(manager).setActiveNetworkInfo(network);
        hall.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        hint();
    }
}
