/*
 * Tests the browser tab of MainActivity: the address bar, quick-site buttons, page progress and
 * history rows, the no-internet view, back, forward, reload and share, tabs, bookmarks, the more
 * menu and a link shared into the app. Each test starts the app through the base class, takes the
 * shown BrowserFragment and drives its public views. Results are checked through the URL the
 * shadow WebView last loaded, view visibility, snackbar texts, dialogs, started intents or rows in
 * the favorite and history databases. Page events are fed by calling the WebView's chrome client
 * directly, and network state is set on the shadow ConnectivityManager.
 */
package com.valmerel.videodownloader;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;

import app.browser.BrowserFragment;
import app.browser.FavoriteDatabase;
import app.browser.HistoryDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserTabTest extends AppTestBase {
    /**
     * Search URL expected for text that is not taken as an address; both %s are filled with the
     * raw typed text, spaces included, for example "cats" gives q=cats&oq=cats.
     */
    private static final String SEARCH = "https://www.google.com/search?q=%s&oq=%s&aqs=chrome..69i57j0l5.4043j0j8&sourceid=chrome&ie=UTF-8";

    private String loaded(BrowserFragment b) {
        return shadowOf(b.webView).getLastLoadedUrl();
    }

    /**
     * Submits through the Enter key on the field, where go submits through the search button; the
     * 400 ms idle lets the load and the menu closing settle.
     */
    private void enter(BrowserFragment b, String text) {
        b.urlInput.setText(text);
        b.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(400);
    }

    private void go(BrowserFragment b, String text) {
        b.urlInput.setText(text);
        click(b.searchButton);
        idle(400);
    }

    private void openMenu(BrowserFragment b) {
        click(b.menuToggleIcon);
        idle(400);
    }

    /**
     * null clears the active network, which the app shows as offline; any other value reports a
     * connected network of that ConnectivityManager type.
     */
    private void setNetwork(Integer type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The swipe gesture is the library's: its refresh listener is called as the spinner settles. */
    private void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // mListener is the layout's private field holding the refresh listener the fragment set;
        // calling it directly skips the touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle(100);
    }

    /**
     * All fragments in the home fragment's child manager, which the tests count as the open
     * browser tabs, hidden ones included.
     */
    private List<Fragment> tabs() {
        return home().getChildFragmentManager().getFragments();
    }

    /**
     * The dialog Robolectric saw shown last; both the tab list and the delete-bookmark
     * confirmation are read this way.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Counts the rows a query returns from the favorite database, opened afresh from the app
     * context, and closes the cursor once counted.
     */
    private int rows(String sql, String... args) {
        Cursor c = new FavoriteDatabase(app).getReadableDatabase().rawQuery(sql, args);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void addressBarLoadsUrlsAndSearches() {
        startApp();
        BrowserFragment b = browser();
        openMenu(b);
        enter(b, "HTTPS://Video.Example.COM/Clip");
        assertEquals("https://video.example.com/clip", loaded(b));
        assertEquals("https://video.example.com/clip", b.urlInput.getText().toString());
        assertEquals(View.GONE, b.moreMenuLayout.getVisibility());
        assertTrue(b.webView.isShown());

        go(b, "cats");
        assertEquals(String.format(SEARCH, "cats", "cats"), loaded(b));
        enter(b, "Clips.Example.org");
        assertEquals("https://clips.example.org", loaded(b));
        go(b, "see http://Media.TV");
        assertEquals("see http://media.tv", loaded(b));
        enter(b, "funny cat videos");
        assertEquals(String.format(SEARCH, "funny cat videos", "funny cat videos"), loaded(b));
        assertEquals(loaded(b), b.urlInput.getText().toString());
    }

    @Test
    public void emptyAddressBarLoadsNothing() {
        startApp();
        BrowserFragment b = browser();
        // Neither Enter nor the search button loads anything for empty text, so the WebView has no
        // last URL.
        enter(b, "");
        go(b, "");
        assertNull(loaded(b));
        assertEquals("", b.urlInput.getText().toString());
    }

    @Test
    public void quickSitesLoadTheirSites() {
        startApp();
        // Listed in the same order as the buttons array below, so index i pairs button i with URL
        // i.
        String[] urls = {"https://www.facebook.com", "https://m.instagram.com", "https://m.twitter.com",
                "https://www.vimeo.com/watch", "https://www.amazon.com", "https://m.imdb.com/",
                "https://www.dailymotion.com", "https://www.metacafe.com/"};
        // Each pass reads the shown tab afresh and opens a new tab at its end, so every button is
        // clicked on a tab still showing its home page.
        for (int i = 0; i < urls.length; i++) {
            BrowserFragment b = browser();
            View[] buttons = {b.facebookButton, b.instagramButton, b.twitterButton, b.vimeoButton,
                    b.amazonButton, b.imdbButton, b.dailymotionButton, b.metacafeButton};
            assertTrue(buttons[i].isShown());
            click(buttons[i]);
            assertEquals(urls[i], loaded(b));
            assertEquals(urls[i], b.urlInput.getText().toString());
            assertTrue(b.webView.isShown());
            assertEquals(View.GONE, b.placeholderBox.getVisibility());
            openMenu(b);
            click(b.newTabButton);
        }
    }

    @Test
    public void pageEventsShowProgressAndWriteHistory() {
        startApp();
        BrowserFragment b = browser();
        WebChromeClient chrome = shadowOf(b.webView).getWebChromeClient();
        String[] pages = {"https://news.example.com/a", "https://blog.example.org/b"};
        for (String page : pages) {
            enter(b, page);
            // Progress below 100 shows the bar at that value and 100 hides it; the title event
            // then writes the page to history.
            chrome.onProgressChanged(b.webView, 40);
            assertEquals(View.VISIBLE, b.pageProgressBar.getVisibility());
            assertEquals(40, b.pageProgressBar.getProgress());
            chrome.onProgressChanged(b.webView, 100);
            assertEquals(View.GONE, b.pageProgressBar.getVisibility());
            chrome.onReceivedTitle(b.webView, "Title of " + page);
        }
        // Ordering by id returns rows in visit order; each date must be two-digit hours, minutes
        // and seconds, a month word, a comma and a two-digit day.
        Cursor c = new HistoryDatabase(app).getReadableDatabase()
                .rawQuery("select url, title, date from history order by id", null);
        assertEquals(2, c.getCount());
        for (String page : pages) {
            c.moveToNext();
            assertEquals(page, c.getString(0));
            assertEquals("Title of " + page, c.getString(1));
            assertTrue(c.getString(2).matches("\\d\\d:\\d\\d:\\d\\d \\w+, \\d\\d"));
        }
        c.close();
    }

    @Test
    public void unavailablePageShowsNoInternetViewAndRetry() {
        startApp();
        BrowserFragment b = browser();
        WebChromeClient chrome = shadowOf(b.webView).getWebChromeClient();
        // With a network up, the "Webpage not available" title switches to the no-internet view
        // with Retry, which loads whatever the address bar holds now, not the failed page.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        enter(b, "https://down.example.com");
        chrome.onReceivedTitle(b.webView, "Webpage not available");
        assertTrue(b.noInternetLayout.isShown());
        assertFalse(b.webView.isShown());
        assertEquals("Retry", b.retryText.getText().toString());
        b.urlInput.setText("https://up.example.com");
        click(b.retryText);
        assertEquals("https://up.example.com", loaded(b));

        // With no network the same title turns the button into Connect Now, which starts the
        // system settings screen.
        setNetwork(null);
        chrome.onReceivedTitle(b.webView, "Webpage not available");
        assertEquals("Connect Now", b.retryText.getText().toString());
        click(b.retryText);
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void connectionTextFollowsTheNetwork() {
        // Set before startApp so the first text comes from Wi-Fi; later changes are checked only
        // after a pause and resume.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        startApp();
        BrowserFragment b = browser();
        assertEquals("Connected To WI-FI Network", b.retryText.getText().toString());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        controller.pause().resume();
        assertEquals("Connected To Mobile Data", b.retryText.getText().toString());
        assertEquals("Internet Access", b.internetStatusText.getText().toString());
        setNetwork(null);
        controller.pause().resume();
        assertEquals("No Internet Access", b.internetStatusText.getText().toString());
        assertEquals("Connect Now", b.retryText.getText().toString());
    }

    @Test
    public void navigationMovesThroughHistoryReloadsAndShares() throws Exception {
        startApp();
        BrowserFragment b = browser();
        String[] pages = {"https://one.example.com", "https://two.example.com", "https://three.example.com"};
        for (String page : pages) {
            enter(b, page);
            // pushEntryToHistory fills the shadow WebView's back and forward list that the
            // previous and next buttons walk.
            shadowOf(b.webView).pushEntryToHistory(page);
        }
        openMenu(b);
        // Two steps back from the third page land on the first, one step forward on the second,
        // and both the field and getUrl follow.
        click(b.previousButton);
        click(b.previousButton);
        assertEquals(pages[0], b.urlInput.getText().toString());
        assertEquals(pages[0], b.webView.getUrl());
        click(b.nextButton);
        assertEquals(pages[1], b.urlInput.getText().toString());
        assertEquals(pages[1], b.webView.getUrl());

        click(b.reloadButton);
        assertEquals(1, shadowOf(b.webView).getReloadInvocations());
        // Pull-to-refresh is expected to load the current URL again.
        pullDown(b.swipeRefresh);
        assertEquals(pages[1], loaded(b));
        // Share opens a chooser wrapping a send intent whose text is the current URL.
        click(b.shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(pages[1], send.getStringExtra(Intent.EXTRA_TEXT));

        // With the address bar cleared, the reload button does not reload, so the count stays at
        // one.
        click(b.clearUrlButton);
        assertEquals("", b.urlInput.getText().toString());
        openMenu(b);
        click(b.reloadButton);
        assertEquals(1, shadowOf(b.webView).getReloadInvocations());
    }

    @Test
    public void navigationEndsAndEmptyShareSaySo() {
        startApp();
        BrowserFragment b = browser();
        // On a fresh tab with no history and no URL, each control only shows a snackbar, and share
        // starts no activity.
        openMenu(b);
        click(b.previousButton);
        assertEquals("No Previes Sites", lastSnackbar());
        click(b.nextButton);
        assertEquals("No Next Sites", lastSnackbar());
        click(b.shareButton);
        assertEquals("Cannot share empty url.", lastSnackbar());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        startApp();
        BrowserFragment first = browser();
        enter(first, "https://first.example.com");
        openMenu(first);
        // A new tab hides the one before it and becomes browser(); two clicks leave three tabs
        // open.
        click(first.newTabButton);
        BrowserFragment second = browser();
        assertNotSame(first, second);
        assertTrue(first.isHidden());
        openMenu(second);
        click(second.newTabButton);
        BrowserFragment third = browser();
        assertEquals(3, tabs().size());

        openMenu(third);
        assertEquals("3", third.tabCount.getText().toString());
        // The tab list shows each tab's URL, or Home Page for a tab that loaded nothing; picking
        // an item shows that tab and hides the current one.
        click(third.tabsButton);
        ListView list = dialog().getListView();
        assertEquals("https://first.example.com", list.getAdapter().getItem(0));
        assertEquals("Home Page", list.getAdapter().getItem(1));
        assertEquals("Home Page", list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(0);
        idle(400);
        assertSame(first, browser());
        assertFalse(first.isHidden());
        assertTrue(third.isHidden());

        openMenu(first);
        // Closing the shown first tab leaves two tabs and shows the second.
        click(first.closeTabButton);
        assertEquals(2, tabs().size());
        assertSame(second, browser());
        assertFalse(second.isHidden());

        openMenu(second);
        // Close all leaves one new tab; closing that last tab replaces it with another new one
        // showing the home placeholder, so one tab stays open.
        click(second.closeAllButton);
        assertEquals(1, tabs().size());
        BrowserFragment fresh = browser();
        assertFalse(tabs().contains(second) || tabs().contains(third));
        openMenu(fresh);
        click(fresh.closeTabButton);
        assertEquals(1, tabs().size());
        assertNotSame(fresh, browser());
        assertTrue(browser().placeholderBox.isShown());
    }

    @Test
    public void bookmarkThisPageAddsAndDeletes() {
        startApp();
        BrowserFragment b = browser();
        String[] pages = {"https://a.example.com/v", "https://b.example.com/w"};
        for (String page : pages) {
            enter(b, page);
            openMenu(b);
            // Each bookmark writes a row with the URL as both url and title and a non-empty date,
            // and the icon tag turns to bookmarked.
            click(b.bookmarkButton);
            assertEquals("Bookmark added", lastSnackbar());
            assertEquals(R.drawable.bookmarked, b.bookmarkIcon.getTag());
            assertEquals(1, rows("select * from favorite where url = ? and title = ? and date <> ''", page, page));
        }
        enter(b, pages[0]);
        openMenu(b);
        // A page already bookmarked asks through a dialog; its positive button deletes just that
        // row, keeps the other and resets the icon.
        click(b.bookmarkButton);
        AlertDialog dialog = dialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0, rows("select * from favorite where url = ?", pages[0]));
        assertEquals(1, rows("select * from favorite"));
        assertEquals(R.drawable.bookmark_this, b.bookmarkIcon.getTag());
    }

    @Test
    public void bookmarkFailsWithoutUrlOrTitle() {
        startApp();
        BrowserFragment b = browser();
        openMenu(b);
        // With no loaded page, and again with text typed but never loaded, adding fails and writes
        // nothing; the 3000 ms idle lets the first snackbar go away so the second one is new.
        click(b.bookmarkButton);
        assertEquals("Failed to add bookmark", lastSnackbar());
        idle(3000);
        assertNull(lastSnackbar());
        b.urlInput.setText("typed.example.com");
        click(b.bookmarkButton);
        assertEquals("Failed to add bookmark", lastSnackbar());
        assertEquals(0, rows("select * from favorite"));
    }

    @Test
    public void moreMenuOpensClosesAndOpensScreens() {
        startApp();
        FavoriteDatabase favorites = new FavoriteDatabase(app);
        // Rows are inserted straight into the favorite table with no date, yet the menu must still
        // mark a.example.com as bookmarked.
        for (String url : new String[]{"https://a.example.com", "https://b.example.com"}) {
            ContentValues row = new ContentValues();
            row.put("url", url);
            row.put("title", url);
            favorites.getWritableDatabase().insert("favorite", null, row);
        }
        BrowserFragment b = browser();
        enter(b, "https://a.example.com");
        openMenu(b);
        assertTrue(b.moreMenuLayout.isShown());
        assertEquals("1", b.tabCount.getText().toString());
        assertEquals(R.drawable.bookmarked, b.bookmarkIcon.getTag());
        // A second click on the toggle closes the menu; opening Bookmarks also closes it.
        openMenu(b);
        assertEquals(View.GONE, b.moreMenuLayout.getVisibility());

        openMenu(b);
        click(b.bookmarksButton);
        assertEquals(Bookmarks.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        idle(400);
        assertEquals(View.GONE, b.moreMenuLayout.getVisibility());
        openMenu(b);
        click(b.historyButton);
        assertEquals(History.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedLinkLoadsInTheBrowserTab() {
        // Launched with a plain-text send intent instead of the launcher one, so storage is
        // granted here as startApp would do.
        grantStorage();
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://shared.example.com/clip"));
        BrowserFragment b = browser();
        assertEquals("https://shared.example.com/clip", loaded(b));
        assertEquals("https://shared.example.com/clip", b.urlInput.getText().toString());
        assertTrue(b.webView.isShown());
    }
}
