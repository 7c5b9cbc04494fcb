/*
 * Loading dialog that shows the loading string and an animated GIF loaded through Glide; the type
 * passed in is only stored and read back through getType.
 */
package com.game.guess.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.guess.R;

public class WaitDialog extends Dialog {
    private int type = -1;
    public WaitDialog(Activity context,int type) {
        super(context, R.style.CustomDialog);
        this.type = type;
        // Neither the back key nor a touch outside closes it, so whoever shows it must dismiss it
        // in code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wait);
        TextView msgTv = (TextView)findViewById(R.id.messageTv);
        ImageView loadingIv = (ImageView)findViewById(R.id.loadingIv);
        msgTv.setText(R.string.loading);
        Glide.with(getContext()).asGif().load(R.drawable.loading).into(loadingIv);
    }
}
