/*
 * Plays a list of audio tracks from AudioDatabase in the background, sharing one static
 * MediaPlayer, notification builder and RemoteViews with the rest of the app. onCreate builds the
 * player and notification parts, prepares the track at MainActivity.currentPosition, and installs
 * a completion listener that picks the next track from the stored repeat and shuffle settings.
 * onStartCommand prepares that track again, starts it once prepared, and puts the service in the
 * foreground. A ProgressTask posted to the main looper pushes position and duration to
 * MediaFragment views and the notification once a second. controlReceiver handles notification
 * button broadcasts, and every path coordinates through MainActivity's static currentPosition,
 * pendingTitle and pendingMessage.
 */
package com.valmerel.videodownloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.browser.ThumbnailLoader;
import app.browser.AudioDatabase;
import app.browser.MediaFragment;
import app.browser.MusicFragment;
import app.browser.MusicNotification;
import app.browser.MusicPreparedListener;
import app.browser.ServicePreparedListener;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements the focus listener so onCreate can pass this to requestAudioFocus; focus changes then
 * arrive in onAudioFocusChange.
 */
public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener{
    /**
     * Single-thread executor whose only task here is to post progressRunnable to handler;
     * onDestroy shuts it down.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static, so code outside the service reaches the same player; each onCreate overwrites it
     * with a new instance and onDestroy releases it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * These four static parts are handed to MusicNotification in onCreate, and the builder's
     * build() result becomes the foreground notification in onStartCommand.
     */
    public static NotificationCompat.Builder notificationBuilder;
    public static NotificationManager notificationManager;
    public static NotificationManagerCompat notificationManagerCompat;
    public static RemoteViews remoteViews;
    public AudioDatabase audioDatabase;
    public ThumbnailLoader thumbnailLoader;
    public Handler handler;
    public Runnable progressRunnable;
    /**
     * Reassigned by every onStartCommand, so it refers only to the latest hand-off to handler.
     */
    public Future progressFuture;
    public static MusicNotification notificationUpdater;


    @Override
    public void onCreate() {

        // Each creation builds a new player and overwrites the static reference that the rest of
        // the app reads.
        mediaPlayer = new MediaPlayer();
        handler = new Handler();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());

        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            // This channel id must match the one given to the builder below, or notifications on
            // API 26 and later have no channel.
            NotificationChannel channel = new NotificationChannel("music_chanel", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // Public lockscreen visibility shows the player notification in full on the lock
            // screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "music_chanel");
        remoteViews = new RemoteViews(getPackageName(), R.layout.music_notification);
        audioDatabase = new AudioDatabase(getApplicationContext());
        // setScreenOnWhilePlaying affects only a player with a display surface; the partial wake
        // lock keeps the CPU running for audio while the screen is off.
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        thumbnailLoader = new ThumbnailLoader(MainActivity.activity);
        // MusicNotification gets the same player, managers, builder and RemoteViews, so its
        // updates change the notification this service later builds for startForeground.
        notificationUpdater = new MusicNotification(MainActivity.activity, getApplicationContext(), 0, mediaPlayer, notificationManager, notificationManagerCompat, notificationBuilder, remoteViews);

        // MainActivity.pendingFlag is true while a controlReceiver is registered. onDestroy
        // unregisters it and clears the flag, so a service created again registers its own.
        if(!MainActivity.pendingFlag) {
            getApplicationContext().registerReceiver(controlReceiver, new IntentFilter("Music"));
            MainActivity.pendingFlag = true;
        }


        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requests long-term focus on the music stream; later losses are handled in
        // onAudioFocusChange.
        audioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try{
            // stop then reset return the player to Idle, the only state setDataSource accepts.
            mediaPlayer.stop();
            mediaPlayer.reset();
            // The track comes from the shared MainActivity.currentPosition, used as an index into
            // the stored path list.
            mediaPlayer.setDataSource(audioDatabase.getPaths().get(MainActivity.currentPosition));
            // prepare() is synchronous and nothing calls start here; playback waits for
            // onStartCommand, which prepares the track again. Any exception, such as an index
            // outside the path list, is printed and leaves the player unprepared.
            mediaPlayer.prepare();
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
        // Runs when a track finishes and picks the next one from two stored settings: the first
        // entry of getFlags() gives the repeat mode and the first entry of getRandoms() gives
        // shuffle.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Repeat-all never stops: shuffle picks a random index, otherwise the index
                // advances and wraps to 0 past the last name.
                if(audioDatabase.getFlags().get(0).equals("reapetall")) {
                    if(audioDatabase.getRandoms().get(0).equals("1")) {

                        Random rand = new Random();
                        // nextInt over the path count yields 0 to size-1 and may pick the track
                        // that just ended; the count must be above zero or nextInt throws.
                        MainActivity.currentPosition = rand.nextInt(audioDatabase.getPaths().size());
                        MainActivity.pendingMessage = audioDatabase.getPaths().get(MainActivity.currentPosition);
                        MainActivity.pendingTitle = audioDatabase.getNames().get(MainActivity.currentPosition);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(MainActivity.pendingMessage);
                            mediaPlayer.prepare();
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The new track is started from this listener, which also refreshes the
                        // fragment title, play button, notification and thumbnail.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(@NonNull MediaPlayer mp) {
                                // pendingTitle and pendingMessage are read when the listener runs,
                                // so they hold the values set just above.
                                MediaFragment.musicTitleText.setText(MainActivity.pendingTitle);
                                MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
                                notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                                // The NullPointerException is swallowed so that a null here does
                                // not stop mp.start() below from running.
                                try{
                                    MediaFragment.updateMusicInfo(MainActivity.pendingTitle, thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                                }catch (NullPointerException e){

                                }
                                mp.start();
                            }
                        });

                    }else {
                        // Wrap example: with 5 names and position 4, 4+1 >= 5 so the position
                        // becomes 0; with position 2 it becomes 3.
                        if ((MainActivity.currentPosition + 1) >= audioDatabase.getNames().size()) {
                            MainActivity.currentPosition = 0;
                        } else {
                            MainActivity.currentPosition = (MainActivity.currentPosition + 1);
                        }
                        MainActivity.pendingMessage = audioDatabase.getPaths().get(MainActivity.currentPosition);
                        MainActivity.pendingTitle = audioDatabase.getNames().get(MainActivity.currentPosition);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(MainActivity.pendingMessage);
                            mediaPlayer.prepare();
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(@NonNull MediaPlayer mp) {
                                MediaFragment.musicTitleText.setText(MainActivity.pendingTitle);
                                MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
                                notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                                try{
                                    MediaFragment.updateMusicInfo(MainActivity.pendingTitle, thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                                }catch (NullPointerException e) {

                                }
                                mp.start();
                            }
                        });

                    }

                }else if(audioDatabase.getFlags().get(0).equals("repetone")) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(MainActivity.pendingMessage);
                        mediaPlayer.prepare();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(@NonNull MediaPlayer mp) {
                            MediaFragment.musicTitleText.setText(audioDatabase.getNames().get(MainActivity.currentPosition));
                            MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
                            notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                            try{
                                MediaFragment.updateMusicInfo(MainActivity.pendingTitle, thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                            }catch (NullPointerException e) {

                            }
                            mp.start();
                        }
                    });


                }else if(audioDatabase.getRandoms().get(0).equals("1")) {

                        Random rand = new Random();
                        MainActivity.currentPosition = rand.nextInt(audioDatabase.getPaths().size());
                        MainActivity.pendingMessage = audioDatabase.getPaths().get(MainActivity.currentPosition);
                        MainActivity.pendingTitle = audioDatabase.getNames().get(MainActivity.currentPosition);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(MainActivity.pendingMessage);
                            mediaPlayer.prepare();
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(@NonNull MediaPlayer mp) {
                                MediaFragment.musicTitleText.setText(MainActivity.pendingTitle);
                                MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
                                notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                                try{
                                    MediaFragment.updateMusicInfo(MainActivity.pendingTitle, thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                                    // Unlike the repeat branches, this branch also sets musicThumb
                                    // and musicControlsImage directly, loading the thumbnail three
                                    // times.
                                    MediaFragment.musicThumb.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                                    MediaFragment.musicControlsImage.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                                }catch (NullPointerException e) {

                                }
                                mp.start();
                            }
                        });


                }else if((MainActivity.currentPosition + 1) >= audioDatabase.getNames().size()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();


                    // 10000 is the id passed to startForeground in onStartCommand.
                    notificationManager.cancel(10000);



                    MediaFragment.playButton.setImageResource(R.drawable.music_notification_play);
                    if(MediaFragment.playPauseButton != null) {
                        MediaFragment.playPauseButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                    }
                    MainActivity.currentPosition = 0;

                }else {
                    // The branch above has already handled the last index, so position+1 is always
                    // inside the name list here.
                    MainActivity.currentPosition = (MainActivity.currentPosition + 1);
                    MainActivity.pendingMessage = audioDatabase.getPaths().get(MainActivity.currentPosition);
                    MainActivity.pendingTitle = audioDatabase.getNames().get(MainActivity.currentPosition);
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(MainActivity.pendingMessage);
                        mediaPlayer.prepare();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(@NonNull MediaPlayer mp) {
                            MediaFragment.musicTitleText.setText(MainActivity.pendingTitle);
                            MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
                            notificationUpdater.updatePlayback(R.drawable.pause_notification, false, MainActivity.pendingTitle, MainActivity.pendingMessage);
                            try{
                                MediaFragment.updateMusicInfo(MainActivity.pendingTitle, thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                                MediaFragment.musicThumb.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                                MediaFragment.musicControlsImage.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                            }catch (NullPointerException e) {

                            }
                            mp.start();
                        }
                    });

                }


                // Runs after every branch, including the stop at the end of the list, so the list
                // adapter syncs with the new state.
                MusicFragment.loader.adapter.syncPlayback();

            }
        });

        }catch (Exception ex) {
    }



        // The executor hands the first run to handler, like every later run: handler was created in
        // onCreate and so belongs to the main looper, the only thread that may touch the views.
        progressRunnable = new ProgressTask();
        progressFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                handler.post(progressRunnable);
            }
        });


        // Service.onCreate does nothing, so calling it last has no effect on the setup above.
        super.onCreate();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Acts only while MainActivity.searchText is "Music"; the two string checks throw if
        // searchText is null.
        if(MainActivity.searchText.equals("Music")) {
            try {
                // Transient and permanent loss are handled the same way: pause, then show the play
                // icon in the fragment and the notification.
                if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    mediaPlayer.pause();
                    MediaFragment.playButton.setImageResource(R.drawable.music_notification_play);
                    notificationUpdater.updatePlayback(R.drawable.music_notification_play, true, MainActivity.pendingTitle, MainActivity.pendingMessage);
                }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    mediaPlayer.pause();
                    MediaFragment.playButton.setImageResource(R.drawable.music_notification_play);
                    notificationUpdater.updatePlayback(R.drawable.music_notification_play, true, MainActivity.pendingTitle, MainActivity.pendingMessage);
                }else {
                    // Gains and the duckable loss come here and return, so only the two loss cases
                    // reach the playPauseButton update below.
                    return;
                }
                // This runs after the pause; a null playPauseButton throws into the empty catch
                // without undoing the pause.
                MediaFragment.playPauseButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            } catch (Exception e) {
            }
        }else if(MainActivity.searchText.equals("Video")) {
            // focus changes are not handled while a video is playing
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; bindService gets no binder.
        return null;
    }

    /**
     * Refreshes the playback display once per second on handler's thread.
     */
    private class ProgressTask implements Runnable {
        @Override
        public void run() {
            try {
                // Nothing is written while MediaFragment.isSeeking is true, so the position set on
                // the seek bar is not overwritten.
                if(!MediaFragment.isSeeking) {
                    // Every update, including the title recovery below, happens only while the
                    // player is playing.
                    if (mediaPlayer.isPlaying() ) {
                        // getCurrentPosition and getDuration return milliseconds, and they are
                        // passed to formatTime as strings.
                        MediaFragment.durationText.setText(MediaFragment.formatTime(String.valueOf(mediaPlayer.getCurrentPosition())) + "/" + MediaFragment.formatTime(String.valueOf(mediaPlayer.getDuration())));
                        notificationUpdater.updateDuration(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                        if (MediaFragment.musicControlsLayout.getVisibility() == View.GONE) {
                            MediaFragment.musicControlsLayout.setVisibility(View.VISIBLE);
                            MediaFragment.controlsImage.setVisibility(View.VISIBLE);

                        }

                        // The detailed time texts and the seek bar are updated only when
                        // progressText is not null; the max equals the duration, so progress and
                        // max are both in milliseconds.
                        if(MediaFragment.progressText != null) {
                            MediaFragment.progressText.setText(MediaFragment.formatTime(String.valueOf(mediaPlayer.getCurrentPosition())));
                            MediaFragment.totalTimeText.setText(MediaFragment.formatTime(String.valueOf(mediaPlayer.getDuration())));
                            MediaFragment.musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                            MediaFragment.musicSeekBar.setMax(mediaPlayer.getDuration());
                        }


                // An empty title while playing means the views were not filled, so the title,
                // path, thumbnails and visibilities are restored from currentPosition and the
                // notification is shown again.
                if(MediaFragment.musicTitleText.getText().equals("") ||  MediaFragment.musicTitleText.getText().equals(null)) {
                    MainActivity.pendingTitle = audioDatabase.getNames().get(MainActivity.currentPosition);
                    MainActivity.pendingMessage = audioDatabase.getPaths().get(MainActivity.currentPosition);
                    MediaFragment.musicTitleText.setText(MainActivity.pendingTitle);
                    MediaFragment.musicThumb.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                    MediaFragment.musicControlsImage.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                    MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
                    MediaFragment.musicControlsLayout.setVisibility(View.VISIBLE);
                    MediaFragment.controlsImage.setVisibility(View.VISIBLE);
                    MediaFragment.musicThumb.setVisibility(View.VISIBLE);
                    MediaFragment.musicControlsImage.setVisibility(View.VISIBLE);
                    // The video view is hidden so the thumbnail shows in its place.
                    MediaFragment.videoView.setVisibility(View.GONE);


                    notificationUpdater.showNotification(MainActivity.pendingTitle, MainActivity.pendingMessage, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                }

                    }

                }


            }catch (Exception e) {
            }
            // The tick is reposted on every pass, also during a seek and after an exception, so the
            // display resumes once the drag ends. Any other queued tick is dropped first, so the
            // loops that onCreate and each start command begin run as one.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000); // Update every second

        }
    }

    /**
     * Registered on the application context in onCreate for "Music" broadcasts; each intent must
     * carry an extras bundle with an "action" string.
     */
    public BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // getExtras() returns null for an intent without extras, and a switch on a null string
            // throws NullPointerException.
            Bundle bundle = intent.getExtras(); //get in coming bundle
            String action = bundle.getString("action"); //get the info from the bundle using key
            switch (action) {
                case "NextButton" :
                    // Next follows shuffle but not repeat: with shuffle on it picks a random
                    // index, otherwise it advances by one and stops at the end instead of
                    // wrapping.
                    if(audioDatabase.getRandoms().get(0).equals("1")) {
                        Random rand = new Random();
                        MainActivity.currentPosition = rand.nextInt(audioDatabase.getPaths().size());
                        MainActivity.pendingTitle = audioDatabase.getNames().get(MainActivity.currentPosition);
                        MainActivity.pendingMessage = audioDatabase.getPaths().get(MainActivity.currentPosition);
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        try {
                            mediaPlayer.setDataSource(MainActivity.pendingMessage);
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The player is already prepared here; what runs next for the new track is
                        // left to the listener, which is given this service.
                        mediaPlayer.setOnPreparedListener(new MusicPreparedListener(MusicService.this));
                    }else {
                        // already at the last track: nothing to skip to
                        if ((MainActivity.currentPosition + 1) > audioDatabase.getNames().size() - 1) {
                            // Example: with 4 names at position 3, 3+1 > 3, so it breaks and
                            // leaves the current track and position unchanged.
                            break;
                        }
                        MainActivity.currentPosition = (MainActivity.currentPosition + 1);

                            MainActivity.pendingTitle = audioDatabase.getNames().get(MainActivity.currentPosition);
                            MainActivity.pendingMessage = audioDatabase.getPaths().get(MainActivity.currentPosition);
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            try {
                                mediaPlayer.setDataSource(MainActivity.pendingMessage);
                                mediaPlayer.prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The sequential path uses a different prepared-listener class from
                            // the shuffle path; both are given this service.
                            mediaPlayer.setOnPreparedListener(new ServicePreparedListener(MusicService.this));
                    }
                    break;

                // PrevButton does not step back a track. It ends the progress loop and resets the
                // player, then hides the controls, keeping the controls layout only when
                // searchText is "Video". It clears the list selection and takes the service out of
                // the foreground.
                case "PrevButton" :
                    // Both calls are needed: cancel stops a hand-off that has not run yet, and
                    // removeCallbacks drops a tick that is already queued.
                    progressFuture.cancel(true);
                    handler.removeCallbacks(progressRunnable);
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    try{
                        if(MainActivity.searchText.equals("Video")) {
                            MediaFragment.musicControlsLayout.setVisibility(View.VISIBLE);
                        }else {
                            MediaFragment.musicControlsLayout.setVisibility(View.GONE);
                        }

                        MediaFragment.controlsImage.setVisibility(View.GONE);
                        MediaFragment.videoToggleButton.setVisibility(View.GONE);
                        if(MediaFragment.playPauseButton != null) {
                            MediaFragment.playPauseButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                        }

                    }catch (java.lang.NullPointerException ex) {

                    }
                    MusicFragment.loader.adapter.clearSelection();

                    // stopForeground(true) removes the foreground notification; cancel(10000)
                    // removes the same id by calling the manager directly.
                    stopForeground(true);
                    notificationManager.cancel(10000);

                    break;
                case "PlayButton" :
                    mediaPlayer.isPlaying();
                    // Play and pause switching is left to MediaFragment.togglePlayPause.
                    MediaFragment.togglePlayPause();
                    break;
                case "Close" :
                    // Close only stops the player; the notification and the service stay, and
                    // playing again needs the reset and prepare that onStartCommand does.
                    mediaPlayer.stop();
                    break;

                default :
            }

        }


    };

    /**
     * Each start prepares the track at currentPosition again, so a caller chooses the track by
     * setting MainActivity.currentPosition before starting the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioDatabase.getPaths().get(MainActivity.currentPosition));
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(@NonNull MediaPlayer mp) {
                    mp.start();
                    MainActivity.pendingTitle = audioDatabase.getNames().get(MainActivity.currentPosition);
                    MainActivity.pendingMessage = audioDatabase.getPaths().get(MainActivity.currentPosition);
                    // Setting searchText to "Music" lets onAudioFocusChange act on focus loss.
                    MainActivity.searchText = "Music";
                    // Looks up the row id by track name and turns it into a zero-based index, so
                    // id 3 becomes position 2. When several rows share the name, the last one read
                    // wins; with no match, the position is kept.
                    Cursor audioInfo = audioDatabase.getReadableDatabase().rawQuery("select id from db_Audio where name = ?", new String[]{String.valueOf(MainActivity.pendingTitle)});
                    audioInfo.moveToFirst();
                    while (audioInfo.isAfterLast() == false) {
                        MainActivity.currentPosition = Integer.parseInt(audioInfo.getString(0)) - 1;
                        audioInfo.moveToNext();
                    }
                    audioInfo.close();
                    MediaFragment.musicTitleText.setText(MainActivity.pendingTitle);
                    MediaFragment.musicThumb.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                    MediaFragment.musicControlsImage.setImageBitmap(thumbnailLoader.loadThumbnail(MainActivity.pendingMessage));
                    MediaFragment.playButton.setImageResource(R.drawable.music_notification_pause);
                    MediaFragment.musicControlsLayout.setVisibility(View.VISIBLE);
                    MediaFragment.controlsImage.setVisibility(View.VISIBLE);
                    MediaFragment.musicThumb.setVisibility(View.VISIBLE);
                    MediaFragment.musicControlsImage.setVisibility(View.VISIBLE);
                    MediaFragment.videoView.setVisibility(View.GONE);
                    // Duration and position come from mp, the player that has just started.
                    notificationUpdater.showNotification(MainActivity.pendingTitle, MainActivity.pendingMessage, mp.getDuration(), mp.getCurrentPosition());
                }
            });
        }catch (Exception ex) {
            ex.printStackTrace();

        }

        // progressFuture now refers to this hand-off, which PrevButton and onDestroy cancel.
        progressFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                handler.post(progressRunnable);
            }
        });


        // startForeground uses the builder's current state during the start call, before
        // onPrepared runs showNotification; id 10000 matches the cancels elsewhere.
        startForeground(10000, notificationBuilder.build());

        // START_STICKY asks the system to recreate the service after it is killed; the restart may
        // pass a null intent, and this method never reads the intent.
        return START_STICKY;

    }



    @Override
    public void onDestroy() {
        // Releases what onCreate took, so a service created again in the same process makes its
        // own player, loop, focus request and receiver.
        progressFuture.cancel(true);
        handler.removeCallbacks(progressRunnable);
        // shutdown lets a task already queued finish but accepts no new submissions.
        executor.shutdown();
        // After release the static field still points to this player, so it must not be used until
        // the next onCreate replaces it.
        mediaPlayer.release();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        if(MainActivity.pendingFlag) {
            getApplicationContext().unregisterReceiver(controlReceiver);
            MainActivity.pendingFlag = false;
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only the default handling runs; removing the task does not stop playback here.
        super.onTaskRemoved(rootIntent);

    }
}
