/*
 * Fills the nearby-player list: each row gets a round avatar, name, sex icon and distance text
 * from the NearbyPlayer at its position. A tap on the row is passed to the registered listener
 * with that position. The adapter reads the list it was given, so whoever owns the list must
 * notify the adapter after changing it.
 */
package com.game.guess.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.guess.R;
import com.game.guess.chat.OnItemClickListener;
import com.game.guess.core.MainApp;
import com.game.guess.message.NearbyPlayer;
import com.game.guess.message.Player;

import java.util.List;

/**
 * 附近的人：头像、名字、性别、距离；点击回报位置
 */
public class NearbyRoomAdapter extends RecyclerView.Adapter<NearbyRoomAdapter.ViewHolder> {

	private Context context;
	/**
	 * Kept by reference, not copied; getItemCount and binding follow its current contents.
	 */
	private List<NearbyPlayer> players;
	private OnItemClickListener listener;

	public NearbyRoomAdapter(Context context, List<NearbyPlayer> players) {
		this.context = context;
		this.players = players;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nearby_room, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		NearbyPlayer player = players.get(position);
		Glide.with(context).load(player.getAvatarUrl()).apply(MainApp.getInstance().getRoundAvatarOptions()).into(holder.avatarView);
		holder.nameView.setText(player.getName());
		// 0 means no icon for an unknown sex
		int sexIcon = Player.getSexIcon(player);
		holder.sexView.setVisibility(sexIcon == 0 ? View.GONE : View.VISIBLE);
		holder.sexView.setImageResource(sexIcon);
		holder.distanceView.setText(player.getDistance());
	}

	@Override
	public int getItemCount() {
		return players.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView avatarView;
		private TextView nameView;
		private ImageView sexView;
		private TextView distanceView;

		ViewHolder(View itemView) {
			super(itemView);
			avatarView = (ImageView) itemView.findViewById(R.id.avatarIv);
			nameView = (TextView) itemView.findViewById(R.id.nameTv);
			sexView = (ImageView) itemView.findViewById(R.id.sexIv);
			distanceView = (TextView) itemView.findViewById(R.id.distanceTv);
			// The whole row is the click target, and the holder itself handles the click.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// No position while the list is being refreshed.
			int position = getAdapterPosition();
			// Without a listener taps are ignored; the position is looked up on each tap, so rows
			// that moved since binding report where they are now.
			if (listener != null && position != RecyclerView.NO_POSITION) {
				listener.onItemClick(v, position);
			}
		}
	}
}
