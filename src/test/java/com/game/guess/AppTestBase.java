package com.game.guess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.game.guess.server.GameServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs a test under Robolectric against the stand-in game server, shared by the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static and never stopped. One GameServer and its recorded requests, rooms and banners carry
     * across all tests, so no test may assume empty state.
     */
    protected static GameServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new GameServer().start();
        }
    }

    /** Idles the main looper (where Rx results arrive) until the condition holds or 10 s pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles first so results posted to the main thread run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that holds at the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The 20 ms pause lets background network threads make progress between polls.
            Thread.sleep(20);
        }
    }
}
