/*
 * Measures an audio file's playing time in whole seconds by preparing a throwaway MediaPlayer on
 * the given path. The result is clamped to 1..60, and -1 is returned when the source cannot be set
 * or prepared.
 */
package com.game.guess.chat;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 声音工具
 */
public class AudioUtils {
    /**
     * 时长
     *
     * @return -1表示失败
     */
    public static int getDuration(String path) {
        int duration;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            // Milliseconds are cut down to whole seconds and then one is added: 2500 ms gives 2 +
            // 1 = 3, and exactly 3000 ms gives 4.
            duration = mp.getDuration() / 1000 + 1;
            AppLogger.info("AudioUtils(getDuration) : " + duration);
            if (duration < 1) {
                duration = 1;
            } else if (duration > 60) {
                duration = 60;
            }
            mp.reset();
            mp.release();
        } catch (IOException e) {
            AppLogger.logException("AudioUtils(getDuration)", e);
            // The player is released on the failure path too, so no native player is left behind.
            mp.release();
            duration = -1;
        }
        return duration;
    }
}
