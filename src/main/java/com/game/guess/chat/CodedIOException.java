/*
 * IOException that carries an integer error code, which stays -1 unless the coded constructor sets
 * it.
 */
package com.game.guess.chat;

import java.io.IOException;

public class CodedIOException extends IOException {
    protected int errorCode = -1;

    public CodedIOException() {
    }

    public CodedIOException(String message, int code) {
        super(message);
        this.errorCode = code;
    }

    /**
     * Only this type's message is used; any other throwable, or null, gives defaultMsg.
     */
    public static String getMessageOrDefault(Throwable e, String defaultMsg) {
        if (e instanceof CodedIOException) {
            return e.getMessage();
        }
        return defaultMsg;
    }
}
