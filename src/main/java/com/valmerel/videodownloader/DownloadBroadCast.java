/*
 * Relays each received intent as a new broadcast whose action is "StopDownload" followed by the
 * "name" extra, and puts the original action in the "action" extra.
 */
package com.valmerel.videodownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Strings;

public class DownloadBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(Strings.newBuilder("StopDownload").
                append(intent.getStringExtra("name")).
                toString()).
                putExtra("action", intent.getAction()));
    }
}
