/*
 * Checks app start-up under Robolectric. onCreate must log to today's log file, empty the temp and
 * audio folders and load both result sounds. It must also install a crash handler that logs the
 * error with device details before passing it on.
 */
package com.game.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Build;

import com.game.guess.chat.FileUtils;
import com.game.guess.core.MainApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AppStartTest extends AppTestBase {

    @Test
    public void startLogsToTheLogFolderClearsCachesAndLoadsBothSounds() throws Exception {
        // One file in each folder, so start-up's cleanup has something to delete.
        File temp = new File(FileUtils.getTempFolderPath(), "t.jpg"), audio = new File(FileUtils.getAudioFolderPath(), "a.amr");
        assertTrue(temp.createNewFile() && audio.createNewFile());
        // Deleting today's log first means the onCreate entry found later was written by this run.
        LogUploadTest.dayFile(LogUploadTest.today()).delete();
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        app.onCreate();

        assertTrue(LogUploadTest.log(LogUploadTest.today()).contains("\"c\":\"MainApp(onCreate)\""));
        assertFalse(temp.exists() || audio.exists());
        app.playSound(true);
        app.playSound(false);
        SoundPool pool = ReflectionHelpers.getField(app, "soundPool");
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.guess_correct).size());
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.guess_wrong).size());
    }

    @Test
    public void anUncaughtExceptionIsLoggedWithTheDeviceAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This collector is the handler that onCreate finds installed, so receiving the error
        // proves the app's handler hands it on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            RuntimeEnvironment.getApplication().onCreate();
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            thread.join();
        } finally {
            // Restored even on failure, so later tests run with the usual handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals("boom", handedOn.get(0).getMessage());
        String log = LogUploadTest.log(LogUploadTest.today());
        // The stack frames appear with escaped tabs in the log text, hence the doubled
        // backslashes.
        assertTrue(log, log.contains("errorPoint : java.lang.IllegalStateException: boom")
                && log.contains("\\t\\tat com.game.guess.AppStartTest") && log.contains("App Version: 1.0_1") && log.contains("Model: " + Build.MODEL)
                && log.contains("uncaught exception, exit !!!"));
    }
}
