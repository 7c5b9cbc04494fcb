/*
 * Shows a finished drawing with its title and passes the decoded image bytes to a listener for
 * sharing or downloading. The constructor decodes the Base64 text right away, and onCreate turns
 * the bytes into a bitmap for display. If decoding fails, imageData stays null: nothing is drawn,
 * and the share and download clicks still send that null to the listener.
 */
package com.game.guess.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.FileUtils;

public class DrawResultDialog extends Dialog {

    public interface DrawResultListener {
        void onShare(String title, byte[] data);

        void onDownload(String title, byte[] data);
    }

    private byte[] imageData = null;

    private final String title;
    private View shareView;
    private View downloadView;
    private final DrawResultListener listener;

    public DrawResultDialog(Context context, String title, String base64Image, DrawResultListener listener) {
        super(context, R.style.CustomDialog);
        this.title = title;
        // Base64.decode throws IllegalArgumentException on bad input; this is logged and
        // swallowed, so construction always completes.
        try {
            imageData = Base64.decode(base64Image, Base64.DEFAULT);
        } catch (Exception e) {
            AppLogger.logException("DrawResultDialog", e);
        }
        this.listener = listener;
    }

    private void bindClicks() {
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(title, imageData);
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download passes a file name built by FileUtils.createJpgFileName from the title,
                // while share passes the raw title.
                String fileName = FileUtils.createJpgFileName(title);
                listener.onDownload(fileName, imageData);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_draw_result);

        TextView titleView = findViewById(R.id.titleTv);
        ImageView imageView = findViewById(R.id.resultIv);
        shareView = findViewById(R.id.shareLayout);
        downloadView = findViewById(R.id.downloadLayout);

        titleView.setText(title);
        bindClicks();

        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and
        // setImageBitmap(null) then leaves the image view empty.
        if (imageData != null) {
            AppLogger.info("DrawResultDialog(onCreate) : data.length=" + imageData.length);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            imageView.setImageBitmap(bitmap);
        }
    }
}
