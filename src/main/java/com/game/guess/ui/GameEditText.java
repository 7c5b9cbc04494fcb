/*
 * An AppCompatEditText that reacts to a paste from the context menu. After the paste it rebuilds
 * the whole content through FaceUtils.buildEmojiText, then puts the cursor back at the index it
 * had right after the paste.
 */
package com.game.guess.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.game.guess.chat.FaceUtils;

public class GameEditText extends AppCompatEditText {

    public GameEditText(Context context) {
        super(context);
    }

    public GameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 格式化粘贴后的文本（替换emoji）
     */
    private void formatPastedText() {
        // This is read after the framework has applied the paste, so it is the cursor position
        // that follows the pasted text.
        int selectionIndex = this.getSelectionStart();
        String pasteString = this.getText().toString();
        this.getText().replace(0, pasteString.length(), "");
        if (pasteString.length() <= 0) {
            return;
        }
        // setSelection needs selectionIndex to lie within the length of the rebuilt text.
        setText(FaceUtils.buildEmojiText(pasteString));
        setSelection(selectionIndex);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id != android.R.id.paste) {
            return super.onTextContextMenuItem(id);
        }
        // Only paste gets the extra formatting. It runs after super has inserted the clipboard
        // content, so the pasted characters are included.
        boolean result = super.onTextContextMenuItem(id);
        formatPastedText();
        return result;
    }

}
