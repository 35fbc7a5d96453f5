/*
 * Robolectric tests of playing videos and downloads from the media tab's pager. startWithFiles
 * writes media files of zeros, registers a 65 s duration for each with the shadow retriever and
 * player, starts the app and opens the media tab; page then opens one pager page and waits for its
 * rows. The shadow VideoView never prepares or finishes on its own, so prepared, completed and
 * released drive its listeners and state the way a device would. Tests call them after each change
 * of source. The checks read MediaFragment's static views, the VideoDatabase flags, MusicService's
 * player and the "MediaPos" preferences.
 */
package com.valmerel.videodownloader;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import app.browser.MediaFragment;
import app.browser.VideoDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

/** Issue 13: video playback from the Videos and Downloads pages of the media tab. */
public class VideoPlaybackTest extends AppTestBase {
    /**
     * These are pager indexes; page 0, the music list, is used as a plain 0.
     */
    private static final int VIDEOS = 1, DOWNLOADS = 2;

    /** Two videos on storage, a video and a song in the download folder, and a song in Music if asked. */
    private void startWithFiles(boolean music) throws Exception {
        // The two videos go in the storage root, a video and a song go in public Downloads, and a
        // song goes in Music only when asked, so the music page has a row to start.
        File root = Environment.getExternalStorageDirectory();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        file(root, "beach.mp4");
        file(root, "party.mp4");
        file(downloads, "clip.mp4");
        file(downloads, "song.mp3");
        if (music) {
            file(new File(root, "Music"), "tune.mp3");
        }
        startApp();
        selectTab(R.id.bottom_mediaplayer);
    }

    private void file(File dir, String name) throws Exception {
        // mkdirs creates Music when it does not exist yet, and does nothing when the folder
        // already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[4096]);
        // 65000 ms is 1:05 of length, given to both the metadata retriever and the media player.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaPlayer.addMediaInfo(toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
    }

    private RecyclerView page(int page) {
        media().viewPager.setCurrentItem(page);
        // Idling after the page change lets the page's view exist before it is searched.
        idle(100);
        // Indexed by page: 0 is music, 1 videos and 2 downloads.
        int[] lists = {R.id.recycler_view, R.id.recycler_view_video, R.id.recycler_view_download};
        RecyclerView list = media().pagerAdapter.getItem(page).getView().findViewById(lists[page]);
        waitFor("rows of page " + page, () -> list.getChildCount() > 0);
        return list;
    }

    private View row(RecyclerView list, String title) {
        // Only rows that are laid out are children, so a row scrolled off screen is not found and
        // the helper throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_title)).getText().toString().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String title(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.txt_title)).getText().toString();
    }

    private void tap(RecyclerView list, String title) {
        View row = row(list, title);
        // Video rows carry lin_video_click and download rows carry lin_download_click, so
        // whichever the row has is clicked.
        click(row.findViewById(R.id.lin_video_click) != null ? row.findViewById(R.id.lin_video_click) : row.findViewById(R.id.lin_download_click));
    }

    private static int icon(ImageView view) {
        // Icons are compared by the drawable resource id they were created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static VideoView video() {
        return MediaFragment.videoView;
    }

    /** The VideoView reports the new source prepared, as the device does. */
    private void prepared() {
        // The app's listener is called with null as its MediaPlayer argument.
        shadowOf(video()).getOnPreparedListener().onPrepared(null);
        idle(100);
    }

    /** The video reaches its end: the device's player stops, then tells the listener. */
    private void completed() {
        // Pausing first means isPlaying is already false when the completion listener runs, as on
        // a device.
        video().pause();
        shadowOf(video()).getOnCompletionListener().onCompletion(null);
        idle(100);
    }

    private String source() {
        return shadowOf(video()).getVideoURIString();
    }

    /** While the app is away the device releases the VideoView's player. */
    private void released() {
        // Clearing the path and position means the app itself must set both again on return.
        video().stopPlayback();
        video().setVideoPath(null);
        video().seekTo(0);
    }

    private void expand() {
        click(MediaFragment.videoToggleButton);
    }

