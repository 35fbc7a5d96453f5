/*
 * Robolectric tests that drive the browser tab's video download from page to saved file. A page is
 * opened at a video site's URL, and the bridge methods a page script would call hand in source
 * URLs. The download panel is then opened and a name submitted, and DownloadService runs until it
 * leaves the foreground. Each test checks the file in the public Downloads folder and the texts of
 * the rendered notification. The sizes a download receives are those written into the served
 * folder. stallingSite and site start local HttpServer instances and put their port in
 * http.proxyPort; their latch is what lets held responses finish.
 */
package com.valmerel.videodownloader;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.browser.BrowserFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    /**
     * The public Downloads folder on shadow storage; tests read finished files and their lengths
     * here, and a name with "../" is checked against its parent.
     */
    static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Starts the app with shared storage present and shows the page in the browser tab at once. */
    static BrowserFragment openPage(AppTestBase test, String url) {
        test.startApp();
        // The external directory is added after startApp and before the page loads, so a download
        // started later finds shared storage present.
        ShadowEnvironment.addExternalDir("sdcard");
        BrowserFragment browser = test.browser();
        browser.webView.loadUrl(url);
        // Robolectric's WebView only records the loaded URL and fires no client callbacks, so the
        // ones a real load would make are called by hand, history update before page start,
        // letting the fragment react to the URL at once.
        WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        client.doUpdateVisitedHistory(browser.webView, url, false);
        client.onPageStarted(browser.webView, url, null);
        return browser;
    }

    static void openPanel(AppTestBase test, BrowserFragment browser) {
        test.click(browser.downloadFab);
        // The panel is not shown at the click itself: a loading panel comes first, so the helper
        // polls until the download panel appears.
        test.waitFor("download panel", () -> browser.downloadPanel.isShown());
    }

    /**
     * An empty name is refused with a snackbar and nothing is saved; the tests reopen the panel
     * before each further submit.
     */
    static void download(AppTestBase test, BrowserFragment browser, String name) {
        ((EditText) browser.rootView.findViewById(R.id.txt_download)).setText(name);
        test.click(browser.rootView.findViewById(R.id.btn_download));
    }

    /** The notification's title, size, progress and state, or null when none is shown. */
    static String notification(Context app, int id) {
        // The shadow NotificationManager keeps the notification posted under each id, so a
        // cancelled one gives null here.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        if (n == null) {
            return null;
        }
        // The custom RemoteViews is inflated into a throwaway FrameLayout so its texts and
        // progress can be read like ordinary views.
        View view = n.contentView.apply(app, new FrameLayout(app));
        // For example, "partial.mp4|0.3MB / 0.4MB|75|" is a running download: 300000 of 400000
        // bytes is 75 percent, and no state text is shown yet. "holiday.mp4||0|Download Done" is a
        // finished one: its size is blank and its progress is back at 0.
        return ((TextView) view.findViewById(R.id.txt_title_download)).getText() + "|"
                + ((TextView) view.findViewById(R.id.txt_size_download)).getText() + "|"
                + ((ProgressBar) view.findViewById(R.id.progress_download)).getProgress() + "|"
                + ((TextView) view.findViewById(R.id.txt_downloadDone)).getText();
    }

    /** A site (the proxy) sending the first bytes of a file, then the rest when released. */
    static CountDownLatch stallingSite(int first, int total) throws IOException {
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 on loopback lets the system pick a free port, which is read back below for
        // http.proxyPort.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool keeps the handler that is blocked on the latch from holding up other
        // requests, such as a thumbnail fetch.
        site.setExecutor(Executors.newCachedThreadPool());
        site.createContext("/", exchange -> {
            // The full length is declared up front, so the client expects a fixed-length body, of
            // which only the first bytes arrive until release.
            exchange.sendResponseHeaders(200, total);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[first]);
            // Flushing pushes the zero-filled first part out now, so the service can count exactly
            // first bytes while the handler waits.
            out.flush();
            try {
                // Waits at most 20 seconds; if the download was stopped meanwhile, writing the
                // rest may fail, and that IOException is swallowed since the test only needs the
                // handler to end.
                release.await(20, TimeUnit.SECONDS);
                out.write(new byte[total - first]);
                out.close();
            } catch (InterruptedException | IOException ignored) {
            }
        });
        site.start();
        // Each call overwrites the property, so only the server from the latest call is named
        // there.
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        return release;
    }

    /** A site (the proxy) serving the folder's files by name: under "slow/" once released, under "cut/" cut off halfway. */
    static CountDownLatch site(File folder) throws IOException {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.setExecutor(Executors.newCachedThreadPool());
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the last path segment picks the file, so "/slow/big.mp4", "/cut/big.mp4" and
            // "/big.mp4" all serve big.mp4 from the folder.
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            try {
                // "/slow/" requests wait up to 20 seconds for the latch; any other path awaits
                // with a zero timeout, which returns at once.
                release.await(path.contains("/slow/") ? 20 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            if (!file.exists()) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                boolean cut = path.contains("/cut/");
                // For a cut response a length of 0 selects chunked encoding, so the client has no
                // length to compare against, and only half the bytes are written before the
                // handler throws.
                exchange.sendResponseHeaders(200, cut ? 0 : body.length);
                exchange.getResponseBody().write(body, 0, cut ? body.length / 2 : body.length);
                exchange.getResponseBody().flush();
                if (cut) {
                    // Throwing out of the handler skips exchange.close below, so the body ends
                    // without its final chunk, as when a connection drops.
                    throw new IOException("connection lost");
                }
            }
            exchange.close();
        });
        site.start();
        System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
        return release;
    }

    private void serve(String name, int bytes) throws IOException {
        // The file is zero-filled, and its length is what the size texts and saved-file lengths in
        // the tests come from.
        Files.write(new File(served, name).toPath(), new byte[bytes]);
    }

    private void runToEnd() {
        DownloadService service = runStartedService(DownloadService.class);
        // The service leaves the foreground once its downloads have ended; the short idle lets the
        // last notification and broadcasts be handled.
        waitFor("download end", () -> shadowOf(service).isForegroundStopped());
        idle(200);
    }

    private BrowserFragment instagramVideo(String file) throws IOException {
        // An 8 by 6 PNG is written for the thumbnail URL so the panel's thumbnail gets a real
        // bitmap.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(served, "thumb.png"));
        BrowserFragment browser = openPage(this, "https://www.instagram.com/p/abc/");
        // The number between the underscores of the second URL becomes both the default name
        // "Instagram_345678901" and the notification id 345678901 asserted in the tests.
        browser.getPathInstagram("http://cdn.example/" + file, "http://cdn.example/12_345678901_n.mp4", "http://cdn.example/" + file + "/thumb.png");
        return browser;
    }

    @Test
    public void instagramVideoIsDownloadedFromThePanel() throws Exception {
        serve("clip.mp4", 1500000);
        BrowserFragment browser = instagramVideo("clip.mp4");
        // performClick is used so the loading panel can be checked straight after the press,
        // before waiting for the download panel.
        browser.downloadFab.performClick();
        assertTrue(browser.loadingPanel.isShown());
        waitFor("download panel", () -> browser.downloadPanel.isShown());
        TextView size = browser.rootView.findViewById(R.id.txt_instagramsize);
        // 1500000 bytes show as "1.5MB", the byte count over a million to one decimal; the next
        // test's "2.5MB" and "0.3MB" follow the same way.
        waitFor("size", () -> size.getText().toString().equals("1.5MB"));
        assertEquals("Instagram_345678901", ((EditText) browser.rootView.findViewById(R.id.txt_download)).getText().toString());
        assertTrue(browser.downloadThumbnail.getDrawable() instanceof BitmapDrawable);

        // An empty name gives a snackbar and no ".mp4" file.
        download(this, browser, "");
        assertEquals("No Name found", lastSnackbar());
        assertFalse(new File(downloads(), ".mp4").exists());

        openPanel(this, browser);
        download(this, browser, "holiday");
        assertEquals("Downloading Started", lastSnackbar());
        runToEnd();
        assertEquals(1500000, new File(downloads(), "holiday.mp4").length());
        assertEquals("holiday.mp4||0|Download Done", notification(app, 345678901));
    }

    @Test
    public void facebookPanelShowsSetRowsAndDownloadsDefaultAndAudio() throws Exception {
        serve("sd.mp4", 2500000);
        serve("v360.mp4", 1200000);
        serve("a.mp4", 300000);
        BrowserFragment browser = openPage(this, "https://m.facebook.com/watch/");
        // The arguments are the SD URL and the video id, then slots whose empty strings keep their
        // rows hidden. The 360 URL is in the fifth place and the audio URL in the ninth. Last
        // comes a CSS background that carries the thumbnail URL.
        browser.processVideo("http://video.example/sd.mp4", "1234567", "", "", "http://video.example/v360.mp4", "", "", "",
                "http://video.example/a.mp4", "background:url('https://img.example/t.jpg') no-repeat");
        openPanel(this, browser);
        // The 360 row's 1.5MB matches its 1.2MB video plus the 0.3MB audio.
        waitFor("sizes", () -> browser.audioSizeText.getText().toString().equals("0.3MB")
                && browser.size360Text.getText().toString().equals("1.5MB"));
        assertEquals("2.5MB", browser.differentSourceText.getText().toString());
        assertEquals("Facebook1234567", ((EditText) browser.rootView.findViewById(R.id.txt_download)).getText().toString());
        assertTrue(browser.defaultSourceLayout.isShown() && browser.layout360.isShown());
        assertFalse(browser.layout144.isShown() || browser.layout480.isShown() || browser.layout1080.isShown());

        // Before a quality row is picked, the button only warns. After the default source is
        // chosen, the same name downloads as "talk(SD_DEFAULT).mp4", and choosing audio gives
        // "talk(MP3).mp3".
        download(this, browser, "talk");
        assertEquals("Choose the required quality...", lastSnackbar());
        click(browser.differentSourceButton);
        download(this, browser, "talk");
        runToEnd();
        openPanel(this, browser);
        click(browser.buttonAudio);
        download(this, browser, "talk");
        runToEnd();
        assertEquals(2500000, new File(downloads(), "talk(SD_DEFAULT).mp4").length());
        assertEquals(300000, new File(downloads(), "talk(MP3).mp3").length());
        assertEquals("talk(MP3).mp3||0|Download Done", notification(app, 123450));
    }

    /** The page's script calls the bridge on a thread of the WebView's own. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // A one-element array lets the lambda below hand the thread's uncaught exception back to
        // this method.
        Throwable[] thrown = new Throwable[1];
        Thread page = new Thread(call);
        page.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        page.start();
        // Joining before the assertion means anything the bridge throws on this other thread fails
        // the test here.
        page.join();
        assertNull(thrown[0]);
    }

    @Test
    public void onlyTheVideoSitesPagesHandVideosOnFromThePageThread() throws Exception {
        BrowserFragment browser = openPage(this, "https://pages.example/watch/");
        Runnable video = () -> browser.processVideo("http://video.example/sd.mp4", "1234567", "", "", "", "", "", "", "",
                "background:url('https://img.example/t.jpg') no-repeat");
        // On a page outside the video sites the call is ignored: no source is kept and the
        // download button stays hidden.
        fromPage(video);
        idle(100);
        assertFalse(browser.hasVideoSource || browser.downloadFab.isShown());
        // Only the WebView's URL changes here, with no client callbacks, and the same call from
        // the page thread is then accepted.
        browser.webView.loadUrl("https://m.facebook.com/watch/");
        fromPage(video);
        idle(100);
        assertTrue(browser.hasVideoSource && browser.downloadFab.isShown());
        assertEquals("Facebook1234567", browser.fileName);
    }

    @Test
    public void instagramSourceWithLettersAfterItsUnderscoreDownloads() throws Exception {
        serve("reel.mp4", 1000);
        BrowserFragment browser = openPage(this, "https://www.instagram.com/reel/abc/");
        // The second URL is a blob URL, yet the download still completes under the typed name; the
        // thumbnail file named here is not served.
        browser.getPathInstagram("http://cdn.example/reel.mp4", "blob:https://www.instagram.com/9f1c-4ab2", "http://cdn.example/none.png");
        openPanel(this, browser);
        download(this, browser, "reel");
        runToEnd();
        assertEquals(1000, new File(downloads(), "reel.mp4").length());
    }

    @Test
    public void buttonWithNoVideoFoundSaysSo() {
        BrowserFragment browser = openPage(this, "https://www.instagram.com/");
        // With no source handed in, the button opens a dialog instead of the panel.
        click(browser.downloadFab);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Video Sources found", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(browser.downloadPanel.isShown());
    }

    @Test
    public void progressIsShownAndStopCancelsQuietly() throws Exception {
        BrowserFragment browser = instagramVideo("big.mp4");
        openPanel(this, browser);
        // From here the proxy port names this server, which sends 300000 of 400000 bytes and holds
        // back the rest.
        CountDownLatch release = stallingSite(300000, 400000);
        download(this, browser, "partial");
        DownloadService service = runStartedService(DownloadService.class);
        waitFor("first bytes", () -> service.downloadedBytes[0] == 300000);
        // The long idle gives the service time to post a progress update, which reads 75 from
        // 300000 of 400000 bytes.
        idle(1600);
        assertEquals("partial.mp4|0.3MB / 0.4MB|75|", notification(app, 345678901));

        // The system hands the stop button's explicit broadcast to DownloadBroadCast alone.
        new DownloadBroadCast().onReceive(app, shadowOf(service.stopPendingIntents[0]).getSavedIntent());
        idle(100);
        // Releasing only after the stop lets the worker thread end on its own; a null file name in
        // slot 0 shows that it has.
        release.countDown();
        waitFor("worker end", () -> service.fileNames[0] == null);
        idle(200);
        // A stopped download leaves no partial file and no notification, and none of the sent
        // broadcasts has an error action.
        assertFalse(new File(downloads(), "partial.mp4").exists());
        assertNull(notification(app, 345678901));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getAction().startsWith("DownloadError"));
        }
    }

    @Test
    public void failingUrlAndNameLeavingTheFolderFail() throws Exception {
        // "gone.mp4" has not been served yet, so the fetch fails.
        BrowserFragment browser = instagramVideo("gone.mp4");
        openPanel(this, browser);
        download(this, browser, "lost");
        runToEnd();
        assertFalse(new File(downloads(), "lost.mp4").exists());
        assertEquals("lost.mp4||0|Download Failed", notification(app, 345678901));

        // Once the file is served the URL works, so the second failure comes from the name:
        // "../escape" would leave the Downloads folder, and no file appears beside it.
        serve("gone.mp4", 1000);
        openPanel(this, browser);
        download(this, browser, "../escape");
        runToEnd();
        assertFalse(new File(downloads().getParentFile(), "escape.mp4").exists());
        assertEquals("../escape.mp4||0|Download Failed", notification(app, 345678901));
    }

    @Test
    public void doneReceiverAnswersOnlyItsOwnActions() throws Exception {
        // The thumbnail exists so that the url extra of the last broadcast can load.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(served, "thumb.png"));
        startApp();
        // Only the DownloadDone and DownloadError actions are expected to post notifications; each
        // Name extra is its action's last letter.
        String[] actions = {"DownloadDonea", "DownloadDoneb", "DownloadErrorc", "Otherd"};
        for (int id = 0; id < 4; id++) {
            // isMerging is set for id 1 only, which turns its done text into "Merging...", and
            // only id 3 carries a thumbnail url.
            app.sendBroadcast(new Intent(app, DownloadDone_BroadCast.class).setAction(actions[id]).putExtra("Name", actions[id].substring(actions[id].length() - 1))
                    .putExtra("id", id).putExtra("isMerging", id == 1).putExtra("url", id == 3 ? "http://cdn.example/thumb.png" : null));
        }
        long end = System.currentTimeMillis() + 3000; // time for a thumbnail the other action might load
        waitFor("thumbnail time", () -> System.currentTimeMillis() > end);
        assertEquals("a||0|Download Done", notification(app, 0));
        assertEquals("b||0|Merging...", notification(app, 1));
        assertEquals("c||0|Download Failed", notification(app, 2));
        // Even with time for its thumbnail to load, the unknown action posts no notification.
        assertNull(notification(app, 3));
    }

    @Test
    public void eleventhDownloadPassesOverTheRunningOneWhichKeepsTheForeground() throws Exception {
        serve("big.mp4", 400000);
        serve("small.mp4", 1000);
        // With site() as the proxy, "/slow/" requests wait for release while plain ones are
        // answered at once.
        CountDownLatch release = site(served);
        BrowserFragment browser = openPage(this, "https://www.instagram.com/p/abc/");
        // The first download's source is slow, so it holds slot 0 while the ten later ones run.
        browser.getPathInstagram("http://cdn.example/slow/big.mp4", "http://cdn.example/12_345678901_n.mp4", "");
        openPanel(this, browser);
        download(this, browser, "first");
        DownloadService service = runStartedService(DownloadService.class);
        // A second source, with a different number in its name, is used for the ten later
        // downloads.
        browser.getPathInstagram("http://cdn.example/small.mp4", "http://cdn.example/12_345678902_n.mp4", "");
        for (int i = 1; i <= 10; i++) {
            openPanel(this, browser);
            download(this, browser, "next" + i);
            // Each later start is handed by hand to the same running service, with start ids 2 to
            // 11, and the loop waits until the slot it took has no worker left.
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, i + 1);
            waitFor("download end", () -> service.workerThreads[service.currentSlot] == null);
        }
        // After ten more starts, slot 0 still holds the first file and the service keeps the
        // foreground.
        assertEquals("first.mp4", service.fileNames[0]);
        assertFalse(shadowOf(service).isForegroundStopped());
        // The stop button of a download that has ended
        new DownloadBroadCast().onReceive(app, new Intent(app, DownloadBroadCast.class).putExtra("name", "next1.mp4").setAction("StopDownloadnext1.mp4"));
        idle(100);
        release.countDown();
        waitFor("first end", () -> shadowOf(service).isForegroundStopped());
        idle(200);
        // Both the held first download and the last of the ten end complete.
        assertEquals(400000, new File(downloads(), "first.mp4").length());
        assertEquals(1000, new File(downloads(), "next10.mp4").length());
        assertEquals("first.mp4||0|Download Done", notification(app, 345678901));
    }

    @Test
    public void thumbnailAfterTheEndAndRestartWithoutIntentAreHarmless() throws Exception {
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(served, "thumb.png"));
        // The thumbnail URL is under "/slow/", so the thumbnail arrives only after the download
        // has already failed.
        CountDownLatch release = site(served);
        BrowserFragment browser = openPage(this, "https://www.instagram.com/p/abc/");
        browser.getPathInstagram("http://cdn.example/gone.mp4", "http://cdn.example/12_345678901_n.mp4", "http://cdn.example/slow/thumb.png");
        openPanel(this, browser);
        download(this, browser, "lost");
        runToEnd();
        release.countDown();
        long end = System.currentTimeMillis() + 1500;
        waitFor("thumbnail", () -> System.currentTimeMillis() > end);
        // The late thumbnail leaves the failed notification as it was.
        assertEquals("lost.mp4||0|Download Failed", notification(app, 345678901));

        // A restart with a null intent, as after the system kills a service, returns
        // START_NOT_STICKY from both download services.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 1));
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(DownloadService_DoubleFiles.class).create().get().onStartCommand(null, 0, 1));
    }
}
