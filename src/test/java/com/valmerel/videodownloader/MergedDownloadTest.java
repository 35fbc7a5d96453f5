/*
 * Drives the two-part download service end to end under Robolectric. A page is handed separate
 * video and audio addresses, a quality row is chosen on the panel, and the started
 * DownloadService_DoubleFiles fetches both parts and merges them into one MP4. The helpers run in
 * a fixed order: serve copies test resources into the served folder, facebookVideo opens the page
 * and passes it the addresses, download opens the panel and starts the service, and runToEnd waits
 * for the foreground to stop. The tests then check the part files, the merged tracks' lengths, the
 * notification text and the broadcasts, including stopped, failed, overlapping and cut-off
 * downloads.
 */
package com.valmerel.videodownloader;

import android.content.Intent;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.EditListBox;
import com.coremedia.iso.boxes.MediaHeaderBox;
import com.coremedia.iso.boxes.TrackBox;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import app.browser.BrowserFragment;

import static com.valmerel.videodownloader.DownloadTest.downloads;
import static com.valmerel.videodownloader.DownloadTest.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MergedDownloadTest extends AppTestBase {

    private void serve(String resource, String name) throws IOException {
        // Files.copy without options refuses an existing target, so each name can be served only
        // once per test.
        Files.copy(getClass().getResourceAsStream(resource), new File(served, name).toPath());
    }

    private BrowserFragment facebookVideo() {
        BrowserFragment browser = DownloadTest.openPage(this, "https://m.facebook.com/watch/");
        // The 360p, 720p and audio addresses end in the names the tests serve (v360.mp4, v720.mp4,
        // a.mp4). The last argument is a CSS background string that carries the thumbnail address.
        browser.processVideo("http://video.example/sd.mp4", "5551234", "", "", "http://video.example/v360.mp4", "",
                "http://video.example/v720.mp4", "", "http://video.example/a.mp4", "background:url('https://img.example/t.jpg') no-repeat");
        return browser;
    }

    /** Chooses a quality row on the video's panel and downloads it under this name. */
    private DownloadService_DoubleFiles download(BrowserFragment browser, String name, boolean hd) {
        DownloadTest.openPanel(this, browser);
        // hd picks the 720p row, otherwise the 360p row, and the choice shows up in the saved
        // names, e.g. show(SD_360p) and long(HD_720p).
        click(hd ? browser.button720p : browser.button360p);
        DownloadTest.download(this, browser, name);
        // The panel only asks for the service to start; this returns the started instance, whose
        // fields and shadow the tests then poll.
        return runStartedService(DownloadService_DoubleFiles.class);
    }

    private void runToEnd(DownloadService_DoubleFiles service) {
        // The foreground stopping marks the end of the service's work, and the 200 ms idle lets
        // work queued after that run before the asserts.
        waitFor("download end", () -> shadowOf(service).isForegroundStopped());
        idle(200);
    }

    /** Each track's handler and seconds: as a player shows it (the track header on the movie's clock), or of its media. */
    private List<String> lengths(File file, boolean media) throws IOException {
        List<String> lengths = new ArrayList<>();
        try (IsoFile iso = new IsoFile(file.getPath())) {
            for (TrackBox track : iso.getMovieBox().getBoxes(TrackBox.class)) {
                MediaHeaderBox header = track.getMediaBox().getMediaHeaderBox();
                // In the player view, the track header's duration is divided by the movie header's
                // timescale; in the media view, the media header's duration is divided by that
                // track's own timescale. For example, 512 units at a timescale of 1024 give 0.50,
                // added as "vide 0.50".
                double seconds = media ? header.getDuration() / (double) header.getTimescale()
                        : track.getTrackHeaderBox().getDuration() / (double) iso.getMovieBox().getMovieHeaderBox().getTimescale();
                lengths.add(track.getMediaBox().getHandlerBox().getHandlerType() + String.format(" %.2f", seconds));
            }
        }
        return lengths;
    }

    @Test
    public void qualityRowDownloadsAudioAndVideoAndMergesThem() throws Exception {
        serve("/merge_video.mp4", "v360.mp4");
        serve("/merge_audio.mp4", "a.mp4");
        runToEnd(download(facebookVideo(), "show", false));
        // Each part is saved byte for byte at its served size: the audio as .mp3.vd and the video
        // as .mp4.vd.
        assertEquals(new File(served, "a.mp4").length(), new File(downloads(), "show(SD_360p).mp3.vd").length());
        assertEquals(new File(served, "v360.mp4").length(), new File(downloads(), "show(SD_360p).mp4.vd").length());
        // Checks the fixtures themselves: each served part holds exactly one edit list box, found
        // by a recursive search.
        for (String part : new String[]{"v360.mp4", "a.mp4"}) {
            try (IsoFile iso = new IsoFile(new File(served, part).getPath())) {
                assertEquals(1, iso.getMovieBox().getBoxes(EditListBox.class, true).size());
            }
        }
        List<String> parts = lengths(new File(served, "v360.mp4"), true);
        parts.addAll(lengths(new File(served, "a.mp4"), true));
        assertEquals(Arrays.asList("vide 0.50", "soun 0.63"), parts);
        // The merged file, named with a _1 suffix, must present each track for exactly its part's
        // media length, so a player sees 0.50 s of video and 0.63 s of sound.
        assertEquals(parts, lengths(new File(downloads(), "show(SD_360p)_1.mp4"), false));
        // Takes the first broadcast carrying isMerging=true; get() fails the test if none was
        // sent.
        Intent merging = shadowOf(app).getBroadcastIntents().stream().filter(sent -> sent.getBooleanExtra("isMerging", false)).findFirst().get();
        assertEquals("DownloadDoneshow(SD_360p).mp4", merging.getAction());
        assertEquals("show(SD_360p).mp4||0|Download Done", notification(app, 555123));
    }

    @Test
    public void progressCoversBothPartsAndStopDeletesThem() throws Exception {
        BrowserFragment browser = facebookVideo();
        // release is counted down only after the stop broadcast has been handled, so the transfer
        // is still unfinished when the stop arrives.
        CountDownLatch release = DownloadTest.stallingSite(300000, 400000);
        DownloadService_DoubleFiles service = download(browser, "long", true);
        // Index 0 holds the audio part here; the test waits for exactly 300000 of its bytes before
        // reading the progress.
        waitFor("first audio bytes", () -> service.downloadedBytes[0] == 300000);
        // The 1600 ms idle gives the progress notification time to refresh after those bytes
        // arrive.
        idle(1600);
        // The notification gives the name, the megabytes of both parts counted together, and a
        // percentage.
        assertEquals("long|0.3MB / 0.8MB|37|", notification(app, 555127));

        // The system hands the stop button's explicit broadcast to DownloadBroadCast alone.
        new DownloadBroadCast().onReceive(app, shadowOf(service.stopPendingIntents[0]).getSavedIntent());
        idle(100);
        release.countDown();
        // fileNames[0] turning null marks the stopped worker finishing.
        waitFor("worker end", () -> service.fileNames[0] == null);
        idle(200);
        // Stopping deletes both part files, removes the notification and sends no DownloadError
        // broadcast.
        assertFalse(new File(downloads(), "long(HD_720p).mp3.vd").exists());
        assertFalse(new File(downloads(), "long(HD_720p).mp4.vd").exists());
        assertNull(notification(app, 555127));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(sent.getAction().startsWith("DownloadError"));
        }
    }

    @Test
    public void failedMergeAndNameLeavingTheFolderSayDownloadFailed() throws Exception {
        serve("/merge_audio.mp4", "a.mp4");
        byte[] video = Files.readAllBytes(new File(getClass().getResource("/merge_video.mp4").toURI()).toPath());
        // The video is cut to its first 1000 bytes, so it downloads but cannot be merged.
        Files.write(new File(served, "v360.mp4").toPath(), Arrays.copyOf(video, 1000));
        BrowserFragment browser = facebookVideo();
        runToEnd(download(browser, "broken", false));
        assertEquals("broken(SD_360p).mp4||0|Download Failed", notification(app, 555123));

        // A name that climbs out of the downloads folder with ../ also fails, and no part is
        // written into the parent folder.
        runToEnd(download(browser, "../out", false));
        assertFalse(new File(downloads().getParentFile(), "out(SD_360p).mp3.vd").exists());
        assertEquals("../out(SD_360p).mp4||0|Download Failed", notification(app, 555123));
    }

    @Test
    public void downloadEndingWhileAnotherRunsKeepsTheForeground() throws Exception {
        serve("/merge_video.mp4", "v360.mp4");
        serve("/merge_video.mp4", "v720.mp4");
        serve("/merge_audio.mp4", "a.mp4");
        // The 720p address goes through /slow/, and release is counted down only after the short
        // download is checked, so the long download is still running at that point.
        CountDownLatch release = DownloadTest.site(served);
        BrowserFragment browser = DownloadTest.openPage(this, "https://m.facebook.com/watch/");
        browser.processVideo("http://video.example/sd.mp4", "5551234", "", "", "http://video.example/v360.mp4", "",
                "http://video.example/slow/v720.mp4", "", "http://video.example/a.mp4", "background:url('https://img.example/t.jpg') no-repeat");
        DownloadService_DoubleFiles service = download(browser, "long", true);
        DownloadTest.openPanel(this, browser);
        click(browser.button360p);
        DownloadTest.download(this, browser, "short");
        // The second start request is delivered by hand to the same service instance with startId
        // 2, so both downloads share one service.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // downloadThreads[1] clearing marks the second download's worker ending.
        waitFor("short end", () -> service.downloadThreads[1] == null);
        idle(200);
        assertEquals("short(SD_360p).mp4||0|Download Done", notification(app, 555123));
        // One download finishing must not stop the foreground while the other still runs.
        assertFalse(shadowOf(service).isForegroundStopped());
        release.countDown();
        runToEnd(service);
        assertEquals("long(HD_720p).mp4||0|Download Done", notification(app, 555127));
    }

    @Test
    public void videoCutOffIsNotMergedAndItsLateThumbnailIsDropped() throws Exception {
        serve("/merge_video.mp4", "v360.mp4");
        serve("/merge_audio.mp4", "a.mp4");
        // An 8x6 PNG is served as the thumbnail under /slow/, so it arrives after the download has
        // already ended.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(served, "t.png"));
        CountDownLatch release = DownloadTest.site(served);
        BrowserFragment browser = DownloadTest.openPage(this, "https://m.facebook.com/stories/1/");
        browser.processVideo("http://video.example/sd.mp4", "5551234", "", "", "http://video.example/cut/v360.mp4", "",
                "", "", "http://video.example/a.mp4", "http://img.example/slow/t.png");
        runToEnd(download(browser, "cut", false));
        release.countDown();
        // waitFor serves as a plain 1.5 s delay here, giving the late thumbnail time to arrive and
        // be dropped.
        long end = System.currentTimeMillis() + 1500;
        waitFor("thumbnail", () -> System.currentTimeMillis() > end);
        // Neither the video part nor a merged _1 file may remain, and the notification reports the
        // failure.
        assertFalse(new File(downloads(), "cut(SD_360p).mp4.vd").exists());
        assertFalse(new File(downloads(), "cut(SD_360p)_1.mp4").exists());
        assertEquals("cut(SD_360p).mp4||0|Download Failed", notification(app, 555123));
    }
}