    @Test
    public void tappingRowsPlaysThemInTheMiniBarAndStopsMusic() throws Exception {
        startWithFiles(true);
        // Music is started first, so the later video tap can be checked for stopping it.
        click(row(page(0), "tune.mp3").findViewById(R.id.lin_music_click));
        runStartedService(MusicService.class);
        idle(100);
        assertTrue(MusicService.mediaPlayer.isPlaying());

        RecyclerView videos = page(VIDEOS);
        tap(videos, "party.mp4");
        assertFalse(MusicService.mediaPlayer.isPlaying());
        assertTrue(video().isPlaying());
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/party.mp4"));
        assertTrue(MediaFragment.musicControlsLayout.isShown());
        assertEquals("party.mp4", MediaFragment.musicTitleText.getText().toString());
        assertEquals(R.drawable.music_notification_pause, icon(MediaFragment.playButton));
        // The row that is playing is marked by the blackandwhitesquer background.
        assertEquals(R.drawable.blackandwhitesquer, shadowOf(row(videos, "party.mp4").findViewById(R.id.lin_video_click).getBackground()).getCreatedFromResId());

        RecyclerView downloads = page(DOWNLOADS);
        tap(downloads, "song.mp3");
        assertTrue(video().isPlaying());
        // A song from Downloads also plays through the VideoView.
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/Download/song.mp3"));
        assertEquals("song.mp3", MediaFragment.musicTitleText.getText().toString());
        assertEquals(R.drawable.blackandwhitesquer, shadowOf(row(downloads, "song.mp3").findViewById(R.id.lin_download_click).getBackground()).getCreatedFromResId());
    }

