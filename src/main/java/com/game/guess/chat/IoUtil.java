package com.game.guess.chat;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    /**
     * Closes and ignores a close failure; null is skipped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a runtime exception from close still propagates.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
