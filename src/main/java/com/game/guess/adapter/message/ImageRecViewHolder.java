/*
 * Shows a received image message and reports taps on it. initView attaches a throttled click
 * listener to the ImageView. Each bind stores the path that later taps report and asks listener to
 * load the picture.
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

public class ImageRecViewHolder extends BaseMsgViewHolder {

	private String imagePath;
	private ImageView imageView;

	ImageRecViewHolder(LayoutInflater inflater, ViewGroup parent) {
		super(inflater, parent, R.layout.msg_image_rec);
	}

	@Override
	void initView(View rootView) {
		imageView = (ImageView) rootView.findViewById(R.id.imageIv);

		imageView.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				// getLocationOnScreen fills x then y; these, with the view's current size and the
				// path from the latest bind, go to onImageClick.
				int[] location = new int[2];
				imageView.getLocationOnScreen(location);
				AppLogger.info("ImageMsgRecViewHolder(singleClick) : location=" + location[0] + "/" + location[1] + ", w="
						+ imageView.getWidth() + ", h=" + imageView.getHeight());
				listener.onImageClick(imagePath, location[0], location[1], imageView.getWidth(), imageView.getHeight());
			}
		});
	}

	@Override
	public void bind(ChatMsg chatMsg) {
		super.bind(chatMsg);

		// An own message with nonzero state loads the temp-folder file; otherwise content is
		// loaded through toUrl300, while taps report the raw content.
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