    @Test
    public void videoPlayerPlaysPausesMovesSeeksAndSetsItsModes() throws Exception {
        startWithFiles(true);
        RecyclerView videos = page(VIDEOS);
        // Titles are read from list order rather than named, since the loader decides the order.
        String first = title(videos, 0), second = title(videos, 1);
        tap(videos, first);
        expand();
        MediaFragment media = media();
        assertEquals(first, MediaFragment.videoTitleText.getText().toString());

        click(MediaFragment.videoPlayButton);
        assertFalse(video().isPlaying());
        assertEquals(R.drawable.ic_baseline_play_arrow_24_white, icon(MediaFragment.videoPlayButton));
        click(MediaFragment.videoPlayButton);
        assertTrue(video().isPlaying());
        assertEquals(R.drawable.ic_baseline_pause_24_white, icon(MediaFragment.videoPlayButton));

        click(MediaFragment.nextVideoButton);
        // After next, the new source is only ready once the prepared listener runs.
        prepared();
        assertTrue(source().endsWith("/" + second));
        assertEquals(second, MediaFragment.videoTitleText.getText().toString());
        assertEquals(second, MediaFragment.musicTitleText.getText().toString());
        click(MediaFragment.lastVideoButton);
        prepared();
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/" + first));
        assertEquals(first, MediaFragment.videoTitleText.getText().toString());

        // Once the shadow has a length, a second of looper time lets the tab's timed updates run
        // with that length before seeking.
        shadowOf(video()).setDuration(65000);
        idle(1000);
        SeekBar bar = MediaFragment.videoSeekBar;
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(bar).getOnSeekBarChangeListener();
        // A drag is simulated by calling the bar's listener for start, a user change to 30000 ms
        // and stop; the video must land at that position.
        seeking.onStartTrackingTouch(bar);
        seeking.onProgressChanged(bar, 30000, true);
        seeking.onStopTrackingTouch(bar);
        assertEquals(30000, video().getCurrentPosition());

        VideoDatabase flags = new VideoDatabase(app);
        click(media.moreLayout);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The first menu item toggles the repeat flag in VideoDatabase, from "0" to "1" here.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals("1", flags.getRepeatFlags().get(0));
        assertTrue(menu.getMenu().getItem(0).isChecked());
        click(media.moreLayout);
        menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu opened again shows the item checked, so its state is rebuilt from the stored
        // flag.
        assertTrue(menu.getMenu().getItem(0).isChecked());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals("0", flags.getRepeatFlags().get(0));

        // The switch starts checked, matching the default play-forward flag of "1".
        assertTrue(media.videoSwitch.isChecked());
        click(media.videoSwitch);
        assertEquals("0", flags.getPlayForwardFlags().get(0));
        assertFalse(media.videoSwitch.isChecked());
        click(media.videoSwitch);
        assertEquals("1", flags.getPlayForwardFlags().get(0));

        click(media.fullscreenButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(R.drawable.fullscreen_exit, icon(media.fullscreenButton));
        click(media.fullscreenButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(R.drawable.fullscreen, icon(media.fullscreenButton));

        click(MediaFragment.backVideoButton);
        // Going back from the expanded player restores the mini-bar height and hides the expanded
        // layout.
        assertEquals(MainActivity.musicControlsHeight, MediaFragment.musicControlsLayout.getLayoutParams().height);
        assertTrue(media.controlsButtonsLayout.isShown());
        assertFalse(media.rootView.findViewById(R.id.linearlayout_V).isShown());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheDownloadsPlaylist() throws Exception {
        startWithFiles(false);
        RecyclerView downloads = page(DOWNLOADS);
        // Without the Music file, downloads hold clip.mp4 and song.mp3, so first and second are
        // the two ends of the list.
        String first = title(downloads, 0), second = title(downloads, 1);
        tap(downloads, first);
        expand();
        click(MediaFragment.lastVideoButton);
        // At the first item, previous only shows the message and keeps the current video.
        assertEquals("No Previous Video", lastSnackbar());
        click(MediaFragment.nextVideoButton);
        prepared();
        assertTrue(source().endsWith("/Download/" + second));
        assertEquals(second, MediaFragment.videoTitleText.getText().toString());
        click(MediaFragment.nextVideoButton);
        assertEquals("No Next Video", lastSnackbar());
        assertEquals(second, MediaFragment.videoTitleText.getText().toString());
        // Back from the expanded player collapses it, and the row of the current download stays
        // marked.
        activity.onBackPressed();
        idle(100);
        assertEquals(MainActivity.musicControlsHeight, MediaFragment.musicControlsLayout.getLayoutParams().height);
        assertEquals(R.drawable.blackandwhitesquer, shadowOf(row(downloads, second).findViewById(R.id.lin_download_click).getBackground()).getCreatedFromResId());
    }

    @Test
    public void videoEndPlaysTheNextAndStopsAtTheLast() throws Exception {
        startWithFiles(false);
        RecyclerView videos = page(VIDEOS);
        int count = videos.getAdapter().getItemCount();
        // Starting at the second to last row means one completion reaches the last row.
        tap(videos, title(videos, count - 2));
        completed();
        prepared();
        String last = title(videos, count - 1);
        assertTrue(source().endsWith("/" + last));
        assertEquals(last, MediaFragment.musicTitleText.getText().toString());
        assertEquals(R.drawable.blackandwhitesquer, shadowOf(row(videos, last).findViewById(R.id.lin_video_click).getBackground()).getCreatedFromResId());
        completed();
        // Finishing the last video stops playback, and the mini bar shows the play icon.
        assertEquals(R.drawable.music_notification_play, icon(MediaFragment.playButton));
    }

    @Test
    public void videoEndRepeatsOrPausesAsTheModesSay() throws Exception {
        startWithFiles(true);
        RecyclerView videos = page(VIDEOS);
        String first = title(videos, 0);
        tap(videos, first);
        expand();
        MediaFragment media = media();
        click(media.moreLayout);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // With repeat on, the end of the video plays the same file again.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        completed();
        assertTrue(video().isPlaying());
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/" + first));

        click(media.moreLayout);
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // With repeat turned off and play-forward switched off, the end of the video pauses and
        // stays on the same title.
        click(media.videoSwitch);
        completed();
        assertEquals(R.drawable.ic_baseline_play_arrow_24_white, icon(MediaFragment.videoPlayButton));
        assertEquals(first, MediaFragment.videoTitleText.getText().toString());
    }

    @Test
    public void closingTheAppEndsTheMediaTabsTimeLoop() throws Exception {
        startWithFiles(false);
        MediaFragment media = media();
        // Idling 1.5 s lets the progress loop run and repost itself before the activity is
        // destroyed.
        idle(1500);
        controller.pause().stop().destroy();
        // Destroy must remove the loop's pending runnable from the handler.
        assertFalse(media.handler.hasCallbacks(media.progressRunnable));
    }

    @Test
    public void leavingTheAppKeepsThePositionAndWhetherItPlayed() throws Exception {
        startWithFiles(true);
        RecyclerView videos = page(VIDEOS);
        tap(videos, "beach.mp4");
        video().seekTo(20000); // played up to 20 s
        // Pausing and stopping the activity stores the position and whether it was playing in
        // "MediaPos".
        controller.pause().stop();
        SharedPreferences saved = app.getSharedPreferences("MediaPos", 0);
        assertEquals(20000, saved.getInt("MediaPos", -1));
        assertTrue(saved.getBoolean("isActive", false));
        // released wipes the path and position, so both must come back from the saved preferences.
        released();
        controller.restart().resume();
        idle(100);
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/beach.mp4"));
        assertEquals(20000, video().getCurrentPosition());
        assertTrue(video().isPlaying());

        // Pausing through the mini bar makes the next stop save isActive as false, so the video
        // comes back at 12 s paused.
        click(MediaFragment.playButton);
        video().seekTo(12000);
        controller.pause().stop();
        assertFalse(saved.getBoolean("isActive", true));
        released();
        controller.restart().resume();
        idle(100);
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/beach.mp4"));
        assertEquals(12000, video().getCurrentPosition());
        assertFalse(video().isPlaying());
    }
}
