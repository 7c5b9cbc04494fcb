/*
 * Maps a message's view type to the holder that draws it. Types 1 to 3 share GameMsgViewHolder,
 * and 4 to 9 pick the sent and received text, image and file holders. The inflater comes from the
 * application context, not from parent.
 */
package com.game.guess.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.game.guess.chat.AppLogger;
import com.game.guess.core.MainApp;

public class MsgViewHolderFactory {

	/** type 为 ChatMsg.getViewType() 的值 */
	public static BaseMsgViewHolder createHolder(ViewGroup parent, int type) {
		LayoutInflater inflater = (LayoutInflater) MainApp.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) {
			return null;
		}

		switch (type) {
		case 1:
			return new GameMsgViewHolder(inflater, parent);
		case 2:
			return new GameMsgViewHolder(inflater, parent);
		case 3:
			return new GameMsgViewHolder(inflater, parent);
		case 4:
			return new NormalSendViewHolder(inflater, parent);
		case 5:
			return new NormalRecViewHolder(inflater, parent);
		case 6:
			return new ImageSendViewHolder(inflater, parent);
		case 7:
			return new ImageRecViewHolder(inflater, parent);
		case 8:
			return new FileSendViewHolder(inflater, parent);
		case 9:
			return new FileRecViewHolder(inflater, parent);
		// Unknown types are logged and return null, as does a missing inflater, so callers have to
		// handle a null holder.
		default:
			AppLogger.warn("MsgViewHolderFactory(creatHolder) : error type=" + type);
			return null;
		}
	}
}
