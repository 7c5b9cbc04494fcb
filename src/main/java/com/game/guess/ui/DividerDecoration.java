/*
 * Reserves a strip of dividerHeight pixels below every RecyclerView item and paints it as two
 * rectangles under each attached child except the last one. The inset block uses insetColor and
 * runs from the canvas's left edge to leftInset. The divider line uses dividerColor and runs from
 * the parent's left padding plus leftInset to the parent's width minus its right padding.
 */
package com.game.guess.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分割线设置
 */

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;      // 分割线高度（px）
    private int leftInset;          // 左侧分割线缩进像素
    private int dividerColor;       // 分割线颜色
    private int insetColor;         // 缩进背景色

    /**
     * 构造函数
     *
     * @param dividerHeight 分割线高度（px）
     * @param leftInset     左侧分割线缩进像素
     * @param dividerColor  分割线颜色
     * @param insetColor    缩进背景色
     */
    public DividerDecoration(int dividerHeight, int leftInset, int dividerColor, int insetColor) {
        this.dividerHeight = dividerHeight;
        this.leftInset = leftInset;
        this.dividerColor = dividerColor;
        this.insetColor = insetColor;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets this bottom offset, including the last one. The last attached child's
        // strip is reserved but not painted, because onDraw stops one child early.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        Paint insetPaint = new Paint();
        insetPaint.setColor(insetColor);
        Paint linePaint = new Paint();
        linePaint.setColor(dividerColor);
        // Example: with paddingLeft 16 and leftInset 40, the line starts at x=56. The inset block
        // always spans x 0 to 40 and ignores padding.
        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip begins just past the child's bottom margin, which is where the offset
            // reserved in getItemOffsets lies.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            c.drawRect(0, top, leftInset, bottom, insetPaint);
            c.drawRect(left, top, right, bottom, linePaint);
        }
    }
}
