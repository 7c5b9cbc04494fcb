/*
 * Shows an image message sent by the local player and reports taps on it, in the same way as the
 * received-image holder. initView attaches a throttled click listener to the ImageView. Each bind
 * stores the path that taps report and asks listener to load the picture.
 */
package com.game.guess.adapter.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.game.guess.R;
import com.game.guess.chat.AppLogger;
import com.game.guess.chat.FileUtils;
import com.game.guess.chat.ImageUrlUtils;
import com.game.guess.chat.ThrottledClickListener;
import com.game.guess.message.ChatMsg;

public class ImageSendViewHolder extends BaseMsgViewHolder {

	private String imagePath;
	private ImageView imageView;

	ImageSendViewHolder(LayoutInflater inflater, ViewGroup parent) {
		super(inflater, parent, R.layout.msg_image_send);
	}

	@Override
	void initView(View rootView) {
		imageView = (ImageView) rootView.findViewById(R.id.imageIv);

		imageView.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				// Position is read at click time, so it matches where the view currently sits on
				// screen, not where it was at bind.
				int[] location = new int[2];
				imageView.getLocationOnScreen(location);
				AppLogger.info("ImageMsgSendViewHolder(singleClick) : location=" + location[0] + "/" + location[1] + ", w="
						+ imageView.getWidth() + ", h=" + imageView.getHeight());
				listener.onImageClick(imagePath, location[0], location[1], imageView.getWidth(), imageView.getHeight());
			}
		});
	}

	@Override
	public void bind(ChatMsg chatMsg) {
		super.bind(chatMsg);

		// Nonzero state on an own message means the file is read from the temp folder by name;
		// otherwise content is treated as a path and converted with toUrl300.
		if (chatMsg.isSelf() && chatMsg.getState() != 0) {
			// 自己发送的
			imagePath = FileUtils.getTempFolderPath() + chatMsg.getFileName();
			listener.loadImage(imagePath, imageView);
		} else {
			imagePath = chatMsg.getContent();
			listener.loadImage(ImageUrlUtils.toUrl300(imagePath), imageView);
		}
	}
}
