/*
 * Robolectric tests of the settings tab. Each test starts the app, opens the tab and clicks its
 * rows, then checks what each click produces: snackbar text, emptied history and bookmark tables,
 * the supported-sites dialog, started store and share intents, and links loaded into the browser
 * tab. The settings() helper selects the tab before looking the fragment up, so it can only be
 * used after startApp.
 */
package com.valmerel.videodownloader;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.browser.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    /**
     * The fragment is looked up under the tag "2" after its tab is selected; if no fragment has
     * that tag, the lookup returns null and the cast passes that null on to the caller.
     */
    private SettingsFragment settings() {
        selectTab(R.id.bottom_setting);
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("2");
    }

    @Test
    public void clearHistoryAndBookmarks() {
        startApp();
        // Two pages that are visited and bookmarked give both tables rows, so the first click of
        // each clear row reaches the "Deleted" message rather than the "Empty" one.
        visitAndBookmark("http://one.example/a.html");
        visitAndBookmark("http://two.example/b.html");
        SettingsFragment settings = settings();
        // With no path chosen, the download path label shows the public Downloads directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(),
                settings.pathText.getText().toString());

        click(settings.historyLayout);
        assertEquals("History Deleted Successfully.", lastSnackbar());
        assertEquals(0, settings.historyDb.getHistoryTitles().size());
        // A second click on the history that was just emptied must report it as empty, not delete
        // it again.
        click(settings.historyLayout);
        assertEquals("History is Empty.", lastSnackbar());

        click(settings.bookmarksLayout);
        assertEquals("Bookmarks Deleted Successfully.", lastSnackbar());
        assertEquals(0, settings.bookmarkDb.getFavoriteTitles().size());
        click(settings.bookmarksLayout);
        assertEquals("Bookmarks is Empty.", lastSnackbar());
    }

    @Test
    public void sitesRateAndShare() {
        startApp();
        SettingsFragment settings = settings();
        click(settings.sitesLayout);
        // The dialog is an appcompat AlertDialog, so its title is read through appcompat's
        // alertTitle view id.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.supportedsites1), title.getText().toString());

        click(settings.rateLayout);
        // Rate opens the store through the market: scheme with this app's own package id.
        String store = "market://details?id=" + app.getPackageName();
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getData().toString());

        click(settings.shareLayout);
        // Share wraps its send intent in a chooser, so the shared text is read from the intent
        // held in the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksOpenInBrowserTab() {
        startApp();
        String[] urls = {"https://www.facebook.com/example.user", "https://www.instagram.com/example.user/",
                "https://blog.example/privacy-policy.html"};
        for (int i = 0; i < urls.length; i++) {
            // The fragment is fetched again on each pass because every link click switches to the
            // browser tab and hides settings.
            SettingsFragment settings = settings();
            // Index i picks the button that matches urls[i]: facebook, instagram and then the
            // privacy policy.
            click(new TextView[]{settings.facebookButton, settings.instagramButton, settings.privacyButton}[i]);
            assertTrue(home().isVisible());
            assertTrue(settings.isHidden());
            assertEquals(R.id.bottom_browser, MainActivity.navigation.getSelectedItemId());
            assertEquals(urls[i], shadowOf(browser().webView).getLastLoadedUrl());
            // The read defaults to true, so a missing "History" key fails here just as a stored
            // true would.
            assertFalse(app.getSharedPreferences("URLDATA", 0).getBoolean("History", true));
        }
    }
}
