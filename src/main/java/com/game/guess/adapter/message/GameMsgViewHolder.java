/*
 * Renders text chat messages in the msg_game_normal layout, the holder the factory uses for view
 * types 1 to 3. initView caches the content TextView once. Each later bind runs the base bind,
 * colours the text by the message's read flag, and sets the content after
 * FaceUtils.buildEmojiText.
 */
package com.game.guess.adapter.message;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.guess.R;
import com.game.guess.chat.FaceUtils;
import com.game.guess.core.MainApp;
import com.game.guess.message.ChatMsg;

public class GameMsgViewHolder extends BaseMsgViewHolder {

	private TextView contentView;

	GameMsgViewHolder(LayoutInflater inflater, ViewGroup parent) {
		super(inflater, parent, R.layout.msg_game_normal);
	}

	@Override
	void initView(View rootView) {
		contentView = (TextView) rootView.findViewById(R.id.contentTv);
	}

	@Override
	public void bind(ChatMsg chatMsg) {
		super.bind(chatMsg);
		Resources resources = MainApp.getInstance().getResources();
		contentView.setTextColor(resources
				.getColor(chatMsg.isRead() ? R.color.msg_content_text_color_already_read : R.color.msg_content_text_color));

		contentView.setText(FaceUtils.buildEmojiText(chatMsg.getContent()));
	}
}
