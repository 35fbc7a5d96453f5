package app.browser;

import android.app.NotificationManager;
import android.content.Context;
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

/**
 * Lists downloaded videos through a static VideoListController, which the retry and swipe actions
 * replace with a new one.
 */
public class VideoListFragment extends Fragment {

    /**
     * Static, so one controller is shared by every instance, and each reload overwrites it.
     */
    public static VideoListController videoLoader;
    public NotificationManager notificationManager;
    public RecyclerView videoList;
    public Context context;
    public RecyclerView.LayoutManager layoutManager;
    public TextView itemsText, retryText;
    public File downloadDir;
    public String downloadPath;
    public LinearLayout contentLayout, emptyLayout, itemsLayout;
    public SwipeRefreshLayout swipeRefresh;
    public VideoDatabase videoDb;
    public ArrayList<String> videoTitles = new ArrayList<>();
    public ArrayList<String> videoPaths = new ArrayList<>();
    public ArrayList<String> videoSizes = new ArrayList<>();
    public ArrayList<String> videoDurations = new ArrayList<>();
    public ArrayList<String> videoTypes = new ArrayList<>();

    /**
     * Only context and notificationManager are kept. The other notification arguments are accepted
     * and dropped.
     */
    public VideoListFragment(Context context, NotificationManager notificationManager, NotificationManagerCompat notificationCompatManager, NotificationCompat.Builder notificationBuilder, RemoteViews remoteViews, MusicNotification videoNotificationUpdater) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    /**
     * The system re-creates the page through this one, for instance when the process is restored.
     * The page then has no context of its own until onCreateView takes the one it is attached to.
     */
    public VideoListFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);

        // Get references for the views
        emptyLayout = rootView.findViewById(R.id.lin_empty);
        contentLayout = rootView.findViewById(R.id.lin);
        videoList = rootView.findViewById(R.id.recycler_view_video);
        layoutManager = new LinearLayoutManager(getContext());
        // The fixed-size hint means item changes are not expected to resize the RecyclerView.
        videoList.setHasFixedSize(true);
        TextView noVideoText = rootView.findViewById(R.id.txt_NoV);
        itemsLayout = rootView.findViewById(R.id.lin_items);
        swipeRefresh = rootView.findViewById(R.id.swp_video);
        itemsText = rootView.findViewById(R.id.txt_items_video);
        retryText = rootView.findViewById(R.id.txt_retry_video);
        // VideoDatabase uses the context given to the constructor, not getContext(), so that context must
        // be usable when the view is created. A page the system re-created has none and takes getContext().
        if (context == null) context = getContext();
        videoDb = new VideoDatabase(context);

        // Get the download directory
        downloadPath = Environment.getExternalStorageDirectory().getPath();
        downloadDir = new File(downloadPath);

        // Swipe refresh colors
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.red));

        // Initilize the video list Controller
        videoLoader = new VideoListController(getActivity(), context, downloadDir, videoTitles, itemsLayout,
                videoPaths, videoSizes, videoDurations, videoTypes, videoList, layoutManager,
                videoDb, contentLayout, emptyLayout, notificationManager,  itemsText,
                swipeRefresh, false);
        // The last argument is false on the first load and true on retry and refresh; its meaning
        // lies in VideoListController.
        videoLoader.loadVideos();

        // Retry button functionality
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                videoLoader = null;
                // New lists are created instead of clearing the old ones. The replaced controller
                // still holds the old lists, and the new controller gets only the new ones.
                videoTitles = new ArrayList<>();
                videoPaths = new ArrayList<>();
                videoSizes = new ArrayList<>();
                videoDurations = new ArrayList<>();
                videoTypes = new ArrayList<>();

                // Initilize the video list Controller
                videoLoader = new VideoListController(getActivity(), context, downloadDir, videoTitles, itemsLayout,
                        videoPaths, videoSizes, videoDurations, videoTypes, videoList, layoutManager,
                        videoDb, contentLayout, emptyLayout, notificationManager, itemsText,
                        swipeRefresh, true);
                videoLoader.loadVideos();
            }
        });

        // Swipe to refesh functionality
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                videoLoader = null;
                // Same rebuild as retry, so both paths leave identical state.
                videoTitles = new ArrayList<>();
                videoPaths = new ArrayList<>();
                videoSizes = new ArrayList<>();
                videoDurations = new ArrayList<>();
                videoTypes = new ArrayList<>();

                // Initilize the video list Controller
                videoLoader = new VideoListController(getActivity(), context, downloadDir, videoTitles, itemsLayout,
                        videoPaths, videoSizes, videoDurations, videoTypes, videoList, layoutManager,
                        videoDb, contentLayout, emptyLayout, notificationManager, itemsText,
                        swipeRefresh, true);
                videoLoader.loadVideos();
            }
        });

        return rootView;
    }

}
