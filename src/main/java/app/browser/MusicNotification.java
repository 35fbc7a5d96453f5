package app.browser;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valmerel.videodownloader.MusicBroadCast;
import com.valmerel.videodownloader.R;

/**
 * Fills the music_notification layout with the current track and posts it on the "music_chanel"
 * channel under id 10000, the id MusicService starts in the foreground and cancels.
 */
public class MusicNotification {
    public Activity activity;
    public Context context;
    public int requestCode;
    public MediaPlayer mediaPlayer;
    public NotificationManager notificationManager;
    public NotificationManagerCompat notificationManagerCompat;
    public NotificationCompat.Builder notificationBuilder;
    public RemoteViews remoteViews;
    public ThumbnailLoader thumbnailLoader;

    /**
     * The builder is set up here already, so the notification MusicService starts in the
     * foreground is valid before the first track is shown. The buttons send their action to
     * MusicBroadCast, which hands it on to MusicService.
     */
    public MusicNotification(Activity activity, Context context, int requestCode, MediaPlayer mediaPlayer, NotificationManager notificationManager, NotificationManagerCompat notificationManagerCompat, NotificationCompat.Builder notificationBuilder, RemoteViews remoteViews) {
        this.activity = activity;
        this.context = context;
        this.requestCode = requestCode;
        this.mediaPlayer = mediaPlayer;
        this.notificationManager = notificationManager;
        this.notificationManagerCompat = notificationManagerCompat;
        this.notificationBuilder = notificationBuilder;
        this.remoteViews = remoteViews;
        thumbnailLoader = new ThumbnailLoader(context);

        notificationBuilder.setSmallIcon(R.drawable.getapp);
        // The notification is re-posted every second with the progress, so it alerts only once.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setCustomContentView(remoteViews);
        notificationBuilder.setCustomBigContentView(remoteViews);

        remoteViews.setOnClickPendingIntent(R.id.music_notification_prev, PendingIntent.getBroadcast(context, requestCode, new Intent(context, MusicBroadCast.class).setAction("PrevButton"), 0));
        remoteViews.setOnClickPendingIntent(R.id.music_notification_play, PendingIntent.getBroadcast(context, requestCode + 1, new Intent(context, MusicBroadCast.class).setAction("PlayButton"), 0));
        remoteViews.setOnClickPendingIntent(R.id.music_notification_next, PendingIntent.getBroadcast(context, requestCode + 2, new Intent(context, MusicBroadCast.class).setAction("NextButton"), 0));
        remoteViews.setOnClickPendingIntent(R.id.music_notification_close, PendingIntent.getBroadcast(context, requestCode + 3, new Intent(context, MusicBroadCast.class).setAction("Close"), 0));
    }

    /**
     * Shows a newly started track: its title, its cover art, the pause icon and the progress.
     */
    public void showNotification(String title, String path, int duration, int position) {
        remoteViews.setTextViewText(R.id.music_notification_title, title);
        remoteViews.setImageViewBitmap(R.id.music_notification_image, thumbnailLoader.loadThumbnail(path));
        remoteViews.setImageViewResource(R.id.music_notification_play, R.drawable.pause_notification);
        remoteViews.setProgressBar(R.id.music_notification_progress, duration, position, false);
        notificationBuilder.setOngoing(true);
        notificationManagerCompat.notify(10000, notificationBuilder.build());
    }

    /**
     * Shows the play/pause icon given with the track. A paused notification can be swiped away.
     */
    public void updatePlayback(int icon, boolean paused, String title, String path) {
        remoteViews.setImageViewResource(R.id.music_notification_play, icon);
        remoteViews.setTextViewText(R.id.music_notification_title, title);
        remoteViews.setImageViewBitmap(R.id.music_notification_image, thumbnailLoader.loadThumbnail(path));
        remoteViews.setProgressBar(R.id.music_notification_progress, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition(), false);
        notificationBuilder.setOngoing(!paused);
        notificationManagerCompat.notify(10000, notificationBuilder.build());
    }

    /**
     * Moves the progress bar; called every second while the track plays.
     */
    public void updateDuration(int duration, int position) {
        remoteViews.setProgressBar(R.id.music_notification_progress, duration, position, false);
        notificationManagerCompat.notify(10000, notificationBuilder.build());
    }
}
