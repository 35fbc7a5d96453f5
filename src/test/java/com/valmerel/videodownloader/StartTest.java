package com.valmerel.videodownloader;

import android.view.View;

import org.junit.Test;

import app.browser.BrowserFragment;
import app.browser.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertEquals(View.GONE, MainActivity.lin.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
