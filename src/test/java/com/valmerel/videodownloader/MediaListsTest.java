/*
 * Robolectric tests of the media tab's three pages. Each test first creates files in shadow
 * external storage with media, sized by setLength and given a duration through
 * ShadowMediaMetadataRetriever. It then starts the app, selects a page with openPage, and waits in
 * loaded until the refresh indicators of all three pages have stopped. rows reads the texts of the
 * RecyclerView's shown children and sorts them, so assertions compare sorted rows such as
 * "Alpha.mp4|2:05|5.5 MB|MP4". delete and search work the popup menu and the search view. Tests
 * also read the VideoDatabase, AudioDatabase and DownloadDatabase tables the pages keep.
 */
package com.valmerel.videodownloader;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.browser.AudioDatabase;
import app.browser.DownloadDatabase;
import app.browser.DownloadFragment;
import app.browser.MediaFragment;
import app.browser.VideoDatabase;
import app.browser.VideoListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the media tab's Music, Videos and Downloads pages, their search and delete. */
public class MediaListsTest extends AppTestBase {
    /**
     * Tab positions of the pages in the media fragment's tab layout, used by openPage, list and
     * the tab selections.
     */
    private static final int MUSIC = 0, VIDEOS = 1, DOWNLOADS = 2;
    private File root, downloads;

    @Before
    public void folders() {
        // Read before each test, once that test's shadow environment is in place.
        root = Environment.getExternalStorageDirectory();
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @Test
    public void videosPageListsTheMp4FilesOfStorageAndItsSubFolders() throws Exception {
        // Alpha's 5767168 bytes are 5.5 × 1048576, so sizes are in binary megabytes, and 125500 ms
        // shows as 2:05 with the half second dropped.
        media(root, "Alpha.mp4", 5767168, 125500);
        media(new File(root, "Movies/sub"), "beta.mp4", 1048576, 65000);
        media(root, "notes.txt", 10, 0);
        // An empty file with no registered duration is listed as 0:00 and 0 MB. notes.txt is not
        // listed at all, and beta is found two folders down.
        assertTrue(new File(root, "clip.mp4").createNewFile()); // no duration in its metadata
        startApp();
        MediaFragment m = openPage(VIDEOS);

        assertEquals(Arrays.asList("Alpha.mp4|2:05|5.5 MB|MP4", "beta.mp4|1:05|1 MB|MP4", "clip.mp4|0:00|0 MB|MP4"),
                rows(list(m, VIDEOS)));
        assertEquals(View.VISIBLE, m.pagerAdapter.videoPage.contentLayout.getVisibility());
        assertEquals(View.GONE, m.pagerAdapter.videoPage.emptyLayout.getVisibility());
        // The database keeps the size as the bare number "5.5" without its unit, beside the path,
        // type and duration text.
        Cursor row = new VideoDatabase(app).getReadableDatabase().rawQuery(
                "select path,size,type,duration from db_Video where name = ?", new String[]{"Alpha.mp4"});
        assertTrue(row.moveToFirst());
        assertEquals(Arrays.asList(new File(root, "Alpha.mp4").getAbsolutePath(), "5.5", "MP4", "2:05"),
                Arrays.asList(row.getString(0), row.getString(1), row.getString(2), row.getString(3)));
    }

    @Test
    public void aVideoTheRetrieverCannotOpenIsListedAsZeroLongAndTheScanGoesOn() throws Exception {
        File broken = media(root, "broken.mp4", 1048576, 0);
        // The retriever throws for this path alone; the file is still listed with 0:00 and the
        // scan goes on to the other files.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getAbsolutePath()),
                new RuntimeException("setDataSource failed"));
        media(root, "Alpha.mp4", 1048576, 125500);
        media(root, "beta.mp4", 1048576, 65000);
        startApp();

        assertEquals(Arrays.asList("Alpha.mp4|2:05|1 MB|MP4", "beta.mp4|1:05|1 MB|MP4", "broken.mp4|0:00|1 MB|MP4"),
                rows(list(openPage(VIDEOS), VIDEOS)));
    }

