/*
 * Asks for a room number and hands it to SearchListener as a decimal string. Instances are created
 * only through openDialog. The confirm handler checks the raw length, converts the text with
 * StringUtils.toInt and then closes, and the keyboard opens 200 ms after the dialog shows.
 */
package com.game.guess.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.game.guess.R;
import com.game.guess.chat.KeyboardUtil;
import com.game.guess.chat.StringUtils;
import com.game.guess.chat.ToastUtils;

public class SearchRoomDialog extends Dialog {

    public interface SearchListener {
        void onSearch(String roomNum);
    }

    private final SearchListener listener;

    private EditText inputEdit;

    /**
     * Private, so openDialog is the only way to create and show one.
     */
    private SearchRoomDialog(Activity activity, SearchListener listener) {
        super(activity, R.style.CustomDialog);
        this.listener = listener;
    }

    public static void openDialog(Activity activity, SearchListener listener) {
        SearchRoomDialog dialog = new SearchRoomDialog(activity, listener);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_search_room);

        inputEdit = findViewById(R.id.inputEt);

        findViewById(R.id.confirmTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so spaces count toward the 1 to 5 character limit
                // checked below.
                String input = inputEdit.getText().toString();
                if (input.length() == 0) {
                    ToastUtils.showToast(R.string.room_num_can_not_be_empty);
                    return;
                }
                if (input.length() > 5) {
                    ToastUtils.showToast(R.string.room_num_can_not_more_than_five_words);
                    return;
                }
                // The listener runs only when toInt returns a positive number; -1 is the fallback
                // passed in. The value is sent back through String.valueOf, so if toInt gives 7
                // for "007", the listener receives "7".
                int roomNum = StringUtils.toInt(input, -1);
                if (roomNum > 0) {
                    listener.onSearch(String.valueOf(roomNum));
                }
                // Any input that passes the length checks closes the dialog, even when no search
                // is started.
                dismiss();
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard opens after a 200 ms delay on the input field.
                inputEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inputEdit != null) {
                            KeyboardUtil.showKeyboard(inputEdit);
                        }
                    }
                }, 200);
            }
        });
    }
}
