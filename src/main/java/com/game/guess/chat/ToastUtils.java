/*
 * Toast helpers: plain messages reuse one shared Toast built on the application context, while the
 * image and text variants inflate a layout and show a new centered Toast each time.
 */
package com.game.guess.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.guess.R;
import com.game.guess.core.MainApp;

/**
 * Toast
 */
public class ToastUtils {

    /**
     * Created when the class loads, so MainApp must already have an instance by the first use.
     */
    private static Toast toast = createToast();

    private static Toast createToast() {
        return Toast.makeText(getAppContext(), "", Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {

        AppLogger.infoWithTag("toast", getAppContext().getString(resId));
        // Each call changes the text of the one shared toast rather than creating another.
        toast.setText(resId);
        toast.show();
    }

    public static void showImageToast(Context context, int imageRes, CharSequence text) {
        View view = View.inflate(context, R.layout.toast_single_image_and_text, null);
        ((ImageView) view.findViewById(R.id.imageIv)).setImageResource(imageRes);
        ((TextView) view.findViewById(R.id.contentTv)).setText(text);
        showViewToast(context, view);
    }

    public static void showViewToast(Context context, View view) {
        // Each call builds its own Toast, so these toasts are separate from the shared one.
        Toast result = new Toast(context);
        result.setGravity(Gravity.CENTER, 0, 0);
        result.setDuration(Toast.LENGTH_SHORT);
        result.setView(view);
        result.show();
    }

    public static void showTextToast(Context context, CharSequence text) {
        View view = View.inflate(context, R.layout.toast_single_text, null);
        ((TextView) view.findViewById(R.id.contentTv)).setText(text);
        showViewToast(context, view);
    }

    public static void showToast(CharSequence message) {
        AppLogger.infoWithTag("toast", message.toString());
        toast.setText(message);

        toast.show();
    }

    private static Context getAppContext() {
        return MainApp.getInstance().getApplicationContext();
    }
}
