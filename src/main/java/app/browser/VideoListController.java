/*
 * Finds .mp4 files under a storage folder, caches their name, path, size, type and duration in the
 * db_Video table, and shows them in a RecyclerView. loadVideos checks the read-storage permission:
 * without it the empty view is shown and permissions are requested; with it a LoadVideosTask runs.
 * The task counts matching files off the main thread, rebuilds the table only when that count
 * differs from the stored row count, then reads the table back column by column and installs a new
 * VideoListAdapter. The swipe refresh spinner runs from task start until its result is shown.
 */
package app.browser;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmerel.videodownloader.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoListController {
    public RecyclerView.LayoutManager layoutManager;
    public LinearLayout listLayout, emptyLayout,loadingLayout;
    public RecyclerView recyclerView;
    public Activity activity;
    public Context context;
    public TextView loadingText;
    public SwipeRefreshLayout swipeRefresh;
    public VideoDatabase database;
    /**
     * Replaced by a new adapter on each load that finds rows; null until the first such load.
     */
    public VideoListAdapter videoAdapter;
    public File storageDir;
    /**
     * Scratch lists filled by the scans; the adapter is built from fresh lists read back from the
     * database, not from these.
     */
    public ArrayList<String> names, durations,sizes,types,paths;




    /**
     * Keeps references to the caller's lists and views; nothing is scanned or loaded until
     * loadVideos is called.
     */
    public VideoListController(Activity activity, Context context, File storageDir, ArrayList<String> paths, LinearLayout loadingLayout,  ArrayList<String> names, ArrayList<String> durations, ArrayList<String> sizes,ArrayList<String> types,
                        RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager,
                        VideoDatabase database, LinearLayout listLayout, LinearLayout emptyLayout,
                        NotificationManager notificationManager,
                        TextView loadingText, SwipeRefreshLayout swipeRefresh, boolean isRefresh) {

        this.activity = activity;
        this.context = context;
        this.storageDir = storageDir;
        this.paths = paths;
        this.names = names;
        this.durations = durations;
        this.sizes=sizes;
        this.types=types;

        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
        this.database = database;
        this.listLayout = listLayout;
        this.emptyLayout = emptyLayout;
        this.swipeRefresh = swipeRefresh;
        this.loadingLayout=loadingLayout;

        this.loadingText = loadingText;



    }

    /*
    Background Work
     */
    public class LoadVideosTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on the main thread before the background work, hiding the list and empty views
         * behind the loading view.
         */
        protected void onPreExecute() {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(true);
        }

        protected String doInBackground(String... args) {
            // Counting pass: names ends up with one entry per .mp4 file found.
            names.clear();
            collectVideoNames(storageDir, names);

            // Only counts are compared: with 12 files on disk and 12 rows stored nothing is
            // rescanned, while 13 files cause every row to be deleted and 13 reinserted; a file
            // swapped for another keeps the count and is not picked up.
            if (database.getVideoNames().size() != names.size()) {
                SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
                SQLiteDatabase readableDatabase = database.getReadableDatabase();
                // Rows are deleted one id at a time, emptying the table before the rescan
                // reinserts each file.
                Cursor cursor = readableDatabase.rawQuery("select id from db_Video", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    sqLiteDatabase.delete("db_Video", "id = ?", new String[]{cursor.getString(0)});
                    cursor.moveToNext();
                }
                cursor.close();
                // scanVideos takes names.size() - 1 as the index into the other lists. The names
                // gathered by the counting pass, and whatever an earlier scan left in the other
                // lists, must therefore be dropped first.
                names.clear();
                paths.clear();
                durations.clear();
                sizes.clear();
                types.clear();
                scanVideos(storageDir, names,paths,durations,sizes,types);
            }
            // The result is unused; onPostExecute reads everything from the database.
            return null;
        }
        protected void onPostExecute(String result) {
            // Back on the main thread, the stored row count decides the state: zero rows shows the
            // empty view.
            if (database.getVideoNames().size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);


            } else {

                ArrayList<String> videoNames = database.getVideoNames();
                ArrayList<String> videoPaths = database.getVideoPaths();

                ArrayList<String> videoDurations = new ArrayList<>();
                // Each column comes from its own query, so the five lists line up only while the
                // table returns rows in the same order for every select.
                Cursor durationCursor = database.getReadableDatabase().rawQuery("select duration from db_Video", null);
                durationCursor.moveToFirst();
                while (!durationCursor.isAfterLast()) {
                    videoDurations.add(durationCursor.getString(0));
                    durationCursor.moveToNext();
                }
                durationCursor.close();

                ArrayList<String> videoSizes = new ArrayList<>();
                Cursor sizeCursor = database.getReadableDatabase().rawQuery("select size from db_Video", null);
                sizeCursor.moveToFirst();
                while (!sizeCursor.isAfterLast()) {
                    videoSizes.add(sizeCursor.getString(0));
                    sizeCursor.moveToNext();
                }
                sizeCursor.close();

                ArrayList<String> videoTypes = new ArrayList<>();
                Cursor typeCursor = database.getReadableDatabase().rawQuery("select type from db_Video", null);
                typeCursor.moveToFirst();
                while (!typeCursor.isAfterLast()) {
                    videoTypes.add(typeCursor.getString(0));
                    typeCursor.moveToNext();
                }
                typeCursor.close();

                videoAdapter = new VideoListAdapter(activity, videoNames,videoPaths,videoDurations,videoSizes,videoTypes,layoutManager, MediaFragment.videoLayout);
                recyclerView.setLayoutManager(layoutManager);
                // setHasFixedSize tells RecyclerView that item changes do not resize the view
                // itself, so it can skip a full relayout.
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(videoAdapter);

                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                try{
                    // Three seconds after showing the list, a check restores the list view if it
                    // was set to GONE in the meantime; any exception while scheduling is
                    // swallowed.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            if(listLayout.getVisibility()==View.GONE){

                                loadingLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.GONE);
                                listLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    handler.postDelayed(r, 3000);
                }catch (Exception e){}



            }
            // Runs on both branches so the spinner stops whenever a load completes.
            swipeRefresh.setRefreshing(false);
        }
    }
    public void showManageStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Permission required");
        builder.setMessage("You have to Allow permission of Manage all files on a storage device would you like to allow it now?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.R)
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // On API 30 and above, and only if all-files access is not yet held, the settings
                // page for this app's all-files access is opened; otherwise Ok just closes the
                // dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        // The package URI points the settings screen at this app instead of the
                        // list of all apps.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                }

            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    public void scanVideos(File videosDir, ArrayList<String> names,ArrayList<String> paths, ArrayList<String> durations,ArrayList<String> sizes,ArrayList<String> types)
    {
        // Recurses depth first into every subfolder; only names ending in lower-case .mp4 are
        // taken, so FILM.MP4 is skipped.
        for (File videoList : videosDir.listFiles()) {
            try {
                if (videoList.isDirectory()) {
                    scanVideos(videoList, names,paths,durations,sizes,types);
                }
                else if (videoList.getAbsolutePath().endsWith(".mp4"))
                {
                    names.add(videoList.getName());
                    paths.add(videoList.getAbsolutePath());
                    try {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        // If the retriever cannot open the file it throws a RuntimeException,
                        // caught below, and the entry gets 0:00.
                        mediaMetadataRetriever.setDataSource(videoList.getAbsolutePath());
                        String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        mediaMetadataRetriever.release();
                        try {
                            // Worked example: 125000 ms gives 125 s, that is 2 minutes and 5
                            // seconds, shown as 2:05 with the seconds padded to two digits;
                            // minutes are not folded into hours, so 3725000 ms shows as 62:05. A
                            // null or non-numeric duration makes Long.valueOf throw
                            // NumberFormatException.
                            long millSecond = Long.valueOf(time);
                            long second = (millSecond / 1000);
                            long min = (second / 60);
                            second = (second % 60);
                            String duration=second < 10 ? (min + ":0" + second):(min + ":" + second) ;
                            durations.add(duration);
                        }
                        catch (NumberFormatException ignored)
                        {
                            durations.add("0:00");
                        }
                    }
                    catch (RuntimeException e)
                    {
                        durations.add("0:00");
                    }
                    // Integer division by 1024 first drops the bytes below a whole kilobyte, then
                    // the float division gives megabytes: 5767168 bytes is 5632 KB, then 5.5,
                    // formatted by ##.## as 5.5; 1.256 would print as 1.26 and whole numbers print
                    // without decimals.
                    Float bytes = (float) (videoList.length() / 1024) / 1024;
                    String size = "##.##";
                    sizes.add(new DecimalFormat(size).format(bytes));
                    // Checking for video format
                    types.add(videoList.getName().toLowerCase().contains("mp4")?"MP4".toUpperCase():"Unknown".toUpperCase());

                    // For the fifth video found index is 4, and element 4 of each list is written
                    // as one row.
                    int index = names.size() - 1;
                    boolean insertedData = database.insertVideo(names.get(index),paths.get(index),sizes.get(index),types.get(index),durations.get(index));
                    if (insertedData)
                    {
                        // The counter is posted to the TextView because this runs on the
                        // background thread and views may only be changed on the main thread;
                        // found is a final local so the Runnable shows the count as of this file.
                        final String found = "Loading Data, Found " + names.size() + " items...";
                        loadingText.post(new Runnable() {
                            public void run() {
                                loadingText.setText(found);
                            }
                        });
                    }
                }
            }
            catch (Exception e)
            {
                // An exception for one file is logged and the loop moves on to the next file.
                Log.d("Error_Data_Music",e.getMessage());
            }
        }
    }

    /**
     * Counting twin of scanVideos: same recursion and .mp4 rule, but it collects names only, with
     * no metadata reads and no database writes.
     */
    public void collectVideoNames(File videosDir, ArrayList<String> names) {
        for (File videoList : videosDir.listFiles()) {
            try {
                if (videoList.isDirectory()) {
                    collectVideoNames(videoList, names);
                } else if (videoList.getAbsolutePath().endsWith(".mp4")) {
                    names.add(videoList.getName());

                }
            } catch (NullPointerException e) {
            }
        }
    }
    public void loadVideos()
    {
        try
        {
            // Both SDK branches perform the same permission check and the same actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Without read permission, the empty state and the permission request run
                    // after a 500 ms delay on a main-thread Handler, and the spinner is stopped
                    // since no task will run.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            requestPermissions();
                            swipeRefresh.setRefreshing(false);

                        }
                    };
                    handler.postDelayed(runnable, 500);
                }else{
                    // A new task is created on each call, since an AsyncTask instance can execute
                    // only once.
                    new LoadVideosTask().execute();
                }
            }
            else
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    public void run() {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    requestPermissions();
                    swipeRefresh.setRefreshing(false);
                }
                };
                handler.postDelayed(runnable, 500);
            }else {
                    new LoadVideosTask().execute();

            }

        }
        }
        catch (NullPointerException ignored)
        {
        }
    }
    public void requestPermissions()
    {
        try
        { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // On API 30 and above, read permission held without all-files access leads to the
            // dialog; read permission missing leads to the system prompt for the listed
            // permissions, with request code 1 passed back to the activity's
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                if (!Environment.isExternalStorageManager())
                {
                    showManageStorageDialog();
                }

            }
            else
            {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,  android.Manifest.permission.MANAGE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            // Below API 30 the prompt appears only when read access is missing, and
            // MANAGE_EXTERNAL_STORAGE is not requested.
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET}, 1);
            }
        }

        }
        catch (Exception ignored)
        {
        }

    }
}
