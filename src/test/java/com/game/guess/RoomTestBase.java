package com.game.guess;

import com.game.guess.activity.GameRoomActivity;
import com.game.guess.api.ApiClient;
import com.game.guess.core.MainApp;
import com.game.guess.message.SelfPlayer;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A logged-in player in a game room whose page side the test plays through the bridge. */
public abstract class RoomTestBase extends AppTestBase {

    protected SelfPlayer me;
    protected ActivityController<GameRoomActivity> controller;
    protected GameRoomActivity room;
    protected BridgeWebView page;

    /** Stores the player the server's login returns, as the hall's login does. */
    protected void login(String account) throws Exception {
        // Blocks until the server answers, so the player exists before open(). The ukey is the
        // same key- value sent to login.
        JSONObject r = ApiClient.ApiService.getInstance().login("key-" + account).toBlocking().first().getJson().getJSONObject("result");
        MainApp app = MainApp.getInstance();
        app.setUkey("key-" + account);
        app.setVaeServer(r.getString("vaeServer"));
        app.setSelfPlayer(me = new SelfPlayer(r));
    }

    protected GameRoomActivity open(String roomNum) {
        controller = Robolectric.buildActivity(GameRoomActivity.class,
                GameRoomActivity.createIntent(MainApp.getInstance(), "127.0.0.1:9", roomNum == null, roomNum)).setup();
        room = controller.get();
        page = room.findViewById(R.id.gameWv);
        return room;
    }

    /** The page calls the room's handler. */
    protected void call(String handler, Object data) throws Exception {
        // Sends a message as the bridge would deliver it from the page: the handler's name and its
        // data.
        page.onPageMessage(new JSONObject().put("handlerName", handler).put("data", data).toString());
    }

    /** The room's last call of the page's handler. */
    protected JSONObject sent(String handler) throws Exception {
        // Searches from the end, so the latest call wins. It gives null when the handler was never
        // called, and reply() then fails.
        for (int i = page.sentMessages.size() - 1; i >= 0; i--) {
            JSONObject m = new JSONObject(page.sentMessages.get(i));
            if (handler.equals(m.optString("handlerName"))) {
                return m;
            }
        }
        return null;
    }

    /** The page answers the room's last call of the handler. */
    protected void reply(String handler, Object data) throws Exception {
        // The bridge matches a response to the room's callback by the callbackId it sent.
        page.onPageMessage(new JSONObject().put("responseId", sent(handler).getString("callbackId")).put("responseData", data).toString());
    }

    /** Lets a tenth of a second pass on the main looper, so layout and delayed posts run. */
    protected static void frame() {
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
