/*
 * Asks the player for a guess under a hint line and passes the trimmed, non-empty text to
 * GuessListener before closing. The soft keyboard opens 50 ms after the dialog shows and is hidden
 * on dismiss.
 */
package com.game.guess.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.chat.InputFilters;
import com.game.guess.chat.KeyboardUtil;
import com.game.guess.chat.ToastUtils;

public class GuessWordDialog extends Dialog {

    public interface GuessListener {
        void onGuess(String guess);
    }

    private final String tips;
    private final GuessListener listener;

    private TextView tipsView;
    private EditText guessEdit;

    public GuessWordDialog(Context context, String tips, GuessListener listener) {
        super(context, R.style.CustomDialog);
        this.tips = tips;
        this.listener = listener;
    }

    /**
     * Only changes the view, and only once onCreate has run; the stored tips field stays as given
     * to the constructor, so text set before creation is lost.
     */
    public void setTips(String tips) {
        if (tipsView != null) {
            tipsView.setText(tips);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_guess_word);

        tipsView = findViewById(R.id.tipsTv);
        tipsView.setText(tips);
        guessEdit = findViewById(R.id.guessEt);
        Button guessButton = findViewById(R.id.confirmBtn);
        guessButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Spaces are trimmed, so blank input gets the toast and keeps the dialog open; on
                // success the listener runs before dismiss.
                String guess = guessEdit.getText().toString().trim();
                if (guess.length() == 0) {
                    ToastUtils.showToast(R.string.answer_can_not_be_empty);
                    return;
                }
                listener.onGuess(guess);
                dismiss();
            }
        });

        // Registered in onCreate; the inner null check repeats the outer one because the runnable
        // runs 50 ms later.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (guessEdit != null) {
                    guessEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (guessEdit != null) {
                                KeyboardUtil.showKeyboard(guessEdit);
                            }
                        }
                    }, 50);
                }
            }
        });
        // Hides the keyboard however the dialog closes, whether by confirm, back or outside touch.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (guessEdit != null) {
                    KeyboardUtil.hideKeyboard(guessEdit);
                }
            }
        });

        // The length filter is the only limit on the guess, capping the input at 5 characters.
        InputFilter[] filters = new InputFilter[]{InputFilters.createLengthFilter(5)};
        guessEdit.setFilters(filters);
    }
}
