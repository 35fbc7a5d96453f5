/*
 * Tests the Bookmarks and History screens by driving MainActivity's browser tab. Pages are visited
 * and bookmarked through the base class helpers, and each screen is opened from the more menu by
 * taking the intent MainActivity started and building that activity with Robolectric. Clicking a
 * row is expected to finish the screen and hand the URL back, so MainActivity loads it once
 * resumed. The delete and clear buttons are checked through the snackbar text and the empty
 * layout.
 */
package com.valmerel.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.browser.BrowserFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the Bookmarks and History screens, opened from the browser's more menu. */
public class BookmarksHistoryTest extends AppTestBase {
    /**
     * Two pages on distinct hosts, visited in this order, so the lists are expected to show ONE at
     * row 0 and TWO at row 1.
     */
    private static final String ONE = "http://one.example/a.html", TWO = "http://two.example/b.html";
    /**
     * The Bookmarks or History activity opened last; list, row, clearButton, emptyShown and
     * snackbar all read from it, so open must run before any of them.
     */
    private Activity screen;

    /**
     * The first click on the toggle icon opens the more menu. Robolectric only records the started
     * intent without running it, so the intent is checked to name the expected class and is then
     * used to build and set up that activity.
     */
    private void open(Class<? extends Activity> type) {
        click(browser().menuToggleIcon);
        click(type == Bookmarks.class ? browser().bookmarksButton : browser().historyButton);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
    }

    /**
     * Idles the main looper first so pending work, such as a reload after a delete, runs before
     * the list is read; each screen uses its own list id.
     */
    private ListView list() {
        idle(100);
        return screen.findViewById(screen instanceof Bookmarks ? R.id.ListView_book : R.id.ListView_his);
    }

    /**
     * getChildAt counts the list's child views, so position 0 is the first row on screen, which
     * for these two-row lists is also the first row of data.
     */
    private View row(int position, int id) {
        return list().getChildAt(position).findViewById(id);
    }

    private View clearButton() {
        return screen.findViewById(screen instanceof Bookmarks ? R.id.btn_clearB : R.id.btn_clearH);
    }

    private boolean emptyShown() {
        return screen.findViewById(R.id.lin_empty).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the snackbar on the opened screen's own window, where the base class's snackbars()
     * reads MainActivity's window instead; null when none is shown.
     */
    private String snackbar() {
        View text = find(screen.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /**
     * Depth-first search that visits children from last to first and checks a view only after its
     * children, so the match added last wins; a view that is not a group starts the loop at -1 and
     * skips it.
     */
    private static View find(View view, int id) {
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return view.getId() == id ? view : null;
    }

    /** The screen closed with the URL handed back, and MainActivity, shown again, loads it. */
    private void assertLoadedOnReturn(String url) {
        // The screen must have finished itself; pause then resume replays MainActivity coming back
        // to the front, and the 500 ms idle lets the handed-back URL load.
        assertTrue(screen.isFinishing());
        controller.pause().resume();
        idle(500);
        assertEquals(url, shadowOf(browser().webView).getLastLoadedUrl());
        assertEquals(url, browser().urlInput.getText().toString());
    }

    @Test
    public void tappingARowOpensItsUrlInTheBrowserAndClearEmptiesTheList() {
        startApp();
        visitAndBookmark(ONE); // each page visited goes into history too
        visitAndBookmark(TWO);
        // Both screens share the row ids txt_title_his and txt_date_his, so the same checks run on
        // each; a click on either the title or the date of a row loads that row's URL.
        for (Class<? extends Activity> type : List.of(Bookmarks.class, History.class)) {
            open(type);
            assertEquals(2, list().getAdapter().getCount());
            assertEquals(TWO, ((TextView) row(1, R.id.txt_title_his)).getText().toString());
            assertTrue(((TextView) row(1, R.id.txt_date_his)).getText().length() > 0);
            click(row(1, R.id.txt_title_his));
            assertLoadedOnReturn(TWO);
            open(type);
            click(row(0, R.id.txt_date_his));
            assertLoadedOnReturn(ONE);
            open(type);
            // The back icon has a different id on each screen and only closes it, with no URL
            // handed back.
            click(screen.findViewById(type == Bookmarks.class ? R.id.image_homeb : R.id.image_back_his));
            assertTrue(screen.isFinishing());
        }
        open(Bookmarks.class);
        // Goes through the ListView's own item click, position 1 with id 0, rather than a view
        // inside the row.
        list().performItemClick(list().getChildAt(1), 1, 0);
        assertLoadedOnReturn(TWO);
        for (Class<? extends Activity> type : List.of(Bookmarks.class, History.class)) {
            open(type);
            click(clearButton());
            // The message is built from the class's simple name, so it reads Bookmarks or History
            // followed by Deleted Successfully.
            assertEquals(type.getSimpleName() + " Deleted Successfully.", snackbar());
            assertTrue(emptyShown());
        }
    }

    @Test
    public void deleteIconRemovesOneRowThenClearSaysEmpty() {
        startApp();
        visitAndBookmark(ONE);
        visitAndBookmark(TWO);
        for (Class<? extends Activity> type : List.of(Bookmarks.class, History.class)) {
            open(type);
            // Deleting row 0 removes ONE and leaves TWO alone at position 0; the second delete
            // empties the list, so clear then reports that it is empty.
            click(row(0, R.id.btn_delete));
            assertEquals("Deleted Succefully.", snackbar());
            assertEquals(1, list().getAdapter().getCount());
            assertEquals(TWO, ((TextView) row(0, R.id.txt_title_his)).getText().toString());
            assertFalse(emptyShown());
            click(row(0, R.id.btn_delete));
            assertTrue(emptyShown());
            click(clearButton());
            assertEquals(type.getSimpleName() + " is Empty.", snackbar());
        }
    }

    @Test
    public void historyRowCarriesTheVisitTimeNotTheTabsOpening() throws Exception {
        startApp();
        Thread.sleep(1100); // the row's clock is the real one: the tab opened in an earlier second
        BrowserFragment browser = browser();
        browser.urlInput.setText(ONE);
        click(browser.searchButton);
        // History dates use this pattern; it has no finer unit than seconds, so reading the clock
        // before and after the title event and accepting either covers a tick in between.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MMMM, dd");
        String before = format.format(new Date());
        shadowOf(browser.webView).getWebChromeClient().onReceivedTitle(browser.webView, ONE);
        String after = format.format(new Date());
        open(History.class);
        String date = ((TextView) row(0, R.id.txt_date_his)).getText().toString();
        assertTrue(date, date.equals(before) || date.equals(after));
    }

    @Test
    public void clearedBookmarkIsNoLongerMarkedInTheMoreMenu() {
        startApp();
        visitAndBookmark(ONE);
        open(Bookmarks.class);
        click(clearButton());
        // The screen is finished directly and MainActivity resumed; the more menu must then show
        // the unmarked bookmark_this icon, and bookmarking adds again instead of asking to delete.
        screen.finish();
        controller.pause().resume();
        click(browser().menuToggleIcon);
        assertEquals(R.drawable.bookmark_this, browser().bookmarkIcon.getTag());
        click(browser().bookmarkButton);
        assertEquals("Bookmark added", lastSnackbar());
    }
}
