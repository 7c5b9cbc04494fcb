/*
 * Base of every chat bubble holder: the constructor inflates the layout, finds the shared views
 * and lets the subclass find its own in initView, and bind refreshes them for the message at hand.
 * The adapter must set listener before bind or any click, since both avatar loading and resending
 * go through it.
 */
package com.game.guess.adapter.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.chat.ThrottledClickListener;
import com.game.guess.message.ChatMsg;

/**
 * Binds what every bubble has: sender name, avatar and, for own messages, the sending state (1
 * sending, 2 failed, where a click on the failed mark resends). Each of these views may be absent
 * from a layout.
 */
public abstract class BaseMsgViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Package-private so ChatMessageAdapter can fill it right after the holder is built; it is
	 * null until then.
	 */
	ChatActionListener listener;

	private ChatMsg chatMsg;
	private TextView nameView;
	private ImageView avatarView;
	private ProgressBar sendingBar;
	private ImageView failedView;

	BaseMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutRes) {
		super(inflater.inflate(layoutRes, parent, false));
		nameView = (TextView) itemView.findViewById(R.id.nameTv);
		avatarView = (ImageView) itemView.findViewById(R.id.avatarIv);
		sendingBar = (ProgressBar) itemView.findViewById(R.id.sendingPb);
		failedView = (ImageView) itemView.findViewById(R.id.failedIv);
		if (failedView != null) {
			failedView.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onThrottledClick(View v) {
					// Resends whichever message was bound last, because holders are reused for
					// other rows.
					listener.resendMessage(chatMsg);
				}
			});
		}
		// Runs inside this constructor, before a subclass's own field initializers, so fields set
		// in initView must not have initializers or they are overwritten.
		initView(itemView);
	}

	abstract void initView(View rootView);

	public void bind(ChatMsg chatMsg) {
		this.chatMsg = chatMsg;
		if (nameView != null) {
			nameView.setText(chatMsg.getSenderName());
		}
		if (avatarView != null) {
			listener.loadAvatar(chatMsg.getSendId(), avatarView);
		}
		// Messages from others count as state 0 and show neither mark; an own message in state 2
		// shows only the failed mark.
		int state = chatMsg.isSelf() ? chatMsg.getState() : 0;
		if (sendingBar != null) {
			sendingBar.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		}
		if (failedView != null) {
			failedView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		}
	}
}
