/*
 * Shows a voice-recording overlay: after creation, callers pick one of five icon states by a
 * volume level and set a hint line whose color depends on whether it marks cancelling. The views
 * only exist once onCreate has run, so both setters need the dialog to have been shown first.
 * onCreate also hides the status and navigation bars on the dialog's own window.
 */
package com.game.guess.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.guess.R;

public class AudioDialog extends Dialog {

    private ImageView iconView;
    private TextView hintView;

    /**
     * Touching outside the dialog does not dismiss it; the back key is not disabled here.
     */
    public AudioDialog(Context context) {
        super(context, R.style.AudioDialog);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Maps a level to an icon: 0 gives the cancel icon; 2, 3 and 4 give ic_volume_1 to
     * ic_volume_3; 1 and every other value, including negatives and values above 4, fall to
     * ic_volume_0. For example, 7 shows ic_volume_0. Calling this before onCreate throws because
     * iconView is still null.
     */
    public void setVolumeIcon(int volume) {
        int drawable;
        switch (volume) {
            case 0:
                drawable = R.drawable.ic_volume_cancel;
                break;
            case 1:
            default:
                drawable = R.drawable.ic_volume_0;
                break;
            case 2:
                drawable = R.drawable.ic_volume_1;
                break;
            case 3:
                drawable = R.drawable.ic_volume_2;
                break;
            case 4:
                drawable = R.drawable.ic_volume_3;
                break;
        }
        iconView.setImageResource(drawable);
    }

    /**
     * Cancel hints use the fixed color constant and all others use white; like setVolumeIcon, this
     * needs onCreate to have run.
     */
    public void setHint(String hint, boolean isCancel) {
        hintView.setText(hint);
        hintView.setTextColor(isCancel ? 0xFFFF392E : Color.WHITE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio);
        iconView = findViewById(R.id.iconIv);
        hintView = findViewById(R.id.hintTv);
        int systemUiVisibility;

        // The wider flag set is applied only from API 19 up; older levels get the same bits minus
        // IMMERSIVE_STICKY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        // The flags are set only when the dialog has a window.
        if (getWindow() != null) {
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }
}
