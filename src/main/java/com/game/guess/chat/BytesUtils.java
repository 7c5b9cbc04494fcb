/*
 * Static byte helpers: a lowercase hex encoder, a test for an int in varargs, and big-endian
 * encoders that turn an int into 4 bytes and a long into 8.
 */
package com.game.guess.chat;

/**
 * byte[]工具类
 */
public class BytesUtils {
    /**
     * bytes转hex字符串
     */
    public static String toHexString(byte[] src) {
        StringBuilder s = new StringBuilder(src.length * 2);
        for (byte b : src) {
            // Masking with 0xFF turns a signed byte into 0..255, so -1 becomes 255 and prints as
            // "ff" rather than the sign-extended "ffffffff".
            int i = b & 0xFF;
            // Values below 16 give one hex digit, so a leading zero keeps each byte two characters
            // wide: 10 becomes "0a".
            if (i < 16) {
                s.append('0');
            }
            s.append(Integer.toHexString(i));
        }
        return s.toString();
    }

    /**
     * 检查是否包含
     */
    public static boolean contains(int test, int... array) {
        // A null varargs array matches nothing; an empty one falls through the loop to false.
        if (array == null) {
            return false;
        }
        for (int i : array) {
            if (test == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * int转byte[]
     */
    public static byte[] intToBytes(int value) {
        // The most significant byte comes first: 0x01020304 gives {1, 2, 3, 4}.
        return new byte[]{(byte) ((value >> 24) & 0xFF), (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    /**
     * long转byte[]
     */
    public static byte[] longToBytes(long value) {
        // Same big-endian order over eight bytes, so the result of intToBytes equals the last four
        // bytes here for the same non-negative value.
        return new byte[]{(byte) ((value >> 56) & 0xFF), (byte) ((value >> 48) & 0xFF),
                (byte) ((value >> 40) & 0xFF), (byte) ((value >> 32) & 0xFF),
                (byte) ((value >> 24) & 0xFF), (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF), (byte) ((value >> 0) & 0xFF)
        };
    }
}
