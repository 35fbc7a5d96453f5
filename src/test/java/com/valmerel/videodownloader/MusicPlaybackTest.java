/*
 * Exercises music playback through the media tab under Robolectric. Files with shadow durations
 * and artists are placed in external storage, the app starts on the media tab, and a row tap
 * starts MusicService, whose static player drives the mini bar, the expanded player and
 * notification 10000. The helpers assert through statics shared by MainActivity, MediaFragment and
 * MusicService, so freshProcess resets those statics before each test. The tests cover play and
 * pause, next and previous at the list's ends, repeat and shuffle modes stored in AudioDatabase,
 * track-end handling, the notification buttons, seeking, audio focus, a service destroyed by the
 * system, and the close button.
 */
package com.valmerel.videodownloader;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.browser.AudioDatabase;
import app.browser.DownloadFragment;
import app.browser.MediaFragment;
import app.browser.MusicAdapter;
import app.browser.MusicFragment;
import app.browser.VideoListAdapter;
import app.browser.VideoListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: music playback through the media tab, the mini bar, the music player and the notification. */
public class MusicPlaybackTest extends AppTestBase {
    /**
     * Set by openMusic: the music list's adapter, whose titles give the row order the tests use to
     * turn a file name into a row index.
     */
    private MusicAdapter list;
    private List<String> names;

    @Before
    public void freshProcess() {
        // statics a new process would start with
        MainActivity.pendingFlag = false;
        MainActivity.searchText = "";
        // Clearing the loaders makes openMusic wait for fresh ones instead of reading adapters
        // left by an earlier test.
        MusicFragment.loader = null;
        VideoListFragment.videoLoader = null;
        DownloadFragment.loader = null;
        MediaFragment.playPauseButton = null;
    }

