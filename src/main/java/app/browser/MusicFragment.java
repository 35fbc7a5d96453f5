package app.browser;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmerel.videodownloader.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists the audio files on storage through a static MusicLoader, which the retry and swipe actions
 * replace with a new one.
 */
public class MusicFragment extends Fragment {

    /**
     * Static, so one loader is shared by every instance, and each reload overwrites it.
     */
    public static MusicLoader loader;
    public RecyclerView recyclerView;
    public Context context;
    public RecyclerView.LayoutManager layoutManager;
    public TextView itemsText, retryText;
    public File storageDir;
    public LinearLayout musicLayout, emptyLayout, loadingLayout;
    public SwipeRefreshLayout swipeRefresh;
    public AudioDatabase audioDb;
    public ArrayList<String> fileNames = new ArrayList<>();
    public ArrayList<String> filePaths = new ArrayList<>();
    public ArrayList<String> durations = new ArrayList<>();
    public ArrayList<String> sizes = new ArrayList<>();
    public ArrayList<String> types = new ArrayList<>();

    /**
     * Only context is kept. The notification arguments are accepted and dropped.
     */
    public MusicFragment(NotificationManager notificationManager, Context context, MusicNotification notificationUpdater, NotificationManagerCompat notificationManagerCompat, NotificationCompat.Builder notificationBuilder, RemoteViews remoteViews) {
        this.context = context;
    }

    /**
     * The system re-creates the page through this one, for instance when the process is restored.
     */
    public MusicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);

        // Get references for the views
        emptyLayout = rootView.findViewById(R.id.lin_empty);
        musicLayout = rootView.findViewById(R.id.lin_music);
        loadingLayout = rootView.findViewById(R.id.lin_items_music);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(true);
        swipeRefresh = rootView.findViewById(R.id.swp_music);
        itemsText = rootView.findViewById(R.id.txt_items_music);
        retryText = rootView.findViewById(R.id.txt_retry_music);
        // A page the system re-created has no context of its own and takes the one it is attached to.
        if (context == null) context = getContext();
        audioDb = new AudioDatabase(context);

        // The whole storage tree is scanned
        storageDir = Environment.getExternalStorageDirectory();

        // Swipe refresh colors
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.red));

        loadMusic();

        // Retry button functionality
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadMusic();
            }
        });

        // Swipe to refesh functionality
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadMusic();
            }
        });

        return rootView;
    }

    /**
     * New lists are created instead of clearing the old ones, as the video page does.
     */
    public void reloadMusic() {
        fileNames = new ArrayList<>();
        filePaths = new ArrayList<>();
        durations = new ArrayList<>();
        sizes = new ArrayList<>();
        types = new ArrayList<>();
        loadMusic();
    }

    /**
     * Builds a new loader. Without READ_EXTERNAL_STORAGE the empty layout is shown; otherwise the
     * loader runs.
     */
    public void loadMusic() {
        loader = new MusicLoader();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            emptyLayout.setVisibility(View.VISIBLE);
            musicLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        } else {
            loader.execute();
        }
    }

    /**
     * Mirrors the audio files of the storage tree into the db_Audio table, then shows the table
     * through a MusicAdapter.
     */
    public class MusicLoader extends AsyncTask<String, Integer, String> {
        public MusicAdapter adapter;

        protected void onPreExecute() {
            emptyLayout.setVisibility(View.GONE);
            musicLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(true);
        }

        protected String doInBackground(String... args) {
            // A rescan happens only when the number of audio files differs from the number of
            // stored rows.
            ArrayList<File> found = new ArrayList<>();
            collectAudio(storageDir, found);
            if (audioDb.getNames().size() != found.size()) {
                audioDb.getWritableDatabase().delete("db_Audio", null, null);
                int count = 0;
                for (File file : found) {
                    String name = file.getName();
                    // Bytes to MB, at most two decimals.
                    String size = new DecimalFormat("##.##").format((float) (file.length() / 1024) / 1024);
                    String type = name.substring(name.lastIndexOf('.') + 1).toUpperCase();
                    if (audioDb.insertAudio(name, file.getAbsolutePath(), readDuration(file), size, type)) {
                        publishProgress(++count);
                    }
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... count) {
            itemsText.setText(("Loading Data, Found " + count[0] + " items..."));
        }

        protected void onPostExecute(String result) {
            // The list shown comes from the database, in the order the player reads it.
            fileNames.clear();
            filePaths.clear();
            durations.clear();
            sizes.clear();
            types.clear();
            Cursor cursor = audioDb.getReadableDatabase().rawQuery("select name,path,duration,size,type from db_Audio", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                fileNames.add(cursor.getString(0));
                filePaths.add(cursor.getString(1));
                durations.add(cursor.getString(2));
                sizes.add(cursor.getString(3));
                types.add(cursor.getString(4));
                cursor.moveToNext();
            }
            cursor.close();

            if (fileNames.size() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                musicLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                adapter = new MusicAdapter(getActivity(), fileNames, filePaths, durations, sizes, types, layoutManager, MediaFragment.videoLayout);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);

                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                musicLayout.setVisibility(View.VISIBLE);
            }
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Walks the tree recursively for the audio files the player plays (.mp3, .m4a, .ogg).
     */
    public void collectAudio(File folder, ArrayList<File> found) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectAudio(file, found);
            } else if (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".ogg")) {
                found.add(file);
            }
        }
    }

    /**
     * The duration as m:ss, or "0:00" when the file's metadata cannot be read.
     */
    public static String readDuration(File file) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            String duration = MediaFragment.formatTime(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mediaMetadataRetriever.release();
            return duration.isEmpty() ? "0:00" : duration;
        } catch (Exception e) {
            return "0:00";
        }
    }
}
