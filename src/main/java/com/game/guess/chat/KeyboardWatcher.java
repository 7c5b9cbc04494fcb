package com.game.guess.chat;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Takes the soft keyboard's height as the part of the window below the visible frame; above the
 * minimum keyboard height it counts as shown. A new height is saved and handed to the callback,
 * and each change between shown and hidden is reported.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private View rootView;
    private ViewStateCallback callback;
    private KeyboardWatcherListener listener;
    private Rect frame = new Rect();
    /**
     * Starts false, so the first layout with the keyboard up is reported and a first layout with
     * it down is not.
     */
    private boolean showing;

    public KeyboardWatcher(View rootView, ViewStateCallback callback, KeyboardWatcherListener listener) {
        this.rootView = rootView;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Context context = rootView.getContext();
        rootView.getWindowVisibleDisplayFrame(frame);
        // For example, root height 1920 and visible bottom 1200 give 720, counted as shown if
        // above the minimum.
        int height = rootView.getRootView().getHeight() - frame.bottom;
        boolean isShowing = height > ScreenUtils.getMinKeyboardHeight(context);

        if (isShowing && ScreenUtils.saveKeyboardHeight(context, height)) {
            // The panel height is updated before setKeyboardShowing runs in the same pass.
            callback.setPanelHeight(height);
        }
        if (isShowing != showing) {
            showing = isShowing;
            // The callback hears the change before the listener.
            callback.setKeyboardShowing(isShowing);
            listener.onKeyboardStateChanged(isShowing);
        }
    }

    public interface KeyboardWatcherListener {
        void onKeyboardStateChanged(boolean isShowing);
    }
}
