/*
 * Adds a left gap of leftSpace pixels before every RecyclerView item except the one at adapter
 * position 0, so the row has no leading gap.
 */
package com.game.guess.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LeftSpaceDecoration extends RecyclerView.ItemDecoration {
    private int leftSpace;

    /**
     * 构造函数
     *
     * @param leftSpace 左侧间距（px）
     */
    public LeftSpaceDecoration(int leftSpace) {
        this.leftSpace = leftSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //除第一个以外的格子都设一个左边距
        outRect.left = leftSpace;
        // This is the adapter index, not the visible slot, so only item 0 loses the gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            //第一个格子不设左边距
            outRect.left = 0;
        }
    }
}