    private static File file(File dir, String name, int ms) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // The same duration goes to both the shadow metadata retriever and the shadow media
        // player, so the list and the player agree on the length; 0 is the player's preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return f;
    }

    /** a.mp3 (5 s, artist Ann), b.mp3 (6 s, no artist), c.mp3 (7 s, artist Cid); the media tab opened. */
    private void openMusic() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        ShadowMediaMetadataRetriever.addMetadata(file(root, "a.mp3", 5000).getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Ann");
        file(root, "b.mp3", 6000);
        ShadowMediaMetadataRetriever.addMetadata(file(root, "c.mp3", 7000).getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Cid");
        startApp();
        selectTab(R.id.bottom_mediaplayer);
        // The loader and its adapter appear asynchronously, and the 200 ms idle lets the rows bind
        // before the titles are read.
        waitFor("music list", () -> MusicFragment.loader != null && MusicFragment.loader.adapter != null);
        idle(200);
        list = MusicFragment.loader.adapter;
        names = list.titles;
    }

    private MusicService play(String name) {
        RecyclerView rows = media().pagerAdapter.musicPage.recyclerView;
        // Rows follow the order of names, so the file name is mapped to its index before waiting
        // for that row to bind.
        waitFor("music row", () -> rows.findViewHolderForAdapterPosition(names.indexOf(name)) != null);
        click(rows.findViewHolderForAdapterPosition(names.indexOf(name)).itemView);
        // The tap only requests the service; this returns the running instance, and the 500 ms
        // idle lets playback start.
        MusicService service = runStartedService(MusicService.class);
        idle(500);
        return service;
    }

    private void expand() {
        // videoToggleButton switches the mini bar into the full player, and tapping songImage
        // switches back.
        click(MediaFragment.videoToggleButton);
        idle(500);
    }

    private String playing() {
        // Checks that three views agree on the current track: the static player is playing, the
        // mini bar title equals the title at MainActivity.currentPosition, and the notification
        // title equals that mini bar title.
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals(names.get(MainActivity.currentPosition), MediaFragment.musicTitleText.getText().toString());
        assertEquals(MediaFragment.musicTitleText.getText().toString(), notificationText());
        return names.get(MainActivity.currentPosition);
    }

    private View notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when notification 10000 is not posted; otherwise its RemoteViews are
        // inflated so their buttons can be clicked and their texts read.
        android.app.Notification n = shadowOf(manager).getNotification(10000);
        return n == null ? null : n.contentView.apply(app, null);
    }

    private String notificationText() {
        View view = notification();
        return view == null ? null : ((TextView) view.findViewById(R.id.music_notification_title)).getText().toString();
    }

    private static int icon(View view) {
        // Identifies an icon by the drawable resource it was created from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private void endTrack() {
        // Advances the clock past the remaining play time plus 300 ms, e.g. 5000 − 1200 + 300 =
        // 4100 ms for a 5 s track at 1.2 s, so that track-end handling has run.
        idle(MusicService.mediaPlayer.getDuration() - MusicService.mediaPlayer.getCurrentPosition() + 300);
    }

    @Test
    public void tappingARowPlaysItInTheMiniBarListAndNotification() throws Exception {
        openMusic();
        MusicService service = play("b.mp3");
        assertEquals("b.mp3", playing());
        // The list marks the playing row by its position, and that row's background becomes the
        // blackandwhitesquer drawable.
        assertEquals(names.indexOf("b.mp3"), list.playingPosition);
        assertEquals(View.VISIBLE, MediaFragment.musicControlsLayout.getVisibility());
        assertNotNull(MediaFragment.musicControlsImage.getDrawable());
        assertEquals(R.drawable.music_notification_pause, icon(MediaFragment.playButton));
        View row = media().pagerAdapter.musicPage.recyclerView.findViewHolderForAdapterPosition(names.indexOf("b.mp3")).itemView;
        assertEquals(R.drawable.blackandwhitesquer, shadowOf(row.getBackground()).getCreatedFromResId());
        // The service runs in the foreground under the same id the notification helpers read.
        assertEquals(10000, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void miniBarTogglesAndOpensThePlayerWithTrackArtistAndModes() throws Exception {
        openMusic();
        play("a.mp3");
        // The mini bar's button pauses, and both it and the notification button switch to the play
        // icon.
        click(MediaFragment.playButton);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_notification_play, icon(MediaFragment.playButton));
        assertEquals(R.drawable.music_notification_play, icon(notification().findViewById(R.id.music_notification_play)));
        expand();
        assertEquals(View.VISIBLE, MediaFragment.musicPlayerLayout.getVisibility());
        assertEquals("a.mp3", MediaFragment.songNameText.getText().toString());
        assertEquals("Ann", MediaFragment.artistText.getText().toString());
        // Defaults on opening: repeat shows repetone, and shuffle has the plain cirlce_btn
        // background.
        assertEquals(R.drawable.repetone, icon(media().repeatButton));
        assertEquals(R.drawable.cirlce_btn, shadowOf(media().shuffleButton.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_baseline_play_arrow_24, icon(MediaFragment.playPauseButton));
        // The full player's button resumes playback, and both pause icons follow.
        click(MediaFragment.playPauseButton);
        assertEquals("a.mp3", playing());
        assertEquals(R.drawable.ic_baseline_pause_24, icon(MediaFragment.playPauseButton));
        assertEquals(R.drawable.music_notification_pause, icon(MediaFragment.playButton));
        // Tapping the song image collapses the player again.
        click(MediaFragment.songImage);
        idle(500);
        assertEquals(View.GONE, MediaFragment.musicPlayerLayout.getVisibility());
    }

    @Test
    public void fileWithoutArtistShowsUnknownArtist() throws Exception {
        openMusic();
        play("b.mp3");
        expand();
        assertEquals("Unknown Artist", MediaFragment.artistText.getText().toString());
    }

    @Test
    public void nextAndPreviousWalkTheListAndStopAtItsEnds() throws Exception {
        openMusic();
        play(names.get(0));
        expand();
        click(media().nextButton);
        assertEquals(names.get(1), playing());
        assertEquals(names.get(1), MediaFragment.songNameText.getText().toString());
        // From the second row, the first next reaches the last row and the second next leaves that
        // track playing.
        click(media().nextButton);
        click(media().nextButton);
        assertEquals(names.get(2), playing());
        click(media().prevButton);
        assertEquals(names.get(1), playing());
        // This prev reaches the first row. After 2 s of play, another prev there rewinds the same
        // track to under 1 s rather than wrapping.
        click(media().prevButton);
        idle(2000);
        click(media().prevButton);
        assertEquals(names.get(0), playing());
        assertTrue(MusicService.mediaPlayer.getCurrentPosition() < 1000);
    }

    @Test
    public void shuffleMakesNextAndPreviousPickAnyTrack() throws Exception {
        openMusic();
        play(names.get(2));
        expand();
        // With shuffle on, next and prev may pick any track, so only membership in the list is
        // checked.
        click(media().shuffleButton);
        for (View button : new View[]{media().nextButton, media().prevButton, media().nextButton}) {
            click(button);
            assertTrue(names.contains(playing()));
        }
    }

    @Test
    public void repeatAndShuffleButtonsCycleAndStoreTheirModes() throws Exception {
        openMusic();
        play("a.mp3");
        expand();
        AudioDatabase db = new AudioDatabase(app);
        // Starting from the default repeat one, each click moves on to forward, then all, then
        // back to one, showing these snackbar texts and storing these flags.
        String[][] cycle = {{"Play in Forward", "inforward"}, {"Reapet All", "reapetall"}, {"Reapet one", "repetone"}};
        for (String[] step : cycle) {
            click(media().repeatButton);
            assertEquals(step[0], lastSnackbar());
            assertEquals(step[1], db.getFlags().get(0));
        }
        // Shuffle toggles on each click and is stored as the string "1" or "0".
        click(media().shuffleButton);
        assertEquals("Shuffle Mode on", lastSnackbar());
        assertEquals("1", db.getRandoms().get(0));
        click(media().shuffleButton);
        assertEquals("Shuffle Mode off", lastSnackbar());
        assertEquals("0", db.getRandoms().get(0));
    }

    @Test
    public void trackEndFollowsTheRepeatMode() throws Exception {
        openMusic();
        play(names.get(1));
        endTrack();
        assertEquals(names.get(1), playing());           // repeat one
        expand();
        click(media().repeatButton);                      // forward
        endTrack();
        assertEquals(names.get(2), playing());
        assertEquals(2, list.playingPosition);
        // In forward mode, the end of the last row stops playback, removes the notification and
        // resets currentPosition to 0.
        endTrack();
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertNull(notification());
        assertEquals(0, MainActivity.currentPosition);
        click(media().repeatButton);                      // repeat all
        // Repeat all needs a fresh play of the last row; its end then wraps to row 0.
        play(names.get(2));
        endTrack();
        assertEquals(names.get(0), playing());
        assertEquals(0, list.playingPosition);
        // With shuffle on after repeat all, the following track may be any title.
        click(media().shuffleButton);
        endTrack();
        assertTrue(names.contains(playing()));
    }

    @Test
    public void storedForwardModeStopsAtTheListsEndWithThePlayerNeverOpened() throws Exception {
        openMusic();
        // A forward flag stored in the database takes effect without the full player ever being
        // opened: the last row's end stops playback.
        new AudioDatabase(app).setFlag("inforward");
        play(names.get(2));
        endTrack();
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertNull(notification());
        assertEquals(0, MainActivity.currentPosition);
    }

    @Test
    public void notificationButtonsControlTheService() throws Exception {
        openMusic();
        MusicService service = play(names.get(0));
        // The notification's play button toggles: the first click pauses and the second resumes.
        click(notification().findViewById(R.id.music_notification_play));
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_notification_play, icon(MediaFragment.playButton));
        click(notification().findViewById(R.id.music_notification_play));
        click(notification().findViewById(R.id.music_notification_next));
        assertEquals(names.get(1), playing());
        // Close only pauses here; the notification must still exist, because its prev button is
        // clicked next.
        click(notification().findViewById(R.id.music_notification_close));
        assertFalse(MusicService.mediaPlayer.isPlaying());
        // The music_notification_prev button acts as the stop control: the notification is
        // removed, the foreground ends, the progress callbacks are cancelled, the mini bar hides
        // and no row stays marked (-1).
        click(notification().findViewById(R.id.music_notification_prev));
        assertNull(notification());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(service.handler.hasCallbacks(service.progressRunnable));
        assertEquals(View.GONE, MediaFragment.musicControlsLayout.getVisibility());
        assertEquals(-1, list.playingPosition);
    }

    @Test
    public void progressKeepsTickingAfterTheSeekBarIsDragged() throws Exception {
        openMusic();
        play("c.mp3");
        expand();
        SeekBar bar = MediaFragment.musicSeekBar;
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Simulates a user drag: progress is set to 1000 while tracking, held for 1.5 s, then
        // released.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 1000, true);
        idle(1500);
        drag.onStopTrackingTouch(bar);
        // After 2.5 s more the bar must be past 2000, so the periodic progress update resumes once
        // the drag ends.
        idle(2500);
        assertTrue(bar.getProgress() > 2000);
    }

    @Test
    public void aServiceStoppedByTheSystemReleasesItsPartsAndTheNextOneObeysTheStopControl() throws Exception {
        openMusic();
        MusicService old = play("a.mp3");
        // The first player is kept so its state can be checked after the service is destroyed.
        MediaPlayer oldPlayer = MusicService.mediaPlayer;
        click(notification().findViewById(R.id.music_notification_prev));
        old.onDestroy(); // stopped in the background, the process lives on
        // onDestroy leaves the player in END, shuts the executor down and abandons audio focus
        // with the service itself as the listener.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(oldPlayer).getState());
        assertTrue(old.executor.isShutdown());
        assertSame(old, shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());

        // A second service in the same process must play and obey the stop control, with nothing
        // left over from the first.
        MusicService service = play("b.mp3");
        assertEquals("b.mp3", playing());
        click(notification().findViewById(R.id.music_notification_prev));
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertNull(notification());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(service.handler.hasCallbacks(service.progressRunnable));
    }

    @Test
    public void losingAudioFocusPausesMusic() throws Exception {
        openMusic();
        play("a.mp3");
        expand();
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // Delivers a permanent focus loss to the listener the service registered; playback pauses
        // and all three play/pause icons switch to play.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.music_notification_play, icon(MediaFragment.playButton));
        assertEquals(R.drawable.ic_baseline_play_arrow_24, icon(MediaFragment.playPauseButton));
        assertEquals(R.drawable.music_notification_play, icon(notification().findViewById(R.id.music_notification_play)));
    }

    @Test
    public void closeStopsPlaybackHidesTheBarAndClearsHighlights() throws Exception {
        // Two videos, one in the storage root and one in Downloads, give the video page at least
        // one row to select.
        file(Environment.getExternalStorageDirectory(), "clip.mp4", 8000);
        file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "d.mp4", 8000);
        openMusic();
        waitFor("video list", () -> VideoListFragment.videoLoader != null && VideoListFragment.videoLoader.videoAdapter != null);
        play("a.mp3");
        // Close stops the music, hides the mini bar and clears the list's mark.
        click(MediaFragment.closeButton);
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertNull(notification());
        assertEquals(View.GONE, MediaFragment.musicControlsLayout.getVisibility());
        assertEquals(-1, list.playingPosition);
        VideoListAdapter videos = VideoListFragment.videoLoader.videoAdapter;
        RecyclerView videoList = media().pagerAdapter.videoPage.videoList;
        waitFor("video row", () -> videoList.findViewHolderForAdapterPosition(0) != null);
        // Selecting a video row marks index 0; the second close stops the video view, hides the
        // bar and resets that selection to -1.
        click(videoList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lin_video_click));
        assertEquals(0, videos.selectedIndex);
        click(MediaFragment.closeButton);
        assertFalse(MediaFragment.videoView.isPlaying());
        assertEquals(View.GONE, MediaFragment.musicControlsLayout.getVisibility());
        assertEquals(-1, videos.selectedIndex);
    }
}
