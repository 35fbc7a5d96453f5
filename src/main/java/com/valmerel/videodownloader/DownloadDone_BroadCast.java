/*
 * Updates a download's notification when the action is "DownloadDone" or "DownloadError" followed
 * by the "Name" extra; any other action returns early. It builds a notification on a channel whose
 * id is that name, uses one custom layout for both the collapsed and expanded views, and posts it
 * under the "id" extra, or -1 if that extra is absent. A Glide bitmap request for the "url" extra
 * runs alongside and later reposts the same notification with the image. System services and
 * resources come from MainActivity.activity rather than the passed context, so that activity must
 * be set.
 */
package com.valmerel.videodownloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.util.Strings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class DownloadDone_BroadCast extends BroadcastReceiver {

    public NotificationManager notificationManager;
    public NotificationCompat.Builder builder;
    public NotificationManagerCompat notifier;
    public RemoteViews remoteViews;

    @Override
    public void onReceive(Context context, final Intent intent) {
        notificationManager = (NotificationManager) MainActivity.activity.getSystemService("notification");
        notifier = NotificationManagerCompat.from(MainActivity.activity);
        String name = intent.getStringExtra("Name");
        // The name from the "Name" extra is part of both accepted actions, so a receiver only acts
        // for its own download.
        if (!intent.getAction().equals("DownloadDone" + name) && !intent.getAction().equals("DownloadError" + name)) {
            return;
        }
        // This local copy hides the field of the same name for the rest of the method.
        NotificationManager notificationManager = this.notificationManager;
        // Notification channels exist only from Android O on; the channel id is the download name,
        // and the builder below uses that same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(name, MainActivity.activity.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        builder = new NotificationCompat.Builder(MainActivity.activity, name);
        remoteViews = new RemoteViews(MainActivity.activity.getPackageName(), R.layout.download_notification);
        builder.setSmallIcon(R.drawable.check);
        // Silent, so repeated posts for the same download make no sound.
        builder.setSilent(true);
        builder.setCustomContentView(remoteViews);
        // One RemoteViews backs both views, so each later text or visibility change shows in both.
        builder.setCustomBigContentView(remoteViews);
        // The image request for the "url" extra starts before the texts are set. Its callback
        // puts the bitmap into remoteViews and repeats the final call under the same "id" extra,
        // so it can run after the text updates below.
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
        request.load(intent.getStringExtra("url"));
        request.into(new SimpleTarget() {
            public void onResourceReady(Object resource, Transition transition) {
                // The cast relies on asBitmap having asked Glide for a Bitmap.
                remoteViews.setImageViewBitmap(R.id.img_download_notification, (Bitmap) resource);
                notifier.notify(intent.getIntExtra("id", -1), builder.build());
            }
        });
        if (intent.getAction().equals(Strings.newBuilder("DownloadDone").append(intent.getStringExtra("Name")).toString())) {
            // Defaults to false, so without the extra the entry reads "Download Done" instead of
            // "Merging...".
            if (intent.getBooleanExtra("isMerging", false)) {
                builder.setOngoing(false);
                remoteViews.setTextViewText(R.id.txt_title_download, intent.getStringExtra("Name"));
                remoteViews.setTextViewText(R.id.txt_downloadDone, "Merging...");
                // If hiding the views throws, the notification is posted as it stands and the
                // method returns before the done text is made visible.
                try {
                    remoteViews.setViewVisibility(R.id.stop_download, View.GONE);
                    remoteViews.setViewVisibility(R.id.txt_size_download, View.GONE);
                    remoteViews.setViewVisibility(R.id.progress_download, View.GONE);
                } catch (Exception e) {
                    notifier.notify(intent.getIntExtra("id", -1), builder.build());
                    return;
                }
            } else {
                builder.setOngoing(false);
                remoteViews.setTextViewText(R.id.txt_title_download, intent.getStringExtra("Name"));
                remoteViews.setTextViewText(R.id.txt_downloadDone, "Download Done");
                try {
                    remoteViews.setViewVisibility(R.id.stop_download, View.GONE);
                    remoteViews.setViewVisibility(R.id.txt_size_download, View.GONE);
                    remoteViews.setViewVisibility(R.id.progress_download, View.GONE);
                } catch (Exception e) {
                    notifier.notify(intent.getIntExtra("id", -1), builder.build());
                    return;
                }
            }
            try {
                // Shows the status text only after the stop button, size and progress views are
                // hidden.
                remoteViews.setViewVisibility(R.id.txt_downloadDone, View.VISIBLE);
            } catch (Exception ignored) {
            }
        } else if (intent.getAction().equals(Strings.newBuilder("DownloadError").append(intent.getStringExtra("Name")).toString())) {
            // The failure text is set inside the try, so an exception there leaves only the title
            // updated.
            builder.setOngoing(false);
            remoteViews.setTextViewText(R.id.txt_title_download, intent.getStringExtra("Name"));
            try {
                remoteViews.setViewVisibility(R.id.stop_download, View.GONE);
                remoteViews.setViewVisibility(R.id.txt_size_download, View.GONE);
                remoteViews.setViewVisibility(R.id.progress_download, View.GONE);
                remoteViews.setTextViewText(R.id.txt_downloadDone, "Download Failed");
                remoteViews.setViewVisibility(R.id.txt_downloadDone, View.VISIBLE);
            } catch (Exception ignored) {
            }
        } else {
            return;
        }
        // Posts the text updates; the Glide callback may post again later under the same id with
        // the image added.
        notifier.notify(intent.getIntExtra("id", -1), builder.build());
    }
}
