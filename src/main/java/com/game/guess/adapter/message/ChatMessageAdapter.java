/*
 * Adapts the message manager to the chat list: each message's view type picks a holder from
 * MsgViewHolderFactory, which then gets the room's listener and binds the message at the same
 * position.
 */
package com.game.guess.adapter.message;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.game.guess.message.manager.ChatMessageManager;

/**
 * Shows the manager's messages, each with the holder of its view type.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<BaseMsgViewHolder> {

	private ChatMessageManager manager;
	private ChatActionListener listener;

	public ChatMessageAdapter(ChatMessageManager manager, ChatActionListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		return manager.getMessage(position).getViewType();
	}

	@Override
	public BaseMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseMsgViewHolder holder = MsgViewHolderFactory.createHolder(parent, viewType);
		// Set before the holder is returned, because bind and the holders' click handlers call it.
		holder.listener = listener;
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseMsgViewHolder holder, int position) {
		holder.bind(manager.getMessage(position));
	}

	@Override
	public int getItemCount() {
		return manager.size();
	}
}