    @Test
    public void videosRescanOnlyWhenTheFileCountDiffersOnRetryAndSwipe() throws Exception {
        media(root, "Alpha.mp4", 1048576, 125500);
        media(root, "beta.mp4", 1048576, 65000);
        startApp();
        MediaFragment m = openPage(VIDEOS);

        // Rewriting Alpha with 185000 ms keeps the count at two, so retry lists the stored 2:05
        // again.
        media(root, "Alpha.mp4", 1048576, 185000);
        click(m.pagerAdapter.videoPage.retryText);
        loaded(m);
        assertEquals(Arrays.asList("Alpha.mp4|2:05|1 MB|MP4", "beta.mp4|1:05|1 MB|MP4"), rows(list(m, VIDEOS)));

        // A third file changes the count, so the swipe rescans and Alpha now shows 3:05.
        media(root, "Gamma.mp4", 1048576, 5000);
        swipe(m.pagerAdapter.videoPage.swipeRefresh);
        assertEquals(Arrays.asList("Alpha.mp4|3:05|1 MB|MP4", "Gamma.mp4|0:05|1 MB|MP4", "beta.mp4|1:05|1 MB|MP4"),
                rows(list(m, VIDEOS)));
    }

    @Test
    public void aSecondScanIntoTheListsOfTheFirstGivesEachRowItsOwnFile() throws Exception {
        media(root, "Alpha.mp4", 1048576, 125500);
        media(root, "beta.mp4", 2 * 1048576, 65000);
        startApp();
        MediaFragment m = openPage(VIDEOS);
        media(root, "Gamma.mp4", 3 * 1048576, 5000);

        // Calling the page's loader while its lists still hold the first scan checks that the
        // second scan pairs each name with its own size: 1, 3 and 2 MB for Alpha, Gamma and beta.
        VideoListFragment.videoLoader.loadVideos(); // the page's own controller, its lists still filled
        loaded(m);
        assertEquals(Arrays.asList("Alpha.mp4|2:05|1 MB|MP4", "Gamma.mp4|0:05|3 MB|MP4", "beta.mp4|1:05|2 MB|MP4"),
                rows(list(m, VIDEOS)));
    }

