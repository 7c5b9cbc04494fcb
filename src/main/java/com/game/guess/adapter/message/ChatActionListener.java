package com.game.guess.adapter.message;

import android.widget.ImageView;

import com.game.guess.message.ChatMsg;

/**
 * What the message holders ask of the room: loading pictures, opening an image, playing a voice and
 * resending a failed message.
 */
public interface ChatActionListener {

	/**
	 * userId is the sender id of the bound message.
	 */
	void loadAvatar(int userId, ImageView imageView);

	void loadImage(String imageUrl, ImageView imageView);

	void onImageClick(String imageUrl, int left, int top, int width, int height);

	/**
	 * url is a local file path (audio folder plus file name) when called from FileSendViewHolder.
	 */
	void playAudio(String url, ImageView voicePlay);

	void resendMessage(ChatMsg msg);
}
