/*
 * LinearLayout that wraps its divider in a DividerDrawable with itself as the provider, so divider
 * insets and an edge color come from XML attributes or setDividerPadding. computeOffsets narrows
 * the divider along its long axis by the insets and returns the uncovered strips, which are then
 * painted in dividerColor.
 */
package com.game.guess.ui.divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.game.guess.R;

public class DividerLinearLayout extends LinearLayout implements DividerBoundsProvider {

    private int startInset,endInset,topInset,bottomInset;
    private int dividerColor = Color.WHITE;

    /**
     * Unlike the other constructors this one reads no styled attributes, so every inset stays 0
     * and the color stays Color.WHITE.
     */
    public DividerLinearLayout(Context context) {
        super(context, null);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividerLinearLayout, defStyle,0);
        startInset = a.getDimensionPixelSize(R.styleable.DividerLinearLayout_dividerStart, 0);
        endInset = a.getDimensionPixelSize(R.styleable.DividerLinearLayout_dividerEnd,0);
        topInset = a.getDimensionPixelSize(R.styleable.DividerLinearLayout_dividerTopInset,0);
        bottomInset = a.getDimensionPixelSize(R.styleable.DividerLinearLayout_dividerBottom,0);
        dividerColor = a.getColor(R.styleable.DividerLinearLayout_dividerColor,this.getResources().getColor(R.color.white));
        a.recycle();
    }

    @Override
    public int[] computeOffsets(Rect start,Rect end,int left,int top,int right,int bottom) {
        final int[] values = new int[]{dividerColor,left,top,right,bottom};
        // In a vertical layout the divider is a horizontal line, so insets cut its left and right
        // ends. Example: bounds 0..100 wide with startInset 16 and endInset 8 give a divider
        // spanning 16..92, with strips 0..16 and 92..100.
        if(getOrientation() == LinearLayout.VERTICAL){
            values[1] += startInset;
            values[3] -= endInset;
            start.set(left,top,values[1],bottom);
            end.set(values[3],top,right,bottom);
        }else {
            values[2] += topInset;
            values[4] -= bottomInset;
            start.set(left,top,right,values[2]);
            end.set(left,values[4],right,bottom);
        }
        return values;
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        super.setDividerDrawable(divider != null ? new DividerDrawable(divider,this) : divider);
    }

    @Override
    public void setDividerPadding(int padding) {
        // Sets both insets for the current orientation only, replacing the XML values; super is
        // not called, so LinearLayout's own divider padding is left as it was.
        if(getOrientation() == LinearLayout.VERTICAL){
            endInset = startInset = padding;
        }else {
            bottomInset = topInset = padding;
        }
    }
}