    @Test
    public void withoutStoragePermissionThePagesShowEmptyAndVideosAsks() throws Exception {
        media(root, "Alpha.mp4", 1048576, 125500);
        // Launched without the storage grant that grantStorage gives later.
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The request made at launch is kept so that the one made by opening the videos page can
        // be told apart from it.
        ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
        MediaFragment m = openPage(VIDEOS);
        idle(600);

        assertEquals(View.VISIBLE, m.pagerAdapter.videoPage.emptyLayout.getVisibility());
        assertEquals(View.GONE, m.pagerAdapter.videoPage.contentLayout.getVisibility());
        assertEquals(View.VISIBLE, m.pagerAdapter.musicPage.emptyLayout.getVisibility());
        assertEquals(View.VISIBLE, m.pagerAdapter.downloadPage.emptyLayout.getVisibility());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(atStart, asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        // After the grant, retry scans and finds the file.
        grantStorage();
        click(m.pagerAdapter.videoPage.retryText);
        loaded(m);
        assertEquals(Arrays.asList("Alpha.mp4|2:05|1 MB|MP4"), rows(list(m, VIDEOS)));
    }

    @Test
    public void musicPageListsTheAudioFiles() throws Exception {
        // One file sits in the Music subfolder and one at the root. Both .mp3 and .m4a are listed
        // with their extension in capitals, and 200000 ms shows as 3:20.
        media(new File(root, "Music"), "Song One.mp3", 3 * 1048576, 200000);
        media(root, "tune.m4a", 2 * 1048576, 9000);
        startApp();
        MediaFragment m = openPage(MUSIC);

        assertEquals(Arrays.asList("Song One.mp3|3:20|3 MB|MP3", "tune.m4a|0:09|2 MB|M4A"), rows(list(m, MUSIC)));
        assertEquals(View.GONE, m.pagerAdapter.musicPage.emptyLayout.getVisibility());
        assertEquals(2, new AudioDatabase(app).getNames().size());
    }

    @Test
    public void downloadsPageListsTheFinishedDownloads() throws Exception {
        media(downloads, "clip.mp4", 2 * 1048576, 30000);
        media(downloads, "track.mp3", 1048576, 61000);
        // The .vd file lies in Downloads too, but it is left out of the page and of
        // DownloadDatabase.
        media(downloads, "running.vd", 1048576, 0);
        startApp();
        MediaFragment m = openPage(DOWNLOADS);

        assertEquals(Arrays.asList("clip.mp4|0:30|2 MB|MP4", "track.mp3|1:01|1 MB|MP3"), rows(list(m, DOWNLOADS)));
        assertEquals(View.GONE, m.pagerAdapter.downloadPage.emptyLayout.getVisibility());
        assertEquals(2, new DownloadDatabase(app).getNames().size());
    }

    @Test
    public void aListedFileThatNoLongerExistsIsDroppedWhileTheListBinds() throws Exception {
        // Same counts after each swap, so no page rescans: the stored rows are listed again.
        File alpha = media(root, "Alpha.mp4", 1048576, 1000);
        media(root, "beta.mp4", 1048576, 2000);
        File tune = media(root, "tune.mp3", 1048576, 3000);
        media(root, "song.mp3", 1048576, 4000);
        File clip = media(downloads, "clip.mp4", 1048576, 5000);
        media(downloads, "track.mp3", 1048576, 6000);
        startApp();
        MediaFragment m = openPage(VIDEOS);
        // Each removed file gets a new sibling, so every folder keeps its count while its listed
        // file is gone.
        for (File gone : Arrays.asList(alpha, tune, clip)) {
            assertTrue(gone.delete());
            media(gone.getParentFile(), "new-" + gone.getName(), 1048576, 7000);
        }

        // Each page is retried in turn; the downloads page's retry is retryView, while the other
        // two use retryText.
        click(m.pagerAdapter.videoPage.retryText);
        m.tabLayout.getTabAt(MUSIC).select();
        click(m.pagerAdapter.musicPage.retryText);
        m.tabLayout.getTabAt(DOWNLOADS).select();
        click(m.pagerAdapter.downloadPage.retryView);
        loaded(m);

        // Rows for missing files are dropped from the list and from the page's database, and the
        // new files stay unlisted since nothing was rescanned.
        assertEquals(Arrays.asList("beta.mp4|0:02|1 MB|MP4"), rows(list(m, VIDEOS)));
        assertEquals(Arrays.asList("beta.mp4"), new VideoDatabase(app).getVideoNames());
        assertEquals(Arrays.asList("song.mp3|0:04|1 MB|MP3"), rows(list(m, MUSIC)));
        assertEquals(Arrays.asList("song.mp3"), new AudioDatabase(app).getNames());
        assertEquals(Arrays.asList("track.mp3|0:06|1 MB|MP3"), rows(list(m, DOWNLOADS)));
        assertEquals(Arrays.asList("track.mp3"), new DownloadDatabase(app).getNames());
    }

    @Test
    public void searchFiltersTheVisiblePageByNameOnEachPage() throws Exception {
        media(root, "Alpha.mp4", 1048576, 1000);
        media(root, "beta.mp4", 1048576, 2000);
        media(root, "Song One.mp3", 1048576, 3000);
        media(root, "tune.m4a", 1048576, 4000);
        media(downloads, "clip.mp4", 1048576, 5000);
        media(downloads, "track.mp3", 1048576, 6000);
        startApp();
        MediaFragment m = openPage(MUSIC);

        // Matching ignores case; a query matching nothing hides the list behind the empty layout,
        // and an empty query brings every row back.
        search(m, "SONG");
        assertEquals(Arrays.asList("Song One.mp3|0:03|1 MB|MP3"), rows(list(m, MUSIC)));
        assertEquals(View.VISIBLE, m.pagerAdapter.musicPage.musicLayout.getVisibility());
        assertEquals(View.GONE, m.pagerAdapter.musicPage.emptyLayout.getVisibility());
        search(m, "zzz");
        assertEquals(View.VISIBLE, m.pagerAdapter.musicPage.emptyLayout.getVisibility());
        assertEquals(View.GONE, m.pagerAdapter.musicPage.musicLayout.getVisibility());
        search(m, "");
        assertEquals(2, rows(list(m, MUSIC)).size());

        m.tabLayout.getTabAt(VIDEOS).select();
        search(m, "alP");
        assertEquals(Arrays.asList("Alpha.mp4|0:01|1 MB|MP4"), rows(list(m, VIDEOS)));
        search(m, "zzz");
        assertEquals(View.VISIBLE, m.pagerAdapter.videoPage.emptyLayout.getVisibility());
        search(m, "");
        assertEquals(2, rows(list(m, VIDEOS)).size());
        assertEquals(View.GONE, m.pagerAdapter.videoPage.emptyLayout.getVisibility());

        m.tabLayout.getTabAt(DOWNLOADS).select();
        search(m, "TRACK");
        assertEquals(Arrays.asList("track.mp3|0:06|1 MB|MP3"), rows(list(m, DOWNLOADS)));
        // On the downloads page the list sits in windowLayout.
        assertEquals(View.VISIBLE, m.pagerAdapter.downloadPage.windowLayout.getVisibility());
    }

    @Test
    public void deleteRemovesTheFileItsStoredRowsAndTheRowThenShowsTheEmptyView() throws Exception {
        File alpha = media(root, "Alpha.mp4", 1048576, 1000);
        File beta = media(root, "beta.mp4", 1048576, 2000);
        File song = media(root, "song.mp3", 1048576, 3000);
        File clip = media(downloads, "clip.mp4", 1048576, 5000);
        media(downloads, "track.mp3", 1048576, 6000);
        startApp();
        MediaFragment m = openPage(VIDEOS);

        // The videos and downloads pages confirm with "Deleted Succefully." and the music page
        // with "Deleted Successfully"; each also removes the file and its stored row.
        delete(list(m, VIDEOS), "Alpha.mp4");
        assertEquals("Deleted Succefully.", lastSnackbar());
        assertFalse(alpha.exists());
        assertEquals(Arrays.asList("beta.mp4"), new VideoDatabase(app).getVideoNames());
        assertEquals(Arrays.asList("beta.mp4|0:02|1 MB|MP4"), rows(list(m, VIDEOS)));
        delete(list(m, VIDEOS), "beta.mp4");
        assertFalse(beta.exists());
        // Only the page whose last row went shows its empty layout; the music page is unaffected.
        assertEquals(View.VISIBLE, m.pagerAdapter.videoPage.emptyLayout.getVisibility());
        assertEquals(View.GONE, m.pagerAdapter.musicPage.emptyLayout.getVisibility());

        m.tabLayout.getTabAt(MUSIC).select();
        delete(list(m, MUSIC), "song.mp3");
        assertEquals("Deleted Successfully", lastSnackbar());
        assertFalse(song.exists());
        assertTrue(new AudioDatabase(app).getNames().isEmpty());
        assertEquals(View.VISIBLE, m.pagerAdapter.musicPage.emptyLayout.getVisibility());

        m.tabLayout.getTabAt(DOWNLOADS).select();
        delete(list(m, DOWNLOADS), "clip.mp4");
        assertEquals("Deleted Succefully.", lastSnackbar());
        assertFalse(clip.exists());
        assertEquals(Arrays.asList("track.mp3"), new DownloadDatabase(app).getNames());
        assertEquals(Arrays.asList("track.mp3|0:06|1 MB|MP3"), rows(list(m, DOWNLOADS)));
    }

    @Test
    public void deletingAFileAlreadyGoneSaysNotExist() throws Exception {
        File alpha = media(root, "Alpha.mp4", 1048576, 1000);
        File song = media(root, "song.mp3", 1048576, 3000);
        File clip = media(downloads, "clip.mp4", 1048576, 5000);
        startApp();
        MediaFragment m = openPage(VIDEOS);
        // The files are removed after listing, so each page still shows a row for them, and
        // deleting that row reports "Not Exist".
        assertTrue(alpha.delete() && song.delete() && clip.delete());

        delete(list(m, VIDEOS), "Alpha.mp4");
        assertEquals("Not Exist", lastSnackbar());
        m.tabLayout.getTabAt(MUSIC).select();
        delete(list(m, MUSIC), "song.mp3");
        assertEquals("Not Exist", lastSnackbar());
        m.tabLayout.getTabAt(DOWNLOADS).select();
        delete(list(m, DOWNLOADS), "clip.mp4");
        assertEquals("Not Exist", lastSnackbar());
    }

    @Test
    public void theVideosAndDownloadsPagesAreRecreatedAsTheSystemDoesAndList() throws Exception {
        media(root, "Alpha.mp4", 1048576, 1000);
        media(downloads, "clip.mp4", 1048576, 5000);
        startApp();
        FragmentManager fm = activity.getSupportFragmentManager();
        // FragmentFactory builds each page through its no-argument constructor, as the system does
        // when restoring, with no setup from MediaFragment; the added fragments must still load
        // and list on their own.
        VideoListFragment videos = (VideoListFragment) fm.getFragmentFactory().instantiate(app.getClassLoader(), VideoListFragment.class.getName());
        DownloadFragment done = (DownloadFragment) fm.getFragmentFactory().instantiate(app.getClassLoader(), DownloadFragment.class.getName());
        fm.beginTransaction().add(R.id.framelayout, videos).add(R.id.framelayout, done).commitNow();
        // These fragments' own refresh flags are polled, since loaded() looks at MediaFragment's
        // pages.
        waitFor("the pages to load", () -> !videos.swipeRefresh.isRefreshing() && !done.refreshLayout.isRefreshing());
        idle(300);

        assertEquals(Arrays.asList("Alpha.mp4|0:01|1 MB|MP4"), rows(videos.videoList));
        assertEquals(Arrays.asList("clip.mp4|0:05|1 MB|MP4"), rows(done.recyclerView));
    }

    /** A file of the given size whose metadata gives the given duration. */
    private File media(File dir, String name, long bytes, long durationMs) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // setLength gives the file its size without writing any bytes.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        // The duration is registered under the absolute path, which is the key the retriever is
        // given when the app opens the same file.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    private MediaFragment openPage(int page) {
        selectTab(R.id.bottom_mediaplayer);
        MediaFragment m = media();
        m.tabLayout.getTabAt(page).select();
        loaded(m);
        return m;
    }

