/*
 * Page that lists downloaded media: onCreateView inflates the layout, opens the download, audio
 * and video stores, picks the download folder and hands all of it, with five row lists, to a
 * DownloadListLoader whose loadData fills the list. A retry tap or a swipe refresh builds new
 * lists and a new loader the same way, so the static loader is the one most recently started.
 * Other adapters reach this list through that static loader to clear its highlight.
 */
package app.browser;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmerel.videodownloader.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadFragment extends Fragment {
    public View rootView ;
    /**
     * These five lists go to each loader in this order; the retry and refresh handlers replace
     * them with new lists rather than clearing them.
     */
    public  ArrayList<String> titles=new ArrayList<>();
    public ArrayList<String> sizes=new ArrayList<>();
    public ArrayList<String> durations=new ArrayList<>();
    public ArrayList<String> types=new ArrayList<>();
    public ArrayList<String> filePaths=new ArrayList<>();

    public RecyclerView.LayoutManager layoutManager;
    /**
     * This is static so other adapters can reach loader.adapter to clear its highlight.
     * It is null from the moment a retry or refresh starts until the new loader is assigned.
     */
    public static DownloadListLoader loader;
    public DownloadDatabase downloadStore;
    public AudioDatabase audioStore;
    public VideoDatabase videoStore;
    public LinearLayout windowLayout;
    public  RecyclerView recyclerView;
    public LinearLayout progressLayout;
    public TextView retryView;
    public ArrayList<String> names;
    public ArrayList<String> urls;
    public File downloadDir;
    public String downloadPath;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout emptyLayout;
    public TextView itemsCountView;
    /**
     * Null when the page is made through the no-argument constructor, and passed on to each loader
     * as it is.
     */
    public NotificationManager notificationManager;

    /**
     * Only the notification manager is kept; it reaches the loader through onCreateView and the
     * two reload handlers.
     */
    public DownloadFragment(NotificationManager mNotifyManager, Context context, MusicNotification musicNotification, NotificationManagerCompat notificationManagerCompat, NotificationCompat.Builder notificationBuilder, RemoteViews notificationLayout){
        this.notificationManager=mNotifyManager;

    }

    /**
     * The system re-creates the page through this one, for instance when the process is restored.
     */
    public DownloadFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView= inflater.inflate(R.layout.fragment_download, container, false);
        recyclerView=(RecyclerView)rootView.findViewById(R.id.recycler_view_download) ;
        layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(true);
        new ArrayList<>();
        urls=new ArrayList<>();
        names=new ArrayList<>();
        TextView textView=(TextView)rootView.findViewById(R.id.txt_dow);
        windowLayout=(LinearLayout)rootView.findViewById(R.id.lindow);
        emptyLayout=(LinearLayout) rootView.findViewById(R.id.lin_empty_download);
        progressLayout=(LinearLayout)rootView.findViewById(R.id.lin_progress);
        audioStore=new AudioDatabase(getContext());
        videoStore=new VideoDatabase(getContext());
        downloadStore=new DownloadDatabase(getContext());
        itemsCountView=(TextView) rootView.findViewById(R.id.txt_items);
        retryView=(TextView)rootView.findViewById(R.id.txt_retry_sownload);
        refreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swp_download) ;

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.red));

        // Above Android P (API 28) files go in the public Downloads directory; on P and below they
        // go in a VideoDownloader folder at the root of external storage. Both the path string and
        // its File are given to every loader.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

            downloadPath = Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getPath();
        } else {
            downloadPath = Environment.getExternalStorageDirectory().getPath() + "/VideoDownloader/";
        }

        downloadDir = new File(downloadPath);

        // The final argument is false for this first load and true for the retry and refresh
        // loads.
        DownloadListLoader downloadListLoader=new DownloadListLoader( getActivity(),getContext(),recyclerView,windowLayout,emptyLayout,downloadStore,audioStore,videoStore,downloadPath,downloadDir,titles,sizes,durations,types,filePaths,progressLayout,layoutManager,notificationManager,itemsCountView,refreshLayout, false);
       loader = downloadListLoader;
        downloadListLoader.loadData();
        // Both handlers reuse the views and stores found above, so they only work after
        // onCreateView has run.
        retryView.setOnClickListener(new RetryDownload());
        refreshLayout.setOnRefreshListener(new RefreshDownload());

        return rootView;
    }
    /**
     * onDestroy, onPause and onResume only defer to Fragment; the lists and the static loader are
     * left as they are.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Retry tap: resets the static loader, gives the fragment new empty lists and starts a new
     * loader on them with the final flag set to true.
     */
    private class RetryDownload implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            loader = null;
            // New list objects rather than clear(), so anything still holding the old lists is not
            // emptied by this step.
            DownloadFragment.this.titles = new ArrayList();
            DownloadFragment.this.sizes = new ArrayList();
            DownloadFragment.this.durations = new ArrayList();
            DownloadFragment.this.types = new ArrayList();
            DownloadFragment.this.filePaths = new ArrayList();
            DownloadListLoader downloadListLoader = new DownloadListLoader(DownloadFragment.this.getActivity(), DownloadFragment.this.getContext(), DownloadFragment.this.recyclerView, DownloadFragment.this.windowLayout, DownloadFragment.this.emptyLayout, DownloadFragment.this.downloadStore, DownloadFragment.this.audioStore, DownloadFragment.this.videoStore, DownloadFragment.this.downloadPath, DownloadFragment.this.downloadDir, DownloadFragment.this.titles, DownloadFragment.this.sizes, DownloadFragment.this.durations, DownloadFragment.this.types, DownloadFragment.this.filePaths, DownloadFragment.this.progressLayout, DownloadFragment.this.layoutManager, DownloadFragment.this.notificationManager, DownloadFragment.this.itemsCountView, DownloadFragment.this.refreshLayout, true);
            loader = downloadListLoader;
            downloadListLoader.loadData();
        }
    }

    /**
     * The swipe refresh runs the same steps as the retry tap; a change to one usually belongs in
     * the other too.
     */
    private class RefreshDownload implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            loader = null;
            DownloadFragment.this.titles = new ArrayList();
            DownloadFragment.this.sizes = new ArrayList();
            DownloadFragment.this.durations = new ArrayList();
            DownloadFragment.this.types = new ArrayList();
            DownloadFragment.this.filePaths = new ArrayList();
            DownloadListLoader downloadListLoader = new DownloadListLoader(DownloadFragment.this.getActivity(), DownloadFragment.this.getContext(), DownloadFragment.this.recyclerView, DownloadFragment.this.windowLayout, DownloadFragment.this.emptyLayout, DownloadFragment.this.downloadStore, DownloadFragment.this.audioStore, DownloadFragment.this.videoStore, DownloadFragment.this.downloadPath, DownloadFragment.this.downloadDir, DownloadFragment.this.titles, DownloadFragment.this.sizes, DownloadFragment.this.durations, DownloadFragment.this.types, DownloadFragment.this.filePaths, DownloadFragment.this.progressLayout, DownloadFragment.this.layoutManager, DownloadFragment.this.notificationManager, DownloadFragment.this.itemsCountView, DownloadFragment.this.refreshLayout, true);
            loader = downloadListLoader;
            downloadListLoader.loadData();
        }
    }
}
