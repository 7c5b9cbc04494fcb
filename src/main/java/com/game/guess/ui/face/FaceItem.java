/*
 * One cell of the face grid, either an emoji face or the delete key. bind sets the cell's image
 * and forwards clicks to the callback; toSpannable turns a face into text carrying its image span.
 * Without a callback an item shows no face image, yields no text and falls back to a 48-by-48
 * size.
 */
package com.game.guess.ui.face;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;

import com.game.guess.R;
import com.game.guess.chat.FaceUtils;

public class FaceItem {
    private int type = TYPE_FACE;
    private String key = null;
    private int codePoint;
    private FacePagerCallback callback;

    FaceItem(int type, String key, int codePoint, FacePagerCallback callback){
        this.type = type;
        this.key = key;
        this.codePoint = codePoint;
        this.callback = callback;
    }

    public int getType() {
        return type;
    }

    void bind(View holder, ImageView iv){
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null)
                    callback.onFaceSelected(FaceItem.this);
            }
        });
        switch (type){
            case TYPE_FACE:
                iv.setImageDrawable(callback == null ? null : FaceUtils.getFaceDrawable(key));
                break;
            case TYPE_DELETE:
                iv.setImageResource(R.drawable.ic_emoji_delete);
                break;
        }
    }

    /**
     * Returns null both when there is no callback and for the delete key, so callers must check
     * before inserting it into text.
     */
    public SpannableString toSpannable(){
        if(callback == null)
            return null;
        SpannableString spannable = null;
        switch (type){
            case TYPE_FACE: {
                // A code point above the basic plane becomes a surrogate pair, which is why the
                // span covers emoji.length() chars rather than one.
                String emoji = new String(Character.toChars(codePoint));
                spannable = new SpannableString(emoji);
                ImageSpan imgSpan = FaceUtils.getFaceSpan(key);
                if(imgSpan != null){
                    spannable.setSpan(imgSpan,0, emoji.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }break;
            case TYPE_DELETE:
                break;
        }
        return spannable;
    }

    int[] getSize(){
        if(callback == null)
            return new int[]{48,48};
        return callback.getItemSize();
    }

    public static final int TYPE_FACE = 0;
    public static final int TYPE_DELETE = 1;
}
