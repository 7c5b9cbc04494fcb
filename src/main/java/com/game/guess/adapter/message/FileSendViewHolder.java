package com.game.guess.adapter.message;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.game.guess.R;
import com.game.guess.chat.FileUtils;
import com.game.guess.chat.ThrottledClickListener;
import com.game.guess.core.MainApp;
import com.game.guess.message.ChatMsg;

/**
 * Voice message in the sent-message layout. The file, recorded or downloaded, sits in the audio
 * folder under the message's file name; a click plays it and the volume frames animate meanwhile.
 */
public class FileSendViewHolder extends BaseMsgViewHolder {

	private String audioPath;
	private ImageView voiceView;

	FileSendViewHolder(LayoutInflater inflater, ViewGroup parent) {
		this(inflater, parent, R.layout.msg_file_send);
	}

	FileSendViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutRes) {
		super(inflater, parent, layoutRes);
	}

	@Override
	void initView(View rootView) {
		// voiceIv must exist in every layout given to this holder; there is no null check.
		voiceView = (ImageView) rootView.findViewById(R.id.voiceIv);
		// AudioPlayer starts and stops the view's drawable when it is an AnimationDrawable.
		Resources resources = rootView.getResources();
		// Each holder owns its own drawable. Three frames of 300 ms give a 900 ms cycle.
		AnimationDrawable animation = new AnimationDrawable();
		for (int frame : new int[] {R.drawable.ic_volume_1, R.drawable.ic_volume_2, R.drawable.ic_volume_3}) {
			animation.addFrame(resources.getDrawable(frame), 300);
		}
		voiceView.setImageDrawable(animation);

		voiceView.setOnClickListener(new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View v) {
				// audioPath is read at click time, so the click plays the message bound last.
				listener.playAudio(audioPath, voiceView);
			}
		});
	}

	@Override
	public void bind(ChatMsg chatMsg) {
		super.bind(chatMsg);
		// Plain concatenation: the folder path must end with a separator for a name like "a.amr"
		// to land inside it.
		audioPath = FileUtils.getAudioFolderPath() + chatMsg.getFileName();
		// A reused view keeps animating only if it now shows the voice that is playing.
		MainApp.getInstance().getAudioPlayer().rebindView(audioPath, voiceView);
	}
}
