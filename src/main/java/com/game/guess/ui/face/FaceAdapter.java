/*
 * Grid adapter for one page of faces: each cell is sized to the item's width and height, the icon
 * is a square half the cell width, and the item then sets its own image and click handler.
 */
package com.game.guess.ui.face;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.game.guess.R;

import java.util.List;

class FaceAdapter extends BaseQuickAdapter<FaceItem, BaseViewHolder> {

    FaceAdapter(List<FaceItem> data) {
        super(R.layout.item_face, data);
    }

    protected void convertFace(BaseViewHolder holder, FaceItem item){
        final int[] size = item.getSize();
        // For example a 96-pixel-wide cell gets a 48-by-48 icon; integer division drops any odd
        // pixel.
        final int emojiSize = size[0] / 2;
        final View parent = holder.getView(R.id.faceLayout);
        final ViewGroup.LayoutParams lp = parent.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        parent.setLayoutParams(lp);

        final ImageView iv = holder.getView(R.id.faceIv);
        final ViewGroup.LayoutParams lp1 = iv.getLayoutParams();
        lp1.width = emojiSize;
        lp1.height = emojiSize;
        iv.setLayoutParams(lp1);

        item.bind(parent,iv);
    }

    @Override
    protected void convert(BaseViewHolder helper, FaceItem item) {
        convertFace(helper, item);
    }
}
