/*
 * Runs up to ten file downloads at once inside one started service. Each download owns one slot:
 * the same index into a set of parallel arrays holds its intent extras, progress counters,
 * notification objects, handler, stop receiver, progress runnable and worker thread.
 * onStartCommand picks a free slot, fills it from the intent, builds a custom progress
 * notification and starts a worker thread that streams the URL into a file, while a handler
 * runnable repaints progress every 1.5 seconds. A stop broadcast sets the slot's cancelled flag,
 * which the copy loop checks once per chunk. When the worker ends it broadcasts done or error,
 * clears the slot and passes the foreground role to another running download, or leaves the
 * foreground if none remain.
 */
package com.valmerel.videodownloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import app.browser.ThumbnailLoader;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownloadService extends Service {


    public ThumbnailLoader bitmapHelper = new ThumbnailLoader(MainActivity.activity);
    /**
     * Index of the slot handed out last. It starts at -1 and onStartCommand advances it cyclically
     * through 0 to 9.
     */
    public int currentSlot;
    /**
     * Every array below has ten entries, allocated in onCreate and indexed by slot. A slot's
     * worker thread resets its entries when that download ends.
     */
    public int[] notificationIds;
    public String[] filePaths;
    public String[] fileNames;
    public String[] baseFolderPaths;
    public String[] imageUrls;
    public String[] fileUrls;
    public long[] downloadedBytes;
    /**
     * Expected size in megabytes, taken from the content length divided by 1,000,000.
     */
    public float[] totalMegabytes;
    /**
     * Percent written so far, recomputed after each chunk and read by the progress runnable.
     */
    public int[] progressPercents;
    /**
     * Set by the stop receiver and read by the worker before each chunk; it also suppresses the
     * error broadcast after a stop.
     */
    public boolean[] cancelled;

    public NotificationManager[] notificationManagers;
    public NotificationManagerCompat[] notifiers;
    public NotificationCompat.Builder[] notificationBuilders;
    public RemoteViews[] remoteViews;
    public PendingIntent[] stopPendingIntents;
    public IntentFilter[] stopFilters;
    public Intent[] stopIntents;
    public Intent[] errorIntents;
    public Intent[] doneIntents;
    public Handler[] handlers;
    public BroadcastReceiver[] stopReceivers;
    public Runnable[] progressUpdaters;
    public Thread[] workerThreads;

    /**
     * Returns false when any '/'-separated part of the name equals "..", so the name cannot climb
     * out of the folder it is appended to. For example "a/../b.mp4" gives false and "clip.mp4"
     * gives true. A null name counts as inside.
     */
    private static boolean staysInsideFolder(String name) {
        if (name == null) {
            return true;
        }
        for (String part : name.split("/")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent, so there is no download to run.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Up to 10 downloads share the slot arrays in rotation. A slot whose download still runs
        // is passed over; with all ten running, the new download is reported failed instead.
        int tried = 0;
        // tried counts the moves. Starting at slot 3 with every slot busy, ten moves go through
        // 4..9 and 0..3, and the loop stops back at 3.
        do {
            if (currentSlot < 9) {
                currentSlot++;
            } else {
                currentSlot = 0;
            }
        } while (workerThreads[currentSlot] != null && ++tried < 10);
        // This is still non-null only when all ten slots were busy. The error broadcast then takes
        // its extras straight from the intent, since no slot holds them.
        if (workerThreads[currentSlot] != null) {
            sendBroadcast(new Intent(getApplicationContext(), DownloadDone_BroadCast.class)
                    .putExtra("id", intent.getIntExtra("id", -1))
                    .putExtra("url", intent.getStringExtra("img_url"))
                    .putExtra("Name", intent.getStringExtra("filename_Download"))
                    .putExtra("isMerging", false)
                    .setAction("DownloadError" + intent.getStringExtra("filename_Download")));
            return START_STICKY;
        }
        Log.d("70DA", String.valueOf(currentSlot));
        // The id is -1 when the intent carries none.
        notificationIds[currentSlot] = intent.getIntExtra("id", -1);
        filePaths[currentSlot] = intent.getStringExtra("filepath_Download");
        baseFolderPaths[currentSlot] = intent.getStringExtra("mBaseFolderPath");
        fileNames[currentSlot] = intent.getStringExtra("filename_Download");
        imageUrls[currentSlot] = intent.getStringExtra("img_url");
        fileUrls[currentSlot] = intent.getStringExtra("urlFile");
        // Counters restart at zero for each new download placed in this slot.
        downloadedBytes[currentSlot] = 0;
        totalMegabytes[currentSlot] = 0;
        progressPercents[currentSlot] = 0;
        cancelled[currentSlot] = false;

        notificationManagers[currentSlot] = (NotificationManager) MainActivity.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifiers[currentSlot] = NotificationManagerCompat.from(getApplicationContext());
        // The file name doubles as the notification channel id, so on Android O and later each
        // name gets its own channel. The builder must use the same id.
        String channelId = fileNames[currentSlot];
        NotificationManager manager = notificationManagers[currentSlot];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getApplicationContext().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        notificationBuilders[currentSlot] = new NotificationCompat.Builder(getApplicationContext(), channelId);
        remoteViews[currentSlot] = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_notification);
        // The handler binds to the thread that runs onStartCommand, the main thread of a service,
        // so posted progress repaints run there and not on the worker.
        handlers[currentSlot] = new Handler();


        notificationBuilders[currentSlot].setSmallIcon(R.drawable.getapp);
        notificationBuilders[currentSlot].setSilent(true);

        notificationBuilders[currentSlot].setCustomContentView(remoteViews[currentSlot]);
        notificationBuilders[currentSlot].setCustomBigContentView(remoteViews[currentSlot]);

        remoteViews[currentSlot].setTextViewText(R.id.txt_title_download, "Wait for the download to start...");
        remoteViews[currentSlot].setTextViewText(R.id.txt_size_download, "...");
        // The progress bar stays indeterminate until the first bytes arrive.
        remoteViews[currentSlot].setProgressBar(R.id.progress_download, 0, 0, true);
        remoteViews[currentSlot].setViewVisibility(R.id.progress_download, View.VISIBLE);
        remoteViews[currentSlot].setViewVisibility(R.id.txt_downloadDone, View.GONE);
        remoteViews[currentSlot].setViewVisibility(R.id.txt_size_download, View.VISIBLE);
        // The stop button stays hidden until the worker has opened the connection and read the
        // content length.
        remoteViews[currentSlot].setViewVisibility(R.id.stop_download, View.GONE);


        notificationBuilders[currentSlot].setOngoing(true);
        notificationBuilders[currentSlot].setOnlyAlertOnce(true);
        notificationBuilders[currentSlot].setAutoCancel(false);

        // The launcher icon is the large icon until Glide delivers the thumbnail.
        Drawable drawable = getApplicationContext().getResources().getDrawable(R.mipmap.ic_launcher_round);
        notificationBuilders[currentSlot].setLargeIcon(ThumbnailLoader.drawableToBitmap(drawable));

        RequestBuilder<Bitmap> requestBuilder = Glide.with(getApplicationContext()).asBitmap();
        requestBuilder.load(imageUrls[currentSlot]);
        // Glide loads the thumbnail asynchronously. The target copies the slot number when it is
        // created, so a later start that moves currentSlot cannot redirect it.
        requestBuilder.into(new SimpleTarget() {
            public int slot = currentSlot;
            @Override
            public void onResourceReady(Object resource, final Transition transition) {
                final Bitmap bitmap = (Bitmap) resource;
                // The download may have ended, and its slot been cleared, before the image came.
                RemoteViews views = remoteViews[slot];
                NotificationCompat.Builder builder = notificationBuilders[slot];
                NotificationManagerCompat notifier = notifiers[slot];
                if (views == null || builder == null || notifier == null) {
                    return;
                }
                views.setImageViewBitmap(R.id.img_download_notification, bitmap);
                notifier.notify(notificationIds[slot], builder.build());
            }
        });

        // Listens for this slot's stop action. The worker thread registers it, and it is
        // unregistered either here after the first broadcast it gets or by the worker at the end.
        stopReceivers[currentSlot] = new BroadcastReceiver() {

            public int slot = currentSlot;

            @Override
            public void onReceive(Context context, Intent intent) {
                // Progress repainting stops for any broadcast that reaches this receiver, whether
                // or not its action matches.
                handlers[slot].removeCallbacks(progressUpdaters[slot]);
                String message = intent.getExtras().getString("action");
                // It matches only when the "action" extra equals "StopDownload" followed by this
                // slot's file name.
                if (message.equals("StopDownload" + fileNames[slot])) {
                    cancelled[slot] = true;
                    handlers[slot].removeCallbacks(progressUpdaters[slot]);
                    // Another download takes over the foreground role before this notification is
                    // removed.
                    leaveForeground(slot);
                    notificationManagers[slot].cancel(notificationIds[slot]);
                }
                // Once the receiver is unregistered here, the worker's final unregister throws
                // IllegalArgumentException, which it catches.
                getApplicationContext().unregisterReceiver(this);
            }
        };
        // Repaints the notification and then posts itself again after 1500 ms. The cycle ends when
        // cancelled is set or when the callbacks are removed from the handler.
        progressUpdaters[currentSlot] = new Runnable() {
            public int slot = currentSlot;
            @Override
            public void run() {
                if (!cancelled[slot]) {
                    remoteViews[slot].setTextViewText(R.id.txt_title_download, fileNames[slot]);
                    remoteViews[slot].setProgressBar(R.id.progress_download, 100, progressPercents[slot], false);
                    try {
                        // Shows downloaded and total megabytes with at most one decimal. For
                        // example, 2,500,000 bytes of a 10,000,000-byte file reads "2.5MB / 10MB",
                        // because the pattern drops a zero fraction.
                        remoteViews[slot].setTextViewText(R.id.txt_size_download, new DecimalFormat("####.#").format(((float) downloadedBytes[slot]) / 1000000f) + "MB" + " / " + new DecimalFormat("####.#").format(totalMegabytes[slot]) + "MB");
                    } catch (Exception err) {
                    }
                    notifiers[slot].notify(notificationIds[slot], notificationBuilders[slot].build());
                    handlers[slot].postDelayed(this, 1500);
                }
            }
        };

        workerThreads[currentSlot] = new Thread(new Runnable() {

            public int slot = currentSlot;

            @Override
            public void run() {

                // Makes this download's notification the service's foreground notification. With
                // several downloads running, the one started last holds it.
                startForeground(notificationIds[slot], notificationBuilders[slot].build());
                stopIntents[slot] = new Intent(getApplicationContext(), DownloadBroadCast.class).putExtra("name", fileNames[slot]).setAction("StopDownload" + fileNames[slot]);
                stopPendingIntents[slot] = PendingIntent.getBroadcast(getApplicationContext(), 1, stopIntents[slot], 0);
                remoteViews[slot].setOnClickPendingIntent(R.id.stop_download, stopPendingIntents[slot]);
                stopFilters[slot] = new IntentFilter("StopDownload" + fileNames[slot]);
                // The receiver is registered only after the PendingIntent and filter for this slot
                // exist.
                getApplicationContext().registerReceiver(stopReceivers[slot], stopFilters[slot]);

                InputStream inputstream = null;
                OutputStream outputstream = null;
                try {
                    // Fetch data
                    URL url = new URL(fileUrls[slot]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // URLConnection reports -1 here when the server sends no length.
                    int fileLength = connection.getContentLength();
                    totalMegabytes[slot] = (float) fileLength / 1000000;
                    remoteViews[slot].setViewVisibility(R.id.stop_download, View.VISIBLE);

                    // Download the file
                    inputstream = new BufferedInputStream(url.openStream(), 8192);
                    // Android 10 and later write to the public Downloads folder. Older versions
                    // use the intent's base folder path, which needs a trailing separator because
                    // the file name is appended to it directly.
                    String folder = "";
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    } else {
                        folder = baseFolderPaths[slot];
                    }
                    // The name is checked before the output file is opened, so a name containing
                    // ".." never creates a file; the IOException goes to the catch block below.
                    if (!staysInsideFolder(fileNames[slot])) {
                        throw new IOException("Invalid file name: " + fileNames[slot]);
                    }
                    outputstream = new FileOutputStream(folder + fileNames[slot]);
                    // Copies 1 KB at a time. Percent is bytes written over the length times 100,
                    // so 512,000 of 2,048,000 bytes gives 25.
                    byte data[] = new byte[1024];
                    int count;
                    // The first repaint runs directly on the worker thread; every later one comes
                    // through the handler.
                    progressUpdaters[slot].run();
                    while ((count = inputstream.read(data)) != -1) {
                        // A stop is noticed at the next chunk. The partial file is deleted while
                        // the output stream is still open, and then the loop ends.
                        if (!cancelled[slot]) {
                            outputstream.write(data, 0, count);
                            downloadedBytes[slot] += count;
                            progressPercents[slot] = (int) (((float) downloadedBytes[slot]) / (float) fileLength * 100f);
                        } else {
                            handlers[slot].removeCallbacks(progressUpdaters[slot]);
                            notificationManagers[slot].cancel(notificationIds[slot]);

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                            } else {
                                folder = baseFolderPaths[slot];
                            }
                            File cancelledFile = new File(folder + fileNames[slot]);
                            if (cancelledFile.exists()) {
                                cancelledFile.delete();
                            }
                            break;
                        }
                    }
                    // Repainting stops here, so the last shown percent stays on screen until the
                    // notification changes.
                    handlers[slot].removeCallbacks(progressUpdaters[slot]);

                    outputstream.flush();
                    outputstream.close();
                    inputstream.close();

                } catch (final Exception e) {
                    // Failures of any kind land here, including a bad URL, a network or file
                    // error, or a rejected name. The streams are closed first and the partial file
                    // is removed.
                    handlers[slot].removeCallbacks(progressUpdaters[slot]);
                    try {
                        // Closes what the failure left open before the file is deleted.
                        if (outputstream != null) {
                            outputstream.close();
                        }
                        if (inputstream != null) {
                            inputstream.close();
                        }
                        String folder = "";
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                        } else {
                            folder = baseFolderPaths[slot];
                        }
                        File file = new File(folder + fileNames[slot]);
                        // The name check again keeps the deletion inside the download folder.
                        if (staysInsideFolder(fileNames[slot]) && file.exists()) {
                            file.delete();
                        }
                    } catch (Exception err) {
                        String folder = "";
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                        } else {
                            folder = baseFolderPaths[slot];
                        }
                        File file = new File(folder + fileNames[slot]);
                        if (staysInsideFolder(fileNames[slot]) && file.exists()) {
                            file.delete();
                        }
                    }
                }

                // Whether the target file exists decides the outcome. A file that exists means
                // done. A missing file means error, unless the user stopped the download, in which
                // case nothing is broadcast.
                handlers[slot].removeCallbacks(progressUpdaters[slot]);
                String path;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                } else {
                    path = baseFolderPaths[slot];
                }
                File currentFile = new File(path + fileNames[slot]);
                if (staysInsideFolder(fileNames[slot]) && currentFile.exists()) {
                    doneIntents[slot] = new Intent(getApplicationContext(), DownloadDone_BroadCast.class)
                            .putExtra("id", notificationIds[slot])
                            .putExtra("Name", fileNames[slot])
                            .putExtra("url", imageUrls[slot])
                            .putExtra("isMerging", false)
                            .setAction("DownloadDone" + fileNames[slot]);
                    sendBroadcast(doneIntents[slot]);
                } else {
                    if (!cancelled[slot]) {
                        errorIntents[slot] = new Intent(getApplicationContext(), DownloadDone_BroadCast.class)
                                .putExtra("id", notificationIds[slot])
                                .putExtra("url", imageUrls[slot])
                                .putExtra("Name", fileNames[slot])
                                .putExtra("isMerging", false)
                                .setAction("DownloadError" + fileNames[slot]);
                        sendBroadcast(errorIntents[slot]);
                    }
                }

                // The stop receiver goes before the slot is cleared, so no stop broadcast reaches a
                // cleared slot. A stop already received has unregistered it.
                try {
                    getApplicationContext().unregisterReceiver(stopReceivers[slot]);
                } catch (IllegalArgumentException alreadyStopped) {
                }

                // Clears the slot so it holds no references to this download. The value -10 keeps
                // the id distinct from the -1 used when the intent has no id. The worker thread is
                // cleared last, since onStartCommand hands out a slot once it is null.
                notificationManagers[slot] = null;
                notifiers[slot] = null;
                notificationBuilders[slot] = null;
                remoteViews[slot] = null;
                notificationIds[slot] = -10;
                filePaths[slot] = null;
                fileNames[slot] = null;
                baseFolderPaths[slot] = null;
                imageUrls[slot] = null;
                fileUrls[slot] = null;
                downloadedBytes[slot] = 0;
                totalMegabytes[slot] = 0;
                progressPercents[slot] = 0;
                cancelled[slot] = false;
                handlers[slot] = null;
                stopReceivers[slot] = null;
                progressUpdaters[slot] = null;
                errorIntents[slot] = null;
                doneIntents[slot] = null;
                stopIntents[slot] = null;
                stopPendingIntents[slot] = null;
                stopFilters[slot] = null;
                workerThreads[slot] = null;

                // This runs after the slot's builder is cleared, so leaveForeground cannot choose
                // this download's notification again.
                leaveForeground(slot);
            }
        });

        workerThreads[currentSlot].start();

        return START_STICKY;
    }

    /**
     * stopForeground acts on the whole service, not only on one slot: while another download
     * runs, the service stays in the foreground under that download's notification instead.
     */
    private synchronized void leaveForeground(int slot) {
        // Picks the lowest-numbered other slot that still has a builder. If slots 2 and 5 are
        // running and slot 2 ends, slot 5's notification becomes the foreground one.
        for (int other = 0; other < 10; other++) {
            NotificationCompat.Builder builder = notificationBuilders[other];
            if (other != slot && builder != null) {
                startForeground(notificationIds[other], builder.build());
                return;
            }
        }
        // No other download is left, so the service leaves the foreground and removes the
        // notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentSlot = -1;
        // Each array holds 10 entries, a count that must match the rotation in onStartCommand and
        // the loop in leaveForeground.
        notificationIds = new int[10];
        filePaths = new String[10];
        fileNames =new String[10];
        baseFolderPaths = new String[10];
        imageUrls = new String[10];
        fileUrls = new String[10];
        downloadedBytes = new long[10];
        totalMegabytes = new float[10];
        progressPercents =new int[10];
        cancelled = new boolean[10];
        notificationManagers = new NotificationManager[10];
        notifiers = new NotificationManagerCompat[10];
        notificationBuilders = new NotificationCompat.Builder[10];
        remoteViews = new RemoteViews[10];
        handlers = new Handler[10];
        stopReceivers = new BroadcastReceiver[10];
        progressUpdaters= new Runnable[10];
        workerThreads = new Thread[10];
        errorIntents = new Intent[10];
        doneIntents = new Intent[10];
        stopIntents = new Intent[10];
        stopPendingIntents = new PendingIntent[10];
        stopFilters = new IntentFilter[10];
    }
}
