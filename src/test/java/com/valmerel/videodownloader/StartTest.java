/*
 * Robolectric tests of MainActivity's start-up and navigation, built on AppTestBase's helpers and
 * its shared activity, controller, server and app fields. They cover the first-start reset of
 * databases and flags, and the version check, where StandInServer answers a version code and the
 * app shows an update dialog or a message. They also cover tab switching, recreation, and the
 * order in which back presses close layers before the two-press exit. Version answers arrive on
 * another thread, so these tests wait with waitFor or settle. Several checks read static fields of
 * MainActivity and the media fragments, so tests reset the statics they depend on.
 */
package com.valmerel.videodownloader;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.browser.AudioDatabase;
import app.browser.BrowserFragment;
import app.browser.FavoriteDatabase;
import app.browser.HomeFragment;
import app.browser.MediaFragment;
import app.browser.MusicFragment;
import app.browser.SettingsFragment;
import app.browser.VideoDatabase;
import app.browser.VideoListFragment;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsBrowserTabAndBottomNavigation() {
        startApp();
        assertTrue(MainActivity.navigation.isShown());
        assertEquals(R.id.bottom_browser, MainActivity.navigation.getSelectedItemId());
        HomeFragment home = home();
        assertTrue(home.isVisible());
        BrowserFragment browser = browser();
        assertTrue(browser.urlInput.isShown());
        assertEquals(View.GONE, MainActivity.adsBarLayout.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstStartResetsDatabasesAndSecondStartKeepsThem() {
        // A favorite inserted before the first launch must be gone afterwards, which shows that
        // the first start clears the favorites table.
        addFavorite("http://old.example/");
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(0, new FavoriteDatabase(app).getFavoriteUrls().size());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // assertFlags after each start checks that the default rows appear once, so the second
        // start must not insert them again.
        assertFlags();
        // The read defaults to true, so the first start must actually store false under
        // "IncresingUpdate".
        assertFalse(app.getSharedPreferences("perupdate", 0).getBoolean("IncresingUpdate", true));
        // At xhdpi, 144 px is 72 dp of mini-player height.
        assertEquals(144, MainActivity.musicControlsHeight);
        assertEquals(View.GONE, MainActivity.adsBarLayout.getVisibility());

        // The static is set to 3 before the activity is destroyed and reset to 0 before the
        // restart, so reading 3 back proves the value was restored by the app, not left over in
        // the field.
        MainActivity.currentPosition = 3;
        addFavorite("http://kept.example/");
        controller.pause().stop().destroy();
        MainActivity.currentPosition = 0;
        startApp();
        assertEquals(3, MainActivity.currentPosition);
        // Only the favorite added after the first start remains, so the second start clears
        // nothing.
        assertEquals(1, new FavoriteDatabase(app).getFavoriteUrls().size());
        assertFlags();
    }

    @Test
    public void newerVersionShowsUpdateDialog() throws Exception {
        // A served code of "2" brings up the update dialog, while the later test that serves "1"
        // expects none.
        serve("2", null);
        startApp();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.textView2)).getText().toString()
                .startsWith("A new version of this app available on Google Play, "));
        // The dialog cannot be cancelled, so only its two buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog.findViewById(R.id.btn_close));
        assertFalse(dialog.isShowing());

        // A second start against the same server shows the dialog again, so closing it does not
        // suppress it on later starts.
        controller.pause().stop().destroy();
        startApp();
        // getLatestDialog still returns the closed dialog, so the wait is for any other dialog
        // instance.
        waitFor("second dialog", () -> ShadowDialog.getLatestDialog() != dialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getData().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameVersionMalformedAnswerOrNoServerShowNothing() throws Exception {
        serve("1", null);
        startApp();
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        controller.pause().stop().destroy();
        // A null code with a body makes serve write that body into getVersionBrowser.php, so the
        // app gets an answer it cannot parse as a version.
        serve(null, "garbage<html>");
        startApp();
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        controller.pause().stop().destroy();
        // With the server stopped, the request fails, and start-up must still show no dialog.
        server.stop();
        startApp();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsUpdateCheckShowsDialogForNewerCodeElseLatestMessage() throws Exception {
        serve("2", null);
        startApp();
        waitFor("update dialog at start", () -> ShadowDialog.getLatestDialog() != null);
        Dialog atStart = ShadowDialog.getLatestDialog();
        click(atStart.findViewById(R.id.btn_close));
        selectTab(R.id.bottom_setting);
        SettingsFragment settings = (SettingsFragment) tab("2");
        click(settings.updateLayout);
        // The condition skips both the ProgressDialog spinner and the dialog from start-up, so the
        // wait ends only when a new update dialog is the latest one.
        waitFor("update dialog", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog() != atStart);
        // Shown dialogs keep their order: the start-up dialog is first, so the spinner is at index
        // 1.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals("Checking For Updates...", shadowOf(spinner).getMessage().toString());
        // The spinner is dismissed once the answer arrives.
        assertFalse(spinner.isShowing());
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textView2);
        assertTrue(text.getText().toString().startsWith("A new version of this app available on Google Play"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getData().toString());

        // The same fragment is clicked again after each server change, so every later check starts
        // from a new request.
        serve("1", null);
        click(settings.updateLayout);
        waitFor("latest version message", () -> "You have the latest version".equals(lastSnackbar()));

        server.stop();
        click(settings.updateLayout);
        waitFor("failure message", () -> "SomeThing Went Wrong...".equals(lastSnackbar()));
        // After the failure message, the latest dialog is the spinner, and it is no longer
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        serve("1", null);
        // The activity is destroyed while the request is still open; settle then lets the late
        // answer arrive, and the test passes only if handling it does not throw.
        settings.updateLayout.performClick();
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void dialogButtonsAreReadableOnTheWhiteDialog() throws Exception {
        serve("2", null);
        startApp();
        waitFor("update dialog at start", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertReadable(update.findViewById(R.id.btn_close));
        assertReadable(update.findViewById(R.id.btn_ok));
        click(update.findViewById(R.id.btn_close));
        selectTab(R.id.bottom_setting);
        click(((SettingsFragment) tab("2")).sitesLayout);
        assertReadable(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void assertReadable(Button button) {
        // calculateContrast gives a ratio from 1 to 21, with black on white at 21; 4.5 is the
        // usual minimum for text of normal size.
        double contrast = ColorUtils.calculateContrast(button.getCurrentTextColor(), Color.WHITE);
        assertTrue(button.getText() + " contrast " + contrast, contrast >= 4.5);
    }

    @Test
    public void bottomNavigationShowsOneTabAtATime() {
        startApp();
        selectTab(R.id.bottom_mediaplayer);
        assertShown("1");
        // Opening the media tab stores the string "true", not a boolean, under "video".
        assertEquals("true", app.getSharedPreferences("video", 0).getString("video", null));
        selectTab(R.id.bottom_setting);
        assertShown("2");
        Fragment settings = tab("2");
        // Selecting the tab that is already shown must keep the same fragment instance, not add a
        // new one.
        selectTab(R.id.bottom_setting);
        assertShown("2");
        assertSame(settings, tab("2"));
        selectTab(R.id.bottom_browser);
        assertShown("0");
    }

    @Test
    public void recreatedActivityKeepsTheTabThatWasShown() {
        startApp();
        selectTab(R.id.bottom_setting);
        // recreate replaces the activity, so the field is reassigned before the helpers use it
        // again, and the short idle lets the restored fragments settle.
        activity = controller.recreate().get();
        idle(100);
        assertShown("2");
        selectTab(R.id.bottom_browser);
        assertShown("0");
    }

    @Test
    public void backClosesBrowserLayersInOrderThenAsksBeforeExit() {
        startApp();
        BrowserFragment browser = browser();
        browser.urlInput.setText("http://one.example/a.html");
        click(browser.searchButton);
        // Two history entries give the web view a page to go back to, so the fourth back goes back
        // once instead of prompting to exit.
        shadowOf(browser.webView).pushEntryToHistory("http://one.example/a.html");
        shadowOf(browser.webView).pushEntryToHistory("http://two.example/b.html");
        browser.showPanel(browser.loadingPanel);
        browser.showPanel(browser.downloadPanel);
        click(browser.menuToggleIcon);
        // Idling lets the menu finish opening before the first back.
        idle(400);

        // Each back closes one layer, in this order: more menu, download panel, loading panel, web
        // history, and only then the exit prompt.
        back();
        assertEquals(View.GONE, browser.moreMenuLayout.getVisibility());
        assertEquals(View.VISIBLE, browser.downloadPanel.getVisibility());
        back();
        assertEquals(View.GONE, browser.downloadPanel.getVisibility());
        assertEquals(View.VISIBLE, browser.loadingPanel.getVisibility());
        back();
        assertEquals(View.GONE, browser.loadingPanel.getVisibility());
        back();
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertNull(lastSnackbar());
        back();
        assertEquals("Click Again to Exit", lastSnackbar());
        // After 2.1 s the exit window has expired, so the next back only prompts again, and it
        // takes one more back to move the task to the back.
        idle(2100);
        back();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        back();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backOnSettingsTabAsksBeforeExit() {
        startApp();
        selectTab(R.id.bottom_setting);
        back();
        assertEquals("Click Again to Exit", lastSnackbar());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        back();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backOnMediaTabClosesPlayerThenFullVideoThenAsksBeforeExit() throws Exception {
        // These statics are shared across tests; clearing them makes the waits below see only the
        // loaders created in this test.
        MainActivity.searchText = "";
        MusicFragment.loader = null;
        VideoListFragment.videoLoader = null;
        File root = Environment.getExternalStorageDirectory();
        // Both files go in the storage root, so the music page shows the song and the video page
        // shows the clip.
        mediaFile(new File(root, "song.mp3"));
        mediaFile(new File(root, "clip.mp4"));
        startApp();
        selectTab(R.id.bottom_mediaplayer);
        waitFor("music list", () -> MusicFragment.loader != null && MusicFragment.loader.adapter != null);
        idle(200);
        click(media().pagerAdapter.musicPage.recyclerView.getChildAt(0).findViewById(R.id.lin_music_click));
        // Robolectric records a started service without running it, so MusicService is run here
        // before the player is checked.
        runStartedService(MusicService.class);
        idle(500);
        // Expanding the player hides the bottom navigation bar.
        click(MediaFragment.videoToggleButton);
        idle(500);
        assertEquals(View.VISIBLE, MediaFragment.musicPlayerLayout.getVisibility());
        assertEquals(View.GONE, MainActivity.navBarLayout.getVisibility());
        // While the expanded music player is open, back only collapses it and brings the
        // navigation bar back, with no exit prompt.
        back();
        assertEquals(View.GONE, MediaFragment.musicPlayerLayout.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.navBarLayout.getVisibility());
        assertNull(lastSnackbar());

        media().viewPager.setCurrentItem(1);
        RecyclerView videos = media().pagerAdapter.videoPage.getView().findViewById(R.id.recycler_view_video);
        waitFor("video list", () -> videos.getChildCount() > 0);
        click(videos.getChildAt(0).findViewById(R.id.lin_video_click));
        click(MediaFragment.videoToggleButton);
        idle(500);
        // The expanded video must fill the main frame's height.
        assertEquals(activity.mainFrameLayout.getHeight(), MediaFragment.videoLayout.getHeight());
        back();
        // Back collapses the video to the mini-bar height that MainActivity holds.
        assertEquals(MainActivity.musicControlsHeight, MediaFragment.musicControlsLayout.getHeight());
        assertTrue(media().controlsButtonsLayout.isShown());
        click(MediaFragment.videoToggleButton);
        click(media().fullscreenButton);
        idle(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Back in full screen returns to portrait and leaves the player expanded with its
        // controls; only the following backs prompt and then exit.
        back();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(media().isFullscreen);
        assertTrue(media().controlsButtonsLayout.isShown());
        assertNull(lastSnackbar());
        back();
        assertEquals("Click Again to Exit", lastSnackbar());
        back();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    /**
     * The 2048 zero bytes are never decoded. The 60 s duration registered with the shadow
     * retriever and shadow player is what makes the file count as playable media.
     */
    private static void mediaFile(File file) throws Exception {
        Files.write(file.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Every back is followed by 500 ms of looper time, so layout changes and snackbars appear
     * before the next check.
     */
    private void back() {
        activity.onBackPressed();
        idle(500);
    }

    private Fragment tab(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Every tab that already exists, other than the given one, must be hidden, and tabs not yet
     * added are skipped. The assert message is the tag being checked.
     */
    private void assertShown(String tag) {
        for (String t : new String[]{"0", "1", "2"}) {
            if (tab(t) != null) {
                assertEquals(t, !t.equals(tag), tab(t).isHidden());
            }
        }
        assertTrue(tab(tag).isVisible());
    }

    /** Restarts the stand-in server answering the given version code, or serving the given body. */
    private void serve(String code, String body) throws Exception {
        // The old server is stopped before a new one takes its place.
        server.stop();
        if (body != null) {
            Files.writeString(new File(served, "getVersionBrowser.php").toPath(), body);
        }
        // Port 0 lets the system pick a free port. Publishing it as http.proxyPort sends HTTP
        // requests that use the system proxy settings to this server.
        server = new StandInServer(0, served.toPath(), code, "9.0");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Gives the update request time to be answered and delivered. */
    private void settle() throws InterruptedException {
        // Thirty rounds of 50 ms looper idling plus 50 ms real sleep give a reply from another
        // thread about 1.5 s of wall time to arrive and the same looper time to be delivered.
        for (int i = 0; i < 30; i++) {
            idle(50);
            Thread.sleep(50);
        }
    }

    private void addFavorite(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", url);
        // Rows are written straight into the "favorite" table, with the url as the title, so this
        // works before the app has started.
        new FavoriteDatabase(app).getWritableDatabase().insert("favorite", null, values);
    }

    /** The default rows, once each. */
    private void assertFlags() {
        AudioDatabase audio = new AudioDatabase(app);
        VideoDatabase video = new VideoDatabase(app);
        // The lists print in their toString form, so each of these strings means a list with
        // exactly one default entry.
        assertEquals("[repetone] [0]", audio.getFlags() + " " + audio.getRandoms());
        assertEquals("[1] [0]", video.getPlayForwardFlags() + " " + video.getRepeatFlags());
    }
}
