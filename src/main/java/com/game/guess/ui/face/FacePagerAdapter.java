package com.game.guess.ui.face;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.game.guess.R;

import java.util.List;

/**
 * Caches one page holder per group so revisiting a page reuses its RecyclerView instead of
 * inflating it again.
 */
public class FacePagerAdapter extends PagerAdapter {

    private List<FaceGroup> groups;
    private FacePageHolder[] holders = null;
    private Context context;

    FacePagerAdapter(Context context, List<FaceGroup> groups){
        this.context = context;
        this.groups = groups;
        // The holder array is sized once here, so the groups list must not change size after
        // construction.
        holders = new FacePageHolder[groups.size()];
    }

    void refreshAll(){
        for(int i = 0; i < groups.size(); i++){
            FacePageHolder holder = holders[i];
            if(holder != null)
                holder.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        // Only the view is detached; the holder stays cached for the next instantiateItem.
        final FacePageHolder holder = holders[i];
        if(null != holder){
            viewGroup.removeView(holder.getView());
        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        FacePageHolder holder = holders[i];
        if(holder == null){
            holder = new FacePageHolder(groups.get(i));
            holders[i] = holder;
        }
        // instantiateItem returns the view itself, which is what isViewFromObject compares
        // against.
        viewGroup.addView(holder.getView());
        return holder.getView();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    class FacePageHolder {
        private RecyclerView recyclerView;
        private FaceAdapter adapter;

        FacePageHolder(FaceGroup group){
            recyclerView = (RecyclerView) View.inflate(context, R.layout.face_page, null);
            adapter = new FaceAdapter(group.getItems());
            recyclerView.setAdapter(adapter);
            // Seven columns, matching the screen width divided by 7 in FacePager.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        }

        public View getView(){
            return recyclerView;
        }

    }
}
