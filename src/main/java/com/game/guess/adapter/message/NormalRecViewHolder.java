/*
 * Renders a received text message in msg_normal_rec. initView caches the content TextView, and
 * bind, after the base bind, sets the content through FaceUtils.buildEmojiText; unlike the game
 * holder, it leaves the text colour unchanged whatever the read flag.
 */
package com.game.guess.adapter.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.chat.FaceUtils;
import com.game.guess.message.ChatMsg;

public class NormalRecViewHolder extends BaseMsgViewHolder {

	private TextView contentView;

	NormalRecViewHolder(LayoutInflater inflater, ViewGroup parent) {
		super(inflater, parent, R.layout.msg_normal_rec);
	}

	@Override
	void initView(View rootView) {
		contentView = (TextView) rootView.findViewById(R.id.contentTv);
	}

	@Override
	public void bind(ChatMsg chatMsg) {
		super.bind(chatMsg);
		contentView.setText(FaceUtils.buildEmojiText(chatMsg.getContent()));
	}
}
