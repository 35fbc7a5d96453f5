/*
 * RecyclerView adapter for the video list, backed by five parallel string lists indexed by row.
 * Binding fills a row's text, lets Glide load a frame from the file path, drops rows whose file no
 * longer exists from the video store and the list, and attaches a VideoPlayClickListener and a
 * VideoDeleteClickListener holding the bound index. selectCurrent highlights the row at
 * MainActivity.currentPosition and clears the highlight in the music and download lists;
 * removeItem takes a row out of every list and rebinds all rows.
 */
package app.browser;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.R;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    /**
     * Held as passed in; equal indices across the five lists describe one video, and the row count
     * comes from titles.
     */
    public ArrayList<String> titles;
    public ArrayList<String> paths;
    public ArrayList<String> sizes;
    public ArrayList<String> types;
    public ArrayList<String> durations;
    public VideoDatabase videoStore;
    public DownloadDatabase downloadStore;
    public Activity activity;
    public int pendingDeleteIndex=0;
    /**
     * Highlighted row index; -1 matches no row, so nothing is highlighted.
     */
    public int selectedIndex=-1;
    public FrameLayout container;


    public VideoListAdapter(Activity activity, ArrayList<String> names, ArrayList<String> urls, ArrayList<String> durations, ArrayList<String> sizes, ArrayList<String> type, RecyclerView.LayoutManager layoutManager, FrameLayout container){
        this.activity=activity;
        this.titles=names;
        this.paths=urls;
        this.sizes=sizes;
        this.types=type;
        this.durations=durations;
        videoStore=new VideoDatabase(activity);
        downloadStore=new DownloadDatabase(activity);
        this.container=container;
    }
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater=LayoutInflater.from(parent.getContext()) ;
        View videoContainer= inflater.inflate(R.layout.my_custom_list_video,parent,false);

        VideoViewHolder videoViewHolder=new VideoViewHolder(videoContainer);
        return videoViewHolder ;
    }
    /**
     * The empty layout is found through the list's grandparent view, so the video list must sit
     * two levels below the view that holds lin_empty. Each list drops the same index to stay
     * aligned, and the full rebind gives every row listeners with its new index; for example, with
     * rows 0 to 3, removing 2 moves the old row 3 to 2.
     */
    public void removeItem(int position){
        RecyclerView recyclerView=(RecyclerView)activity.findViewById(R.id.recycler_view_video);
        LinearLayout emptylayout=(LinearLayout)((View)recyclerView.getParent().getParent()).findViewById(R.id.lin_empty);

        titles.remove(position);
        paths.remove(position);
        sizes.remove(position);
        durations.remove(position);
        types.remove(position);
        if (titles.size()<1){
            recyclerView.setVisibility(View.INVISIBLE);
            emptylayout.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder videoViewHolder, int i) {
        videoViewHolder.titleView.setText(titles.get(i));
        videoViewHolder.typeView.setText(types.get(i));
        videoViewHolder.sizeView.setText(sizes.get(i)+" MB");
        videoViewHolder.durationView.setText(durations.get(i));
        // Every path goes to Glide directly, over the Black color background, whatever its type.
        Glide.with(activity).load(paths.get(i)).into(videoViewHolder.thumbnailView).getView().setBackgroundColor(activity.getResources().getColor(R.color.Black));
        try {

            // A file that is gone from disk is dropped from the video store and from the list
            // while binding. Any exception here is ignored.
            final String missingPath = paths.get(i);
            // Posted, not done inline, since RecyclerView rejects data changes during binding; the
            // runnable finds the path again because earlier posted removals can shift it, and does
            // nothing if it is gone. The download store keeps its entry.
            if (!new File(paths.get(i)).exists())
            {
                videoStore.deleteByPath(paths.get(i));
                new Handler().post(new Runnable() {
                    public void run() {
                        if (paths.contains(missingPath)) removeItem(paths.indexOf(missingPath));
                    }
                });
            }

        }
        catch (Exception ignored){

        }

        // The index i stays in both listeners until the next rebind.
        videoViewHolder.clickArea.setOnClickListener(new VideoPlayClickListener(this, i));
        if (selectedIndex==i){
            videoViewHolder.clickArea.setBackground(activity.getResources().getDrawable(R.drawable.blackandwhitesquer));
        }
        else {
            videoViewHolder.clickArea.setBackground(activity.getResources().getDrawable(android.R.color.transparent));

        }

        videoViewHolder.moreButton.setOnClickListener(new VideoDeleteClickListener(this, i));


    }
    /**
     * The highlight in the music and download lists is cleared after this row's is set, so only
     * this list shows one. If either static loader is still null, the exception skips the rest.
     */
    public void selectCurrent(){
        try{
            // currentPosition must already name the played row.
            selectedIndex=MainActivity.currentPosition;
            notifyDataSetChanged();
            MusicFragment.loader.adapter.clearSelection();
            DownloadFragment.loader.adapter.clearSelection();
        }
        catch (Exception ignored){

        }
    }
    /**
     * Called from the other lists' selectCurrent; -1 matches no bound index.
     */
    public void clearSelection(){
        try{
            selectedIndex=-1;
            notifyDataSetChanged();
        }
        catch (Exception ignored){

        }

    }



    @Override
    public int getItemCount() {
        return titles.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView sizeView;
        public TextView durationView;
        public TextView typeView;
        public ImageView thumbnailView;
        public ImageView moreButton;
        public LinearLayout clickArea;



        public VideoViewHolder(@NonNull View videoContainer) {
            super(videoContainer);
            titleView=(TextView)videoContainer.findViewById(R.id.txt_title);
            sizeView=(TextView)videoContainer.findViewById(R.id.txt_size);
            durationView=(TextView)videoContainer.findViewById(R.id.txt_duration);
            typeView=(TextView)videoContainer.findViewById(R.id.txt_type);
            thumbnailView=(ImageView)videoContainer.findViewById(R.id.icon_1);
            moreButton=(ImageView)videoContainer.findViewById(R.id.image_morevideo);
            clickArea=(LinearLayout)videoContainer.findViewById(R.id.lin_video_click) ;

        }
    }
}
