/*
 * Each broadcast that passes the action filter makes one fresh NET_CHECK post, so subscribers get
 * a message on every connectivity change, even when the reported state is the same as last time.
 */
package com.lanbelio.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * On a connectivity change, posts EventBusMsg NET_CHECK with "type" 0 when a network is connected
 * and 1 when it is lost.
 */
public class NetStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is dropped, and nothing is posted for it.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, so it reports 1.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        Bundle bundle = new Bundle();
        // The value is 0 only when an active network exists and isConnected is true. A network
        // that is still connecting counts as 1.
        bundle.putInt("type", info != null && info.isConnected() ? 0 : 1);
        EventBus.getDefault().post(new EventBusMsg(EventBusMsg.MsgType.NET_CHECK, bundle));
    }
}
