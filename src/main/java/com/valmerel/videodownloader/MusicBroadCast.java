package com.valmerel.videodownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MusicBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-sends under the action "Music", which MusicService's control receiver listens for,
        // with the received action carried in the "action" extra.
        context.sendBroadcast(new Intent("Music").
                putExtra("action", intent.getAction()));
    }
}
