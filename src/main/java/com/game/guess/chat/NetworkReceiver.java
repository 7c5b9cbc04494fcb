/*
 * Reports connectivity broadcasts to a listener; register it with getIntentFilter.
 */
package com.game.guess.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 网络变化监听，回报当前网络类型（无网络为-1）
 */
public class NetworkReceiver extends BroadcastReceiver {

    private NetworkListener listener;

    public NetworkReceiver(NetworkListener listener) {
        this.listener = listener;
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read: the type comes from the active network at delivery, so a
        // broadcast sent by hand also reports the current state.
        listener.onNetworkChanged(NetworkUtils.getNetworkType(context));
    }

    public interface NetworkListener {
        void onNetworkChanged(int networkType);
    }
}
