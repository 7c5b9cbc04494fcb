/*
 * Drives the login screen in MainActivity against the shared fake server. One test fills in the
 * account and password fields and taps the button, then checks which activity is started next and
 * what a fresh login screen shows. The other checks that blank input is caught locally, with a
 * toast, and sends no request.
 */
package com.game.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.game.guess.activity.GameHallActivity;
import com.game.guess.activity.MainActivity;
import com.game.guess.chat.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private MainActivity start() {
        // Calling setup runs the activity through create, start and resume, so its views exist and
        // can be clicked.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private void login(MainActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.valueEt)).setText(account);
        ((EditText) activity.findViewById(R.id.passwordEt)).setText(password);
        ((Button) activity.findViewById(R.id.testBtn)).performClick();
    }

    @Test
    public void loginOpensTheHallWithTheReturnedKeyAndRemembersTheAccountOnly() throws Exception {
        final MainActivity activity = start();
        login(activity, "alice", "secret");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).peekNextStartedActivity();
        
        assertEquals(GameHallActivity.class.getName(), started.getComponent().getClassName());
        // The hall gets the key the fake server returned for alice.
        assertEquals("key-alice", started.getStringExtra("ukey"));

        // A second, fresh login screen shows the saved account but an empty password, and no
        // password is stored in prefs.
        MainActivity next = start();
        assertEquals("alice", ((EditText) next.findViewById(R.id.valueEt)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.passwordEt)).getText().toString());
        assertNull(PrefUtils.getString(next, "password", null));
    }

    @Test
    public void anEmptyAccountOrPasswordIsToldAndSendsNothing() throws Exception {
        int before = server.requests.size();
        MainActivity activity = start();
        login(activity, "", "secret");
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        // A password of one space is refused like an empty one, so the check ignores whitespace.
        login(activity, "bob", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Gives any request that slipped out time to reach the server before the count is
        // compared.
        Thread.sleep(200);
        assertEquals(before, server.requests.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
