package app.browser;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.MusicService;
import com.valmerel.videodownloader.R;

/**
 * Starts the track chosen by the service's "NextButton" branch (shuffle or next) once it is
 * prepared, and shows it in the mini bar, the music player header and the notification.
 */
public class MusicPreparedListener implements MediaPlayer.OnPreparedListener {

    public final MusicService service;

    public MusicPreparedListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onPrepared(@NonNull MediaPlayer mp) {
        MediaFragment.musicTitleText.setText(MainActivity.pendingTitle);
        MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
        MusicService.notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
        try{
            // A missing fragment view must not keep mp.start() below from running.
            MediaFragment.updateMusicInfo(MainActivity.pendingTitle, service.thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
        }catch (NullPointerException e) {

        }
        mp.start();
    }
}
