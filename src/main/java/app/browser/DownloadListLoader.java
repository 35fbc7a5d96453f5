/*
 * Lists the finished .mp4 and .mp3 files at the top level of one download folder, keeps a database
 * table in step with them and shows that table in a RecyclerView. loadData is the entry point: it
 * checks the storage permission and starts a LoadDownloadsTask. The task runs in AsyncTask order
 * and switches between the loading, empty and list layouts and the swipe spinner. Its background
 * step appends to the caller's five lists and rewrites the table. Its UI step reads the table back
 * into new lists for a DownloadListAdapter, which is also stored in the adapter field.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Drives the download list screen. It fills the shared parallel lists from the download folder,
 * mirrors them into the db_Download table, and then builds the adapter from that table.
 */
public class DownloadListLoader {
    public RecyclerView.LayoutManager layoutManager;
    public LinearLayout listLayout, emptyLayout, loadingLayout;
    public RecyclerView recyclerView;
    public Activity activity;
    public Context context;
    public TextView loadingText;
    public SwipeRefreshLayout swipeRefresh;
    public DownloadDatabase database;
    public DownloadListAdapter adapter;
    /**
     * Only this folder's own entries are scanned, not its subfolders.
     */
    public File downloadDir;
    /**
     * Parallel lists owned by the caller: entry i of each describes the same file. Nothing here
     * clears them, so entries from earlier runs stay unless the caller clears them.
     */
    public ArrayList<String> names, sizes, durations, types, paths;

    /**
     * The lists are stored as given, so the task fills the caller's own lists rather than copies.
     * The audio and video stores, the path string and the notification manager are accepted and
     * dropped.
     */
    public DownloadListLoader(Activity activity, Context context, RecyclerView recyclerView, LinearLayout listLayout, LinearLayout emptyLayout,
                              DownloadDatabase database, AudioDatabase audioDatabase, VideoDatabase videoDatabase, String downloadPath, File downloadDir,
                              ArrayList<String> names, ArrayList<String> sizes, ArrayList<String> durations, ArrayList<String> types, ArrayList<String> paths,
                              LinearLayout loadingLayout, RecyclerView.LayoutManager layoutManager, NotificationManager notificationManager,
                              TextView loadingText, SwipeRefreshLayout swipeRefresh, boolean isRefresh) {

        this.activity = activity;
        this.context = context;
        this.recyclerView = recyclerView;
        this.listLayout = listLayout;
        this.emptyLayout = emptyLayout;
        this.database = database;
        this.downloadDir = downloadDir;
        this.names = names;
        this.sizes = sizes;
        this.durations = durations;
        this.types = types;
        this.paths = paths;
        this.loadingLayout = loadingLayout;
        this.layoutManager = layoutManager;
        this.loadingText = loadingText;
        this.swipeRefresh = swipeRefresh;
    }

    /*
    Background Work
     */
    public class LoadDownloadsTask extends AsyncTask<String, Integer, String> {
        /**
         * Only the loading layout stays visible while scanning.
         */
        protected void onPreExecute() {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(true);
        }

        protected String doInBackground(String... args) {
            // A rescan happens only when the number of finished downloads differs from the number
            // of stored rows.
            ArrayList<File> downloads = collectDownloads(downloadDir);
            // Equal counts are taken as up to date even if the files themselves changed. For
            // example, with one file replaced by another, 3 files still match 3 rows, so no rescan
            // happens and the old row stays.
            if (database.getNames().size() != downloads.size()) {
                // Every row is removed before re-inserting, so after this pass the table holds
                // just the files whose insert succeeded.
                database.getWritableDatabase().delete(DownloadDatabase.DB_NAME, null, null);
                for (File file : downloads) {
                    names.add(file.getName());
                    paths.add(file.getAbsolutePath());
                    durations.add(MusicFragment.readDuration(file));
                    // Bytes to MB, at most two decimals.
                    sizes.add(new DecimalFormat("##.##").format((float) (file.length() / 1024) / 1024));
                    // Any name not ending in .mp4, ignoring case, is typed MP3, which covers the
                    // only other extension collectDownloads lets through.
                    types.add(file.getName().toLowerCase().endsWith(".mp4") ? "MP4" : "MP3");

                    // The index of the entry just appended, which is correct even when the lists
                    // already held entries from before.
                    int index = names.size() - 1;
                    if (database.insertDownload(names.get(index), paths.get(index), sizes.get(index), types.get(index), durations.get(index))) {
                        // Progress is published only for rows the database accepted, and the
                        // number shown is the size of the in-memory list.
                        publishProgress(names.size());
                    }
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... count) {
            loadingText.setText(("Loading Data, Found " + count[0] + " items..."));
        }

        /**
         * Runs on the UI thread after the background step, whether or not a rescan happened.
         */
        protected void onPostExecute(String result) {
            // The list shown comes from the database, not from the in-memory lists.
            if (database.getNames().size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                ArrayList<String> downloadNames = new ArrayList<>();
                ArrayList<String> downloadPaths = new ArrayList<>();
                ArrayList<String> downloadSizes = new ArrayList<>();
                ArrayList<String> downloadTypes = new ArrayList<>();
                ArrayList<String> downloadDurations = new ArrayList<>();
                // Columns come back as name, path, size, type, duration. The adapter constructor
                // below takes durations before sizes, so the lists are passed in that order rather
                // than in column order.
                Cursor cursor = database.getReadableDatabase().rawQuery("select name,path,size,type,duration from db_Download", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    downloadNames.add(cursor.getString(0));
                    downloadPaths.add(cursor.getString(1));
                    downloadSizes.add(cursor.getString(2));
                    downloadTypes.add(cursor.getString(3));
                    downloadDurations.add(cursor.getString(4));
                    cursor.moveToNext();
                }
                cursor.close();

                // MediaFragment.videoLayout is a static view reached through the media fragment
                // class, not a field of this loader.
                adapter = new DownloadListAdapter(activity, downloadNames, downloadPaths, downloadDurations, downloadSizes, downloadTypes, layoutManager, MediaFragment.videoLayout);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);

                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
            // The spinner is stopped on both the empty and the filled branch.
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * The finished .mp4 and .mp3 files in the folder; the .vd parts of running downloads are
     * skipped.
     */
    public ArrayList<File> collectDownloads(File folder) {
        ArrayList<File> downloads = new ArrayList<>();
        // listFiles returns null when the folder is missing, is not a directory or cannot be read.
        // The empty result then differs in count from a non-empty table, so the table gets wiped.
        File[] files = folder.listFiles();
        if (files == null) {
            return downloads;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // The extension check ignores case, so .MP4 files are also kept.
            if (file.isFile() && (name.endsWith(".mp4") || name.endsWith(".mp3"))) {
                downloads.add(file);
            }
        }
        return downloads;
    }

    /**
     * Without READ_EXTERNAL_STORAGE the empty layout is shown; otherwise a new LoadDownloadsTask
     * starts.
     */
    public void loadData() {
        // Without the permission nothing is scanned, and the rows already stored are not shown
        // either.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            emptyLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        } else {
            // A new task is made on each call, because one AsyncTask instance can be executed only
            // once.
            new LoadDownloadsTask().execute();
        }
    }
}
