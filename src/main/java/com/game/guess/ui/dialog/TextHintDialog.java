/*
 * Shows a titled confirm/cancel dialog whose text is set in onCreate from the values given to the
 * constructor. Each button calls the matching listener method, if a listener was given, and then
 * dismisses the dialog. An empty or null message hides the message view, so only the title shows.
 */
package com.game.guess.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.game.guess.R;

public class TextHintDialog extends Dialog {
    private CharSequence title, message;
    private TextView titleView, messageView;
    private View cancelView, confirmView;
    private ClickListener listener;
    public TextHintDialog(Context context,CharSequence title, CharSequence message,ClickListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        this.title = title;
        this.message = message;
    }

    /**
     * Must run after onCreate has looked up cancelView and confirmView, because before that both
     * fields are still null.
     */
    private void bindClicks(){
        this.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the click then only dismisses the dialog.
                if(listener != null){
                    listener.onCancel();
                }
                dismiss();
            }
        });
        this.confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_text_hint);
        titleView = findViewById(R.id.titleTv);
        messageView = findViewById(R.id.messageTv);
        cancelView = findViewById(R.id.cancelTv);
        confirmView = findViewById(R.id.confirmTv);
        bindClicks();
        titleView.setText(title);
        // TextUtils.isEmpty treats null and "" alike, and GONE also removes the message view's
        // layout space, so the title sits alone.
        if(TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        }else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    public interface ClickListener{
        public void onCancel();
        public void onConfirm();
    }
}
