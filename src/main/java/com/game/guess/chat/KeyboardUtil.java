/*
 * Shows or hides the soft keyboard for a view through the input method service of its context.
 */
package com.game.guess.chat;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示与隐藏
 */
public class KeyboardUtil {

    public static void showKeyboard(View view) {
        // The view takes focus first, since the keyboard is shown for the focused view.
        view.requestFocus();
        getManager(view).showSoftInput(view, 0);
    }

    public static void hideKeyboard(View view) {
        getManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
