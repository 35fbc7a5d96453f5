package com.valmerel.videodownloader;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.browser.BrowserFragment;
import app.browser.HomeFragment;
import app.browser.MediaFragment;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the tests: the stand-in server (reached through the JVM's HTTP proxy
 * setting, so the app's URLs stay as written), storage permissions, MainActivity started from the
 * launcher, the main looper advanced by bounded times, and started services run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected Application app;
    protected StandInServer server;
    /** The stand-in server's folder: a file "x.mp4" here answers any http://host/x.mp4. */
    protected File served;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The "Version Code" the update server answers; null answers nothing (404). */
    protected String serverVersionCode() {
        return null;
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        served = Files.createTempDirectory("served").toFile();
        server = new StandInServer(0, served.toPath(), serverVersionCode(), "9.0");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /**
     * A new process starts with no snackbar: Material's SnackbarManager is a static that outlives each
     * test's main looper, and a record left from another test would hold back the first snackbar.
     */
    @Before
    public void freshSnackbarManager() throws Exception {
        Field instance = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts MainActivity as the launcher does, with storage allowed. */
    protected MainActivity startApp() {
        grantStorage();
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected MainActivity launch(Intent intent) {
        intent.setClassName(app, MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle(100);
        return activity;
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Advances the main looper until the condition holds (work on other threads included). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Clicks once the snackbars on screen are swiped away, as a user reading them would: Material holds a
     * snackbar queued behind another only weakly, and a garbage collection before its turn would lose it.
     */
    protected void click(View view) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            removeSnackbars(root);
        }
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        idle(100);
    }

    private static void removeSnackbars(View view) {
        if (view instanceof Snackbar.SnackbarLayout) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                removeSnackbars(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    protected void selectTab(int itemId) {
        MainActivity.navigation.setSelectedItemId(itemId);
        idle(100);
    }

    protected HomeFragment home() {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
    }

    /** The browser tab that is shown. */
    protected BrowserFragment browser() {
        List<Fragment> tabs = home().getPagerAdapter().getFragments();
        return (BrowserFragment) tabs.get(HomeFragment.browserTabIndex);
    }

    protected MediaFragment media() {
        return (MediaFragment) activity.getSupportFragmentManager().findFragmentByTag("1");
    }

    /** Opens a page in the browser tab as a user would, and bookmarks it. */
    protected void visitAndBookmark(String url) {
        BrowserFragment browser = browser();
        browser.urlInput.setText(url);
        click(browser.searchButton);
        shadowOf(browser.webView).getWebChromeClient().onReceivedTitle(browser.webView, url);
        click(browser.menuToggleIcon);
        click(browser.bookmarkButton);
        click(browser.menuToggleIcon);
        idle(400);
    }

    /** Texts of the snackbars on screen, oldest first. */
    protected List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    protected String lastSnackbar() {
        List<String> texts = snackbars();
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the service the app last started, as the system would. */
    protected <T extends Service> T runStartedService(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }
}
