/*
 * Builds the swipeable emoji panel: a ViewPager of seven-column grids plus one indicator dot per
 * page. The constructor loads the emoji names, splits them into pages of at most 20 faces each
 * closed by a delete key, and hands them to FacePagerAdapter. It is also every item's callback,
 * passing chosen items to the ChatInputListener and supplying cell sizes, with the width taken
 * from the screen and the height from the pager's measured height.
 */
package com.game.guess.ui.face;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.game.guess.R;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.ChatInputListener;
import com.game.guess.chat.FaceUtils;
import com.game.guess.chat.ScreenUtils;
import com.game.guess.chat.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FacePager implements ViewPager.OnPageChangeListener, FacePagerCallback {

    private Context context;
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private View view;
    private List<FaceGroup> faces;
    private int currentPage = 0, itemWidth = 0, itemHeight = 0;
    private FacePagerAdapter adapter;
    private ChatInputListener selectListener;
    private boolean needsRefresh = false;

    public FacePager(Context context, ChatInputListener selectListener){
        this.context = context;
        this.selectListener = selectListener;
        view = View.inflate(context, R.layout.grid_pager, null);
        viewPager = (ViewPager) view.findViewById(R.id.gridViewPager);
        pointLayout = (LinearLayout) view.findViewById(R.id.pointLayout);
        // Screen width minus the left and right padding, split into 7 columns to match the grid
        // span; e.g. 1080 minus 2 × 30 leaves 1020, so each cell is 145 pixels wide.
        itemWidth = (ScreenUtils.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.grid_pager_padding_left_and_right) * 2) / 7;
        populatePages(createFacePages());
    }

    private void populatePages(List<FaceGroup> groups){
        faces = groups;
        adapter = new FacePagerAdapter(context, faces);
        viewPager.setAdapter(adapter);
        int length = groups.size();
        // With no pages no dots or page listener are added, which also keeps getChildAt(0) below
        // from returning null.
        if(length == 0)
            return;
        for (int i = 0;i < length; i++) {
            View point = new View(context);
            point.setBackgroundResource(R.drawable.bg_point);
            point.setEnabled(true);
            // Each dot has its own params, so only the dots after the first get a left margin.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            params.leftMargin = i == 0 ? 0:10;
            pointLayout.addView(point,params);
        }
        // The one disabled dot marks the current page, so the first page starts out selected.
        pointLayout.getChildAt(0).setEnabled(false);
        viewPager.addOnPageChangeListener(this);
    }

    // 20 faces per page, each page ending with a delete key
    private List<FaceGroup> createFacePages(){
        // For example 45 names give pages of 20, 20 and 5 faces, each with the delete key
        // appended, so 21, 21 and 6 items.
        final List<FaceGroup> list = new ArrayList<>();
        final List<String> metaList = FaceUtils.loadEmojiNames(context);
        if(metaList.size() == 0)
            return list;
        List<FaceItem> items = new ArrayList<>();
        int i = 0;
        for(String meta : metaList){
            items.add(new FaceItem(FaceItem.TYPE_FACE, FaceUtils.getFacePath(meta), StringUtils.toHexInt(meta, 0), this));
            i++;
            if(i % 20 == 0){
                items.add(new FaceItem(FaceItem.TYPE_DELETE, "delete", 0, this));
                list.add(new FaceGroup(items));
                items = new ArrayList<>();
                i = 0;
            }
        }
        // A partial last page still gets its delete key; when the count is an exact multiple of
        // 20, i is 0 here and no empty page is added.
        if(i != 0){
            items.add(new FaceItem(FaceItem.TYPE_DELETE, "delete", 0, this));
            list.add(new FaceGroup(items));
        }
        return list;
    }

    public void onReset(){

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Re-enables the old dot and disables the new one, so exactly one dot stays disabled for
        // the page on screen.
        pointLayout.getChildAt(currentPage).setEnabled(true);
        pointLayout.getChildAt(position).setEnabled(false);
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onFaceSelected(final FaceItem item) {
        if(selectListener == null)
            return;
        selectListener.handleInput(item);
    }

    /**
     * Forces the next getItemSize call to measure the height again, then rebinds every page built
     * so far so its cells take the new size.
     */
    public void refresh(){
        needsRefresh = true;
        adapter.refreshAll();
    }

    public View getView(){
        return this.view;
    }

    @Override
    public int[] getItemSize() {
        final int[] size = new int[]{0, 0};
        size[0] = itemWidth;
        // The height is measured again while it is still 0 or a refresh is pending; e.g. a pager
        // 600 high with 30 padding top and bottom gives 540 / 3 = 180 per row. Before layout the
        // height can be 0, and cells then fall back to a square of itemWidth.
        if(itemHeight == 0 || needsRefresh){
            itemHeight = (viewPager.getHeight() - viewPager.getPaddingTop() - viewPager.getPaddingBottom()) / 3;
            needsRefresh = false;
            AppLogger.info("FacePager(getItemDimension) : w=" + itemWidth + ", h=" + itemHeight);
        }
        size[1] = itemHeight > 0 ? itemHeight : itemWidth;
        return size;
    }
}
