/*
 * Shows a room's member sheet: the spectator count from the arguments, and one row per player of
 * the app-wide member table with avatar, name and sex icon. newInstance packs the spectator ids
 * into the arguments, and onCreateView reads them back and builds the list. The back arrow calls
 * hide, which removes the fragment through its manager.
 */
package com.game.guess.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.game.guess.R;
import com.game.guess.chat.ScreenUtils;
import com.game.guess.core.MainApp;
import com.game.guess.message.Player;
import com.game.guess.ui.DividerDecoration;

import java.util.ArrayList;

/**
 * 房间成员列表：成员表中的玩家和观战人数
 */
public class MemberListFragment extends Fragment {

    /**
     * Only the size of this list is used later, so an empty list shows 0 spectators; kept in the
     * arguments, it is still there when the fragment is recreated.
     */
    public static MemberListFragment newInstance(ArrayList<Integer> spectators) {
        MemberListFragment fragment = new MemberListFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("spectators", spectators);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_list, container, false);
        view.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // The fragment must be built with newInstance, since the count is read from its arguments
        // under the same key.
        ArrayList<Integer> spectators = getArguments().getIntegerArrayList("spectators");
        ((TextView) view.findViewById(R.id.spectatorCountTv)).setText(String.valueOf(spectators.size()));

        RecyclerView memberList = view.findViewById(R.id.memberRv);
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));
        // 分割线从头像右侧开始
        memberList.addItemDecoration(new DividerDecoration(1, ScreenUtils.dpToPx(65f, getContext()), 0xFFE5E5E5, Color.WHITE));
        // The rows are a copy of the member table taken now, so players who join or leave later
        // appear only when the fragment is created again.
        memberList.setAdapter(new BaseQuickAdapter<Player, BaseViewHolder>(R.layout.item_member,
                new ArrayList<>(MainApp.getInstance().getMemberTable().getAll())) {
            @Override
            protected void convert(BaseViewHolder holder, Player player) {
                // Tied to the fragment, so Glide follows the fragment's lifecycle for these loads.
                Glide.with(MemberListFragment.this).load(player.getAvatarUrl())
                        .apply(MainApp.getInstance().getAvatarOptions())
                        .into((ImageView) holder.getView(R.id.avatarIv));
                ((TextView) holder.getView(R.id.nameTv)).setText(player.getName());
                // 0 means no icon for an unknown sex
                ImageView sexView = (ImageView) holder.getView(R.id.sexIv);
                int sexIcon = Player.getSexIcon(player);
                sexView.setVisibility(sexIcon == 0 ? View.GONE : View.VISIBLE);
                sexView.setImageResource(sexIcon);
            }
        });
        return view;
    }

    /**
     * 关闭列表
     */
    public void hide() {
        // commit schedules the removal, so the fragment may still be attached when hide returns.
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
