package com.game.guess.adapter.message;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.game.guess.R;

/**
 * Same behaviour as FileSendViewHolder but inflates the received-message layout.
 */
public class FileRecViewHolder extends FileSendViewHolder {

	/**
	 * Only the layout differs; it must contain voiceIv, which initView uses without a null check.
	 */
	FileRecViewHolder(LayoutInflater inflater, ViewGroup parent) {
		super(inflater, parent, R.layout.msg_file_rec);
	}
}
