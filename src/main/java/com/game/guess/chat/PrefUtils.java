/*
 * Thin wrappers that read and write int, String and boolean values in the private
 * SharedPreferences file named "setting". Each call looks the file up again from the given
 * Context. Writers return true once the edit is queued. Readers fall back to the caller's default
 * when the key is absent or the preferences object is null.
 */
package com.game.guess.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    public static boolean putInt(Context c, String key, int value) {
        SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (sp != null) {
            // apply() updates the in-memory values at once and writes to disk in the background.
            // True therefore means later reads see the value, not that it reached storage.
            sp.edit().putInt(key, value).apply();
            return true;
        }
        return false;
    }

    public static boolean putString(Context c, String key, String value) {
        SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
            return true;
        }
        return false;
    }

    public static boolean putBoolean(Context c, String key, boolean value) {
        SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
            return true;
        }
        return false;
    }

    public static int getInt(Context c, String key, int defValue) {
        SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (sp != null) {
            // getInt throws ClassCastException if the key holds another type, for example a value
            // stored through putString under the same key.
            return sp.getInt(key, defValue);
        }
        return defValue;
    }

    public static String getString(Context c, String key, String defValue) {
        SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(key, defValue);
        }
        return defValue;
    }

    public static boolean getBoolean(Context c, String key, boolean defValue) {
        SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getBoolean(key, defValue);
        }
        return defValue;
    }
}
