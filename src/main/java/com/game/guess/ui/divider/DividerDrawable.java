/*
 * Wraps a divider drawable so a provider can shrink its bounds and fill the cut-away edges with a
 * solid color. setBounds asks the provider for the inner bounds and color and has it fill
 * startRect and endRect; draw paints the wrapped drawable and then both rects. The other overrides
 * pass straight through to the wrapped drawable.
 */
package com.game.guess.ui.divider;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DividerDrawable extends Drawable {
    private Drawable drawable;
    private DividerBoundsProvider provider;
    private Paint paint = null;
    private Rect startRect = null, endRect = null;
    private int color = Color.WHITE;

    public DividerDrawable(Drawable drawable,DividerBoundsProvider provider){
        this.drawable = drawable;
        this.provider = provider;
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
        // The rects stay null until setBounds runs with a provider, so without one only the
        // wrapped drawable is drawn.
        if(startRect != null && endRect != null) {
            if(paint == null){
                paint = new Paint();
            }
            paint.setColor(color);
            canvas.drawRect(startRect,paint);
            canvas.drawRect(endRect,paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        if(provider == null){
            drawable.setBounds(left, top, right, bottom);
            return;
        }
        if(startRect == null){
            startRect = new Rect();
        }
        if(endRect == null){
            endRect = new Rect();
        }
        // The provider writes the two edge strips into the reused rects and returns the color
        // followed by the inner left, top, right and bottom.
        int[] values = provider.computeOffsets(startRect,endRect,left,top,right,bottom);
        color = values[0];
        drawable.setBounds(values[1],values[2],values[3],values[4]);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }
}
