/*
 * Runs up to ten downloads at once in a started Android service, each in its own slot of parallel
 * arrays. For a slot it downloads the audio stream and then the video stream into the download
 * folder, and it shows one progress notification per download. It then merges the two parts with
 * MediaMerger and reports the outcome through DownloadDone_BroadCast broadcasts. onStartCommand
 * picks a free slot and fills it from the intent extras. It then builds the notification, the stop
 * receiver and the progress task, and starts the download thread. That thread clears the slot when
 * it finishes and hands the foreground notification to another running download, if any.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.browser.MediaMerger;
import app.browser.ThumbnailLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownloadService_DoubleFiles extends Service
{
    /**
     * Slot handed out most recently; it starts at -1 so that the first download after onCreate
     * lands in slot 0.
     */
    public int currentIndex;

    /**
     * Binding is not supported: the service is driven only through startService intents, so null
     * is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * stopForeground acts on the whole service, not only on one slot: while another download
     * runs, the service stays in the foreground under that download's notification instead.
     */
    private synchronized void leaveForeground(int index)
    {
        // Slots are scanned from 0 upward, and the first other slot with a live builder becomes
        // the new foreground notification. With slots 3 and 7 busy and slot 3 ending, for example,
        // the service goes foreground under slot 7's id.
        for (int other = 0; other < 10; other++)
        {
            NotificationCompat.Builder builder = notificationBuilders[other];
            if (other != index && builder != null)
            {
                startForeground(downloadIds[other], builder.build());
                return;
            }
        }
        // stopForeground(true) is reached only when no other slot has a builder, and it also
        // removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Resolves name inside folder and rejects any result that escapes it, so a name such as "../x"
     * throws IOException instead of creating a file. The folder string must end with a separator,
     * because the two strings are joined without one.
     */
    private static File outputFile(String folder, String name) throws IOException
    {
        // Canonicalising a file placed inside the folder and taking its parent gives the folder's
        // canonical form, even for a folder written with "." or ".." segments.
        File dir = new File(folder + "probe").getCanonicalFile().getParentFile();
        // getCanonicalFile resolves ".." and symbolic links. With folder "/sdcard/Download/" and
        // name "a/../../x", target becomes "/sdcard/x", which fails the prefix test below.
        File target = new File(folder + name).getCanonicalFile();
        // A trailing separator is added so that a sibling such as "/sdcard/Download2/f" does not
        // pass as inside "/sdcard/Download". A root folder already ends with one, so it is not
        // doubled.
        String prefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
        if (!target.getPath().startsWith(prefix))
        {
            throw new IOException("Output path is outside of the download folder");
        }
        return target;
    }

    /**
     * Every array from here down has ten entries, allocated in onCreate and indexed by slot
     * number, so each index holds one download's state across all of them.
     */
    public int downloadIds[];
    public String filePaths[];
    public String fileNames[];
    public String baseFolderPaths[];
    public String imageUrls[];
    public String urlFiles[];
    public String audioInputPaths[];
    public String videoInputPaths[];
    public String mergedOutputPaths[];
    public String videoUrls[];
    public String audioUrls[];
    public String audioPaths[];
    public String videoPaths[];
    public String qualities[];
    public boolean isFacebookVideos[];
    public boolean isHiddenMp3[];
    public int audioLengths[];
    public int videoLengths[];
    /**
     * Bytes written so far across both phases. It is not reset between the audio and video phases,
     * so progress keeps counting up from the audio share.
     */
    public long downloadedBytes[];
    /**
     * Combined content length of audio and video in megabytes (bytes divided by 1e6). It is shown
     * as the total in the notification text.
     */
    public float totalSizesMb[];
    public int progressPercents[];

    //Notification
    public NotificationManager notificationManagers[];
    public NotificationManagerCompat notificationHelpers[];
    /**
     * A non-null builder marks a running slot for leaveForeground, and the thread's cleanup nulls
     * it.
     */
    public NotificationCompat.Builder notificationBuilders[];
    public RemoteViews remoteViews[];

    //Download logic
    public ThumbnailLoader downloadHelper = new ThumbnailLoader(MainActivity.activity);
    /**
     * Set by the stop receiver on the main thread. The download loop reads it at each chunk, and
     * the progress task reads it each time it runs.
     */
    public boolean cancelled[];
    /**
     * Each handler is created in onStartCommand, so it posts the progress task to the main
     * thread's looper.
     */
    public Handler handlers[];
    public BroadcastReceiver stopReceivers[];
    public Runnable progressTasks[];
    /**
     * A non-null thread marks a slot as busy for the slot search in onStartCommand.
     */
    public Thread downloadThreads[];

    //Receivers
    public Intent errorIntents[];
    public Intent doneIntents[];
    public Intent stopIntents[];
    public PendingIntent stopPendingIntents[];
    public IntentFilter stopFilters[];

    @Override
    public void onCreate() 
    {
        // Each array is sized for ten slots, which matches the ten-step slot search and the loop
        // bound in leaveForeground.
        super.onCreate();

        // Starts at -1 so that the first increment in onStartCommand yields slot 0.
        currentIndex = -1;
        downloadIds = new int[10];
        filePaths = new String[10];
        fileNames = new String[10];
        baseFolderPaths = new String[10];
        imageUrls = new String[10];
        urlFiles = new String[10];
        audioInputPaths = new String[10];
        videoInputPaths = new String[10];
        mergedOutputPaths = new String[10];
        videoUrls = new String[10];
        audioUrls = new String[10];
        audioPaths = new String[10];
        videoPaths = new String[10];
        qualities = new String[10];
        isFacebookVideos = new boolean[10];
        isHiddenMp3 = new boolean[10];
        audioLengths = new int[10];
        videoLengths = new int[10];
        downloadedBytes = new long[10];
        totalSizesMb = new float[10];
        progressPercents = new int[10];

        //Download logic
        cancelled = new boolean[10];

        notificationManagers = new NotificationManager[10];
        notificationHelpers = new NotificationManagerCompat[10];
        notificationBuilders = new NotificationCompat.Builder[10];
        remoteViews = new RemoteViews[10];

        handlers = new Handler[10];
        stopReceivers = new BroadcastReceiver[10];
        progressTasks = new Runnable[10];
        downloadThreads = new Thread[10];

        //Receivers
        errorIntents = new Intent[10];
        doneIntents = new Intent[10];
        stopIntents = new Intent[10];
        stopPendingIntents = new PendingIntent[10];
        stopFilters = new IntentFilter[10];
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) 
    {
        // A sticky restart brings no intent, so there is no download to run.
        if (intent == null)
        {
            // stopSelf with this startId stops the service only if no later start request has
            // arrived since.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Slots are handed out round robin: 0 to 9, then back to 0. A slot whose download still
        // runs is passed over; with all ten running, the new download is reported failed instead.
        int tried = 0;
        // Worked case: with currentIndex 9 and slots 0 and 1 busy, the loop visits 0 and 1 and
        // then stops at 2. When all ten are busy, tried reaches 10 after ten visits, and
        // currentIndex is back where it started and still busy.
        do
        {
            if (currentIndex < 9)
            {
                currentIndex = currentIndex + 1;
            }
            else
            {
                currentIndex = 0;
            }
        }
        while (downloadThreads[currentIndex] != null && ++tried < 10);
        // The rejected download gets an error broadcast built from the raw intent extras, since no
        // slot holds its data. Its id falls back to -1 when the extra is missing.
        if (downloadThreads[currentIndex] != null)
        {
            String name = intent.getStringExtra("filename_Download") + intent.getStringExtra("Quality") + ".mp4";
            sendBroadcast(new Intent(getApplicationContext(), DownloadDone_BroadCast.class).putExtra("id", intent.getIntExtra("id", -1)).putExtra("url", intent.getStringExtra("img_url")).putExtra("Name", name).putExtra("isMerging", false).setAction("DownloadError" + name));
            return START_STICKY;
        }
        // Logs the chosen slot number under the tag "70DA".
        Log.d("70DA", String.valueOf(currentIndex));
        //Download info
        downloadIds[currentIndex] = intent.getIntExtra("id", -1);
        filePaths[currentIndex] = intent.getStringExtra("filepath_Download");
        baseFolderPaths[currentIndex] = intent.getStringExtra("mBaseFolderPath");
        fileNames[currentIndex] = intent.getStringExtra("filename_Download");
        imageUrls[currentIndex] = intent.getStringExtra("img_url");
        urlFiles[currentIndex] = intent.getStringExtra("urlFile");
        audioInputPaths[currentIndex] = intent.getStringExtra("fileinputaudio");
        videoInputPaths[currentIndex] = intent.getStringExtra("fileinputvideo");
        mergedOutputPaths[currentIndex] = intent.getStringExtra("fileoutputvideo");
        videoUrls[currentIndex] = intent.getStringExtra("urlVideoFile");
        audioUrls[currentIndex] = intent.getStringExtra("urlAudioFile");
        audioPaths[currentIndex] = intent.getStringExtra("AudioPath");
        videoPaths[currentIndex] = intent.getStringExtra("VideoPath");
        qualities[currentIndex] = intent.getStringExtra("Quality");
        isFacebookVideos[currentIndex] = intent.getBooleanExtra("isFacebookVideo", false);
        isHiddenMp3[currentIndex] = intent.getBooleanExtra("isHiddenMP3", false);
        // A reused slot can still hold numbers from its previous download, so the counters start
        // from zero again.
        downloadedBytes[currentIndex] = 0;
        totalSizesMb[currentIndex] = 0;
        progressPercents[currentIndex] = 0;

        //Download logic
        cancelled[currentIndex] = false;

        // MainActivity.activity must be non-null here, or the call throws before any download
        // starts.
        notificationManagers[currentIndex] = (NotificationManager) MainActivity.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationHelpers[currentIndex] = NotificationManagerCompat.from(getApplicationContext());

        //Set up channel for the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The file name is used as the channel id, so downloads of the same name share one
            // channel. Creating a channel whose id already exists does not add a second one.
            String channelIdentification = fileNames[currentIndex];
            String channelName = getApplicationContext().getString(R.string.app_name);
            int notificationImportance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelIdentification, channelName, notificationImportance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManagers[currentIndex] != null)
            {
                notificationManagers[currentIndex].createNotificationChannel(mChannel);
            }
        }

        // The builder's channel id must match the id created above for the notification to show on
        // Android 8 and later.
        notificationBuilders[currentIndex] = new NotificationCompat.Builder(getApplicationContext(), fileNames[currentIndex]);

        //RemoteViews
        remoteViews[currentIndex] = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_notification);

        // onStartCommand runs on the main thread, so this Handler binds to the main looper.
        handlers[currentIndex] = new Handler();

        //Set up
        notificationBuilders[currentIndex].setSmallIcon(R.drawable.getapp);
        // Silent together with setOnlyAlertOnce below, so the progress re-posts every 1.5 s make
        // no sound.
        notificationBuilders[currentIndex].setSilent(true);
        // The same RemoteViews serves both the collapsed and the expanded layout, so each update
        // applies to both.
        notificationBuilders[currentIndex].setCustomContentView(remoteViews[currentIndex]);
        notificationBuilders[currentIndex].setCustomBigContentView(remoteViews[currentIndex]);

        //Set up remoteViews
        remoteViews[currentIndex].setTextViewText(R.id.txt_title_download, "Wait for the download to start...");
        remoteViews[currentIndex].setTextViewText(R.id.txt_size_download, "...");
        // An indeterminate bar (max 0) shows until the progress task first sets a real percentage.
        remoteViews[currentIndex].setProgressBar(R.id.progress_download, 0, 0, true);
        remoteViews[currentIndex].setViewVisibility(R.id.progress_download, View.VISIBLE);
        remoteViews[currentIndex].setViewVisibility(R.id.txt_downloadDone, View.GONE);
        remoteViews[currentIndex].setViewVisibility(R.id.txt_size_download, View.VISIBLE);
        // The stop button stays hidden until both content lengths are known, and it becomes
        // visible at the next notify.
        remoteViews[currentIndex].setViewVisibility(R.id.stop_download, View.GONE);

        // An ongoing notification cannot be swiped away while the download runs.
        notificationBuilders[currentIndex].setOngoing(true);
        notificationBuilders[currentIndex].setOnlyAlertOnce(true);
        notificationBuilders[currentIndex].setAutoCancel(false);

        //Set notification AppIcon
        int iconId = R.mipmap.ic_launcher_round;
        Resources resources = getApplicationContext().getResources();
        // The launcher icon is converted to a Bitmap because setLargeIcon takes a Bitmap here.
        Drawable drawableIcon = resources.getDrawable(iconId);
        Bitmap appIcon = ThumbnailLoader.drawableToBitmap(drawableIcon);
        notificationBuilders[currentIndex].setLargeIcon(appIcon);

        // Glide loads the thumbnail asynchronously and calls onResourceReady on the main thread
        // once the image arrives.
        RequestBuilder<Bitmap> thumbnailRequest = Glide.with(getApplicationContext()).asBitmap();
        thumbnailRequest.load(imageUrls[currentIndex]);
        thumbnailRequest.into(new SimpleTarget() {

            // The slot number is copied when the target is created, because currentIndex moves on
            // with the next start request.
            public int index = currentIndex;

            @Override
            public void onResourceReady(Object resource, Transition transition)
            {
                Bitmap thumbnail = (Bitmap)resource;
                // The download may have ended, and its slot been cleared, before the image came.
                RemoteViews views = remoteViews[index];
                NotificationCompat.Builder builder = notificationBuilders[index];
                NotificationManagerCompat helper = notificationHelpers[index];
                if (views == null || builder == null || helper == null)
                {
                    return;
                }
                //Set notification image
                views.setImageViewBitmap(R.id.img_download_notification, thumbnail);
                // The notify reuses this download's id, so it replaces the existing notification
                // rather than adding one.
                helper.notify(downloadIds[index], builder.build());
            }
        });

        //Stop receiver
        stopReceivers[currentIndex] = new BroadcastReceiver()
        {
            // The slot is captured at construction for the same reason as in the thumbnail target.
            public int index = currentIndex;
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Progress reposting is removed for any broadcast this receiver gets, even one
                // whose action extra does not match.
                handlers[index].removeCallbacks(progressTasks[index]);
                // The match uses the "action" extra, built from name plus quality plus ".mp4"
                // exactly as the stop intent's action is built in the download thread.
                if (intent.getExtras().getString("action").equals("StopDownload" + fileNames[index] + qualities[index] + ".mp4"))
                {
                    cancelled[index] = true;
                    //Stop updating the notification
                    handlers[index].removeCallbacks(progressTasks[index]);
                    // Leaves the foreground and removes this download's notification. The download
                    // loop sees the cancelled flag at its next chunk and cleans up from there.
                    leaveForeground(index);
                    // The notification is cancelled after leaving the foreground, so
                    // leaveForeground's stopForeground cannot re-show it.
                    notificationManagers[index].cancel(downloadIds[index]);

                }
                // The receiver unregisters itself after its first broadcast, matched or not. The
                // thread's own unregister call later catches the resulting
                // IllegalArgumentException.
                getApplicationContext().unregisterReceiver(this);
            }
        };
        //Progress update task, reposts itself every 1.5 s until cancelled
        progressTasks[currentIndex] = new Runnable()
        {

            // The slot is captured at construction, because the task keeps reposting itself after
            // currentIndex has moved on.
            public int index = currentIndex;

            @Override
            public void run()
            {
                // Once cancelled is set, the task returns without reposting, which ends the 1.5 s
                // cycle.
                if (!cancelled[index])
                {
                    // The audio phase runs with isHiddenMp3 set and the video phase with
                    // isFacebookVideos set. The same notification is therefore updated through
                    // both branches, and when neither flag is set the task only reposts.
                    if (isHiddenMp3[index])
                    {
                        //Update title and progress bar
                        remoteViews[index].setTextViewText(R.id.txt_title_download, fileNames[index]);
                        remoteViews[index].setProgressBar(R.id.progress_download, 100, progressPercents[index], false);

                        //Set notification text here
                        try
                        {
                            // Example: 5,300,000 bytes written with a 10 MB total shows "5.3MB /
                            // 10MB", because "####.#" keeps at most one decimal and drops ".0".
                            remoteViews[index].setTextViewText(R.id.txt_size_download, new DecimalFormat("####.#").format(downloadedBytes[index] / 1e6f) + "MB" + " / " + new DecimalFormat("####.#").format(totalSizesMb[index]) + "MB");
                        }
                        catch (Exception e)
                        {}

                        //Update notification
                        notificationHelpers[index].notify(downloadIds[index], notificationBuilders[index].build());

                    }
                    else if (isFacebookVideos[index])
                    {
                        //Update title and progress bar
                        remoteViews[index].setTextViewText(R.id.txt_title_download, fileNames[index]);
                        remoteViews[index].setProgressBar(R.id.progress_download, 100, progressPercents[index], false);

                        //Set notification text here
                        try
                        {
                            remoteViews[index].setTextViewText(R.id.txt_size_download, new DecimalFormat("####.#").format(downloadedBytes[index] / 1e6f) + "MB" + " / " + new DecimalFormat("####.#").format(totalSizesMb[index]) + "MB");
                        }
                        catch (Exception e)
                        {}

                        //Update notification
                        notificationHelpers[index].notify(downloadIds[index], notificationBuilders[index].build());

                    }
                    // The task reposts through the main-thread handler, so every run after the
                    // first happens on the main thread.
                    handlers[index].postDelayed(progressTasks[index], 1500);
                }
            }
        };
        //Download thread
        downloadThreads[currentIndex] = new Thread(new Runnable()
        {

            // The slot is captured when the runnable is created, before the thread starts and
            // before any later start request changes currentIndex.
            public int index = currentIndex;

            @Override
            public void run()
            {
                //Start foreground
                startForeground(downloadIds[index], notificationBuilders[index].build());

                //Stop intent
                stopIntents[index] = new Intent(getApplicationContext(), DownloadBroadCast.class).putExtra("name", fileNames[index] + qualities[index] + ".mp4").setAction("StopDownload" + fileNames[index] + qualities[index] + ".mp4");
                // Every slot uses request code 1, but the actions differ by name and quality, so
                // each slot gets its own PendingIntent rather than sharing one.
                stopPendingIntents[index] = PendingIntent.getBroadcast(getApplicationContext(), 1, stopIntents[index], 0);

                //Set up stop button
                remoteViews[index].setOnClickPendingIntent(R.id.stop_download, stopPendingIntents[index]);

                //Register the stop button receiver
                stopFilters[index] = new IntentFilter(("StopDownload" + fileNames[index] + qualities[index] + ".mp4"));
                // The receiver is registered on the application context and listens for the same
                // action string as the stop intent. Either the receiver itself or the cleanup
                // below unregisters it.
                getApplicationContext().registerReceiver(stopReceivers[index], stopFilters[index]);

                //Download audio, then video
                if (isHiddenMp3[index])
                {
                    //Get size
                    try
                    {
                        //Get Video
                        URL urlVideo = new URL(videoUrls[index]);
                        // These first connections only read the content lengths, and the actual
                        // data comes from new connections opened with openStream below.
                        URLConnection urlConnectionVideo = urlVideo.openConnection();
                        urlConnectionVideo.connect();
                        //Get Audio
                        URL urlAudio = new URL(audioUrls[index]);
                        URLConnection urlConnectionAudio = urlAudio.openConnection();
                        urlConnectionAudio.connect();
                        //Get length
                        videoLengths[index] = urlConnectionVideo.getContentLength();
                        audioLengths[index] = urlConnectionAudio.getContentLength();
                        //Convert to Mb
                        totalSizesMb[index] = (videoLengths[index] + audioLengths[index]) / 1e6f;
                        //Show stop button
                        remoteViews[index].setViewVisibility(R.id.stop_download, View.VISIBLE);

                        //Download audio
                        InputStream inputAudio = new BufferedInputStream(urlAudio.openStream(), 8192);
                        OutputStream outputAudio;
                        //Create output file
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                        {
                            //APIs level 29 and more
                            outputAudio = new FileOutputStream(outputFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/", fileNames[index] + qualities[index] + ".mp3.vd"));
                        }
                        else
                        {
                            //APIs level 28 and less
                            outputAudio = new FileOutputStream(outputFile(baseFolderPaths[index], fileNames[index] + qualities[index] + ".mp3.vd"));
                        }

                        //Variables
                        byte tempDataAudio[] = new byte[1024];
                        int countAudio;
                        //Run the notification progress bar task to animate
                        progressTasks[index].run();
                        while ((countAudio = inputAudio.read(tempDataAudio)) != -1)
                        {
                            if (!cancelled[index])
                            {
                                outputAudio.write(tempDataAudio, 0, countAudio);
                                downloadedBytes[index] += countAudio;
                                // Progress covers both parts: 5,000,000 of 10,000,000 total bytes
                                // gives (0.5 × 100) cast to int, which is 50.
                                progressPercents[index] = (int)(((float) downloadedBytes[index] / (audioLengths[index] + videoLengths[index])) * 100);

                            }
                            else
                            {
                                //Cancelled: stop updating and remove the notification
                                handlers[index].removeCallbacks(progressTasks[index]);
                                // The loop cancels the notification itself as well, since it
                                // learns of the stop only at its next chunk.
                                notificationManagers[index].cancel(downloadIds[index]);

                                // Cleanup deletes the files at the input paths supplied in the
                                // intent, and each deletion failure is ignored so that the other
                                // still runs.
                                try
                                {
                                    //Deleting audio file
                                    File fileAudio = new File(audioInputPaths[index]);
                                    if (fileAudio.exists())
                                    {
                                        fileAudio.delete();
                                    }
                                }
                                catch (Exception e)
                                {}
                                try
                                {
                                    //Deleting video file
                                    File fileVideo = new File(videoInputPaths[index]);
                                    if (fileVideo.exists())
                                    {
                                        fileVideo.delete();
                                    }
                                }
                                catch (Exception e)
                                {}

                                // The break leaves the loop, so the streams below are still
                                // flushed and closed after a stop.
                                break;
                            }
                        }
                        //flush and close output stream
                        outputAudio.flush();
                        outputAudio.close();
                        inputAudio.close();
                        //Switch to the video phase
                        isHiddenMp3[index] = false;
                        isFacebookVideos[index] = true;

                        //Download Video, unless the audio phase was cancelled
                        if (isFacebookVideos[index] && !cancelled[index])
                        {
                            try
                            {
                                //Reconnect and read the sizes again
                                URL urlVid = new URL(videoUrls[index]);
                                URLConnection urlConnectionVid = urlVid.openConnection();
                                urlConnectionVid.connect();
                                URLConnection urlConnectionAud = new URL(audioUrls[index]).openConnection();
                                urlConnectionAud.connect();
                                videoLengths[index] = urlConnectionVid.getContentLength();
                                audioLengths[index] = urlConnectionAud.getContentLength();
                                totalSizesMb[index] = (videoLengths[index] + audioLengths[index]) / 1e6f;
                                //download the file
                                InputStream inputVid = new BufferedInputStream(urlVid.openStream(), 8192);
                                OutputStream outputVid;
                                //Create output file
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                                {
                                    outputVid = new FileOutputStream(outputFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/", fileNames[index] + qualities[index] + ".mp4.vd"));
                                }
                                else
                                {
                                    outputVid = new FileOutputStream(outputFile(baseFolderPaths[index], fileNames[index] + qualities[index] + ".mp4.vd"));
                                }

                                //variables
                                byte tempDataVid[] = new byte[1024];
                                int countVid;
                                while ((countVid = inputVid.read(tempDataVid)) != -1)
                                {
                                    if (!cancelled[index])
                                    {
                                        outputVid.write(tempDataVid, 0, countVid);
                                        downloadedBytes[index] += countVid;
                                        // Same whole-download percentage as the audio loop, so the
                                        // bar continues without resetting between parts.
                                        progressPercents[index] = (int)(((float) downloadedBytes[index] / (audioLengths[index] + videoLengths[index])) * 100);

                                    }
                                    else
                                    {
                                        //Cancelled: stop updating and remove the notification
                                        handlers[index].removeCallbacks(progressTasks[index]);
                                        // As in the audio loop, the notification is removed here
                                        // as well as in the stop receiver.
                                        notificationManagers[index].cancel(downloadIds[index]);


                                        try
                                        {
                                            //Deleting audio file
                                            File fileAudio = new File(audioInputPaths[index]);
                                            if (fileAudio.exists())
                                            {
                                                fileAudio.delete();
                                            }
                                        }
                                        catch (Exception e)
                                        {}
                                        try
                                        {
                                            //Deleting video file
                                            File fileVideo = new File(videoInputPaths[index]);
                                            if (fileVideo.exists())
                                            {
                                                fileVideo.delete();
                                            }
                                        }
                                        catch (Exception e)
                                        {}

                                        break;
                                    }
                                }
                                //Flush and close output stream
                                outputVid.flush();
                                outputVid.close();
                                inputVid.close();
                            }
                            catch (Exception e)
                            {
                                // The outer catch deletes both parts, so a failed video is neither
                                // merged nor reported done.
                                throw e;
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        //Avoid animation continue to play after stop
                        handlers[index].removeCallbacks(progressTasks[index]);

                        try
                        {
                            //Deleting audio file
                            File fileAudio = new File(audioInputPaths[index]);
                            if (fileAudio.exists())
                            {
                                fileAudio.delete();
                            }
                        }
                        catch (Exception d)
                        {}
                        try
                        {
                            //Deleting video file
                            File fileVideo = new File(videoInputPaths[index]);
                            if (fileVideo.exists())
                            {
                                fileVideo.delete();
                            }
                        }
                        catch (Exception d)
                        {}

                    }
                }

                //Avoid animation continue to play after stop
                handlers[index].removeCallbacks(progressTasks[index]);

                // Both parts must exist at the intent's input paths before merging is tried. A
                // cancelled or failed download normally has deleted them, so it takes the else
                // branch.
                File checkAudio = new File(audioInputPaths[index]);
                File checkVideo = new File(videoInputPaths[index]);
                //Both parts present: merge them
                if (checkAudio.exists() && checkVideo.exists())
                {
                    // Set by the intent or by the switch after the audio phase. When it is false,
                    // both parts exist but no merge and no broadcast happen here.
                    if (isFacebookVideos[index])
                    {
                        // Broadcasts "done" with isMerging true before merging starts, then "done"
                        // again with isMerging false once merge returns true. When merge returns
                        // false, no further broadcast is sent from here.
                        doneIntents[index] = new Intent(getApplicationContext(), DownloadDone_BroadCast.class).putExtra("id", downloadIds[index]).putExtra("Name", fileNames[index] + qualities[index] + ".mp4").putExtra("url", imageUrls[index]).putExtra("isMerging", true).setAction("DownloadDone" + fileNames[index] + qualities[index] + ".mp4");
                        sendBroadcast(doneIntents[index]);

                        //Merge video and audio
                        MediaMerger helper = new MediaMerger(audioInputPaths[index], videoInputPaths[index], mergedOutputPaths[index], getApplicationContext());

                        try
                        {
                            //Merging
                            if (helper.merge())
                            {
                                //Create intent
                                doneIntents[index] = new Intent(getApplicationContext(), DownloadDone_BroadCast.class).putExtra("id", downloadIds[index]).putExtra("Name", fileNames[index] + qualities[index] + ".mp4").putExtra("url", imageUrls[index]).putExtra("isMerging", false).setAction("DownloadDone" + fileNames[index] + qualities[index] + ".mp4");
                                sendBroadcast(doneIntents[index]);

                            }

                        }
                        catch (final Exception e)
                        {
                            // A merge failure is reported only for a download that was not stopped
                            // by the user.
                            if (!cancelled[index])
                            {
                                errorIntents[index] = new Intent(getApplicationContext(), DownloadDone_BroadCast.class).putExtra("id", downloadIds[index]).putExtra("url", imageUrls[index]).putExtra("Name", fileNames[index] + qualities[index] + ".mp4").putExtra("isMerging", false).setAction("DownloadError" + fileNames[index] + qualities[index] + ".mp4");
                                sendBroadcast(errorIntents[index]);
                            }
                        }

                    }

                }
                else
                {
                    // A stopped download usually reaches this branch after its parts were deleted,
                    // and the cancelled check keeps it from being reported as an error.
                    if (!cancelled[index])
                    {
                        errorIntents[index] = new Intent(getApplicationContext(), DownloadDone_BroadCast.class).putExtra("id", downloadIds[index]).putExtra("url", imageUrls[index]).putExtra("Name", fileNames[index] + qualities[index] + ".mp4").putExtra("isMerging", false).setAction("DownloadError" + fileNames[index] + qualities[index] + ".mp4");
                        sendBroadcast(errorIntents[index]);
                    }
                }

                // The stop receiver goes before the slot is cleared, so no stop broadcast reaches a
                // cleared slot. A stop already received has unregistered it.
                try
                {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered, and this happens when the stop receiver already unregistered
                    // itself.
                    getApplicationContext().unregisterReceiver(stopReceivers[index]);
                }
                catch (IllegalArgumentException alreadyStopped)
                {}

                //Clear slot data; the thread goes last, since onStartCommand hands out a slot once
                //it is null
                notificationManagers[index] = null;
                notificationHelpers[index] = null;
                notificationBuilders[index] = null;
                remoteViews[index] = null;
                downloadIds[index] = -10;
                filePaths[index] = null;
                fileNames[index] = null;
                baseFolderPaths[index] = null;
                imageUrls[index] = null;
                urlFiles[index] = null;
                downloadedBytes[index] = 0;
                totalSizesMb[index] = 0;
                progressPercents[index] = 0;

                //Stop post
                cancelled[index] = false;
                handlers[index] = null;
                stopReceivers[index] = null;
                progressTasks[index] = null;

                //Intents
                errorIntents[index] = null;
                doneIntents[index] = null;
                stopIntents[index] = null;
                stopPendingIntents[index] = null;
                stopFilters[index] = null;
                audioInputPaths[index] = null;
                videoInputPaths[index] = null;
                mergedOutputPaths[index] = null;
                videoUrls[index] = null;
                audioUrls[index] = null;
                audioPaths[index] = null;
                videoPaths[index] = null;
                qualities[index] = null;
                isFacebookVideos[index] = false;
                isHiddenMp3[index] = false;
                audioLengths[index] = 0;
                videoLengths[index] = 0;
                // Nulling the thread is what frees the slot for onStartCommand's search, which is
                // why it comes after every other field.
                downloadThreads[index] = null;

                //Stop foreground
                leaveForeground(index);

            }
        });

        //Start
        downloadThreads[currentIndex].start();

        // START_STICKY asks the system to restart the service after it is killed, and a restart
        // with a null intent stops at the check at the top.
        return START_STICKY;
    }
}
