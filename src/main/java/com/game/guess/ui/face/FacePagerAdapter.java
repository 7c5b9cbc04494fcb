/*
 * Pager adapter that builds one RecyclerView grid per face group on first use and caches it by
 * position. instantiateItem reuses or creates the holder and attaches its view, which also serves
 * as the page key for isViewFromObject; destroyItem only detaches the view, so the cached grid is
 * reused when the page comes back.
 */
package com.game.guess.ui.face;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.game.guess.R;

import java.util.List;

public class FacePagerAdapter extends PagerAdapter {

    private List<FaceGroup> groups;
    private FacePageHolder[] holders = null;
    private Context context;

    FacePagerAdapter(Context context, List<FaceGroup> groups){
        this.context = context;
        this.groups = groups;
        // The holder array is sized from the group count at construction, so the list's size must
        // stay fixed afterwards.
        holders = new FacePageHolder[groups.size()];
    }

    void refreshAll(){
        // Only pages built so far are refreshed; pages not yet shown read the current size when
        // first created.
        for(int i = 0; i < groups.size(); i++){
            FacePageHolder holder = holders[i];
            if(holder != null)
                holder.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final FacePageHolder holder = holders[position];
        if(null != holder){
            container.removeView(holder.getView());
        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FacePageHolder holder = holders[position];
        if(holder == null){
            holder = new FacePageHolder(groups.get(position));
            holders[position] = holder;
        }
        container.addView(holder.getView());
        return holder.getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    class FacePageHolder {
        private RecyclerView recyclerView;
        private FaceAdapter adapter;

        FacePageHolder(FaceGroup group){
            recyclerView = (RecyclerView) View.inflate(context, R.layout.face_page, null);
            adapter = new FaceAdapter(group.getItems());
            recyclerView.setAdapter(adapter);
            // Seven columns match the divisor FacePager uses for the cell width.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        }

        public View getView(){
            return recyclerView;
        }

    }
}
