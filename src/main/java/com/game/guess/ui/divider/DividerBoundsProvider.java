/*
 * Contract for working out a divider's color, its inset bounds and the two edge strips.
 */
package com.game.guess.ui.divider;

import android.graphics.Rect;

public interface DividerBoundsProvider {
    //color,l,t,r,b
    int[] computeOffsets(Rect start,Rect end,int left,int top,int right,int bottom);
}