    private void loaded(MediaFragment m) {
        // downloadPage.refreshLayout is null until that page's view is built, so it is checked
        // before its refreshing state; the idle lets the adapters bind rows after loading stops.
        waitFor("the pages to load", () -> m.pagerAdapter.downloadPage.refreshLayout != null
                && !m.pagerAdapter.musicPage.swipeRefresh.isRefreshing()
                && !m.pagerAdapter.videoPage.swipeRefresh.isRefreshing()
                && !m.pagerAdapter.downloadPage.refreshLayout.isRefreshing());
        idle(300);
    }

    /** The pull-down gesture ends in the layout's refresh listener (Robolectric does not run its drawn spinner). */
    private void swipe(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        loaded(media());
    }

    private void search(MediaFragment m, String query) {
        m.searchView.setIconified(false);
        // With submit false, filtering comes from the text change alone; the idle lets it reach
        // the list.
        m.searchView.setQuery(query, false);
        idle(300);
    }

    private static RecyclerView list(MediaFragment m, int page) {
        return page == MUSIC ? m.pagerAdapter.musicPage.recyclerView
                : page == VIDEOS ? m.pagerAdapter.videoPage.videoList : m.pagerAdapter.downloadPage.recyclerView;
    }

    /** The row's more button, then Delete in its menu. */
    private void delete(RecyclerView list, String title) {
        // Only the children currently laid out are searched, so the row must be on screen; video
        // rows have image_morevideo and the other pages image_more.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_title)).getText().toString().equals(title)) {
                View more = row.findViewById(R.id.image_morevideo);
                click(more != null ? more : row.findViewById(R.id.image_more));
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                // The listener is called with the delete_music item on every page, and all three
                // menus answer to that id.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_music));
                idle(300);
                return;
            }
        }
        // When no shown row has the title, an AssertionError names it.
        throw new AssertionError("no row " + title);
    }

    /** The texts of the shown rows, each as "title|...", sorted. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // A hidden list, as when the empty layout replaces it, yields no rows.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        // Natural String order puts capitals first: "Alpha", "Gamma", then "beta".
        Collections.sort(rows);
        return rows;
    }

    private static String texts(View view) {
        // Depth first, a TextView gives its text and a group joins its children's non-empty texts
        // with "|". Blank fields and image views add nothing, and nested groups are flattened into
        // the same string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join("|", texts);
    }
}
