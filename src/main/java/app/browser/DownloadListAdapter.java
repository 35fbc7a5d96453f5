/*
 * RecyclerView adapter for the downloads list, backed by five parallel string lists indexed by
 * row. Binding shows a row's text, loads a thumbnail with Glide, drops rows whose file has
 * vanished, and attaches a PlayClickListener and a DeleteClickListener that carry the bound index.
 * Playing a row sets MainActivity.currentPosition and calls selectCurrent, which highlights that
 * index here and clears the highlight in the music and video lists; removeItem deletes a row from
 * all five lists and rebinds everything.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.R;

import java.io.File;
import java.util.ArrayList;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadViewHolder> {

    /**
     * The lists are used as given, not copied; the same index in each describes one file, and
     * getItemCount takes the count from titles.
     */
    public ArrayList<String> titles;
    public ArrayList<String> paths;
    public ArrayList<String> sizes;
    public ArrayList<String> types;
    public ArrayList<String> durations;
    public DownloadDatabase downloadStore;
    public AudioDatabase audioStore;
    public VideoDatabase videoStore;
    public Activity activity;
    public FrameLayout container;
    /**
     * Set by DeleteClickListener when its menu opens; -1 until then.
     */
    public int pendingDeleteIndex =-1;
    /**
     * Row index to highlight, or -1 for none, since no bound index is negative.
     */
    public int selectedIndex =-1;
    public ThumbnailLoader thumbnailLoader;



    public DownloadListAdapter(Activity activity, ArrayList<String> names, ArrayList<String> urls, ArrayList<String> duration, ArrayList<String> size, ArrayList<String> type, RecyclerView.LayoutManager layoutManager, FrameLayout container){
        this.activity=activity;
        this.titles=names;
        this.paths=urls;
        this.sizes=size;
        this.types=type;
        this.durations=duration;
        downloadStore=new DownloadDatabase(activity);
        audioStore=new AudioDatabase(activity);
        videoStore=new VideoDatabase(activity);
        this.container=container;
        thumbnailLoader =new ThumbnailLoader(activity);
    }
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater=LayoutInflater.from(parent.getContext()) ;
        View videoContainer= inflater.inflate(R.layout.my_cutom_list_download,parent,false);

        DownloadViewHolder videoViewHolder=new DownloadViewHolder(videoContainer);
        return videoViewHolder ;
    }
    /**
     * Removes index position from all five lists so they stay aligned; position must be in range
     * for each. Example: with three rows, removing 1 shifts the old row 2 to 1, and
     * notifyDataSetChanged rebinds every row so its click listeners get the new index. The views
     * are found through the activity, so the download page's layout must be attached there.
     */
    public void removeItem(int position){
        RecyclerView recyclerView=(RecyclerView)activity.findViewById(R.id.recycler_view_download);
        LinearLayout emptylayout=(LinearLayout)activity.findViewById(R.id.lin_empty_download);
        LinearLayout windowlayout=(LinearLayout)activity.findViewById(R.id.lindow);
        titles.remove(position);
        paths.remove(position);
        sizes.remove(position);
        durations.remove(position);
        types.remove(position);
        // When the last row goes, the list and its window layout are hidden and the empty layout
        // is shown.
        if (titles.size()<1){
            recyclerView.setVisibility(View.INVISIBLE);
            windowlayout.setVisibility(View.GONE);
            emptylayout.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder videoViewHolder, int i) {
        videoViewHolder.titleView.setText(titles.get(i));
        videoViewHolder.sizeView.setText(sizes.get(i)+" MB");
        videoViewHolder.durationView.setText(durations.get(i));
        videoViewHolder.typeView.setText(types.get(i));
          // A path ending in mp4, in any case, lets Glide read a frame from the file itself; any
          // other path gets a bitmap from ThumbnailLoader over the purble color.
          if (paths.get(i).toLowerCase().endsWith("mp4")){
              Glide.with(activity).load(paths.get(i)).into(videoViewHolder.thumbnailView);
          }
          else {
              // The thumbnail bitmap is loaded as a plain model so the cache strategy below applies
              Glide.with(activity).load((Object) thumbnailLoader.loadThumbnail(paths.get(i))).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                      .into(videoViewHolder.thumbnailView).getView().setBackgroundColor(activity.getResources().getColor(R.color.purble));
          }
        try {

            // A missing file is dropped from the download store and from the list while binding,
            // and the video store is left alone. Any exception here is ignored.
            final String missingPath = paths.get(i);
            // The removal is posted rather than done now because RecyclerView does not allow its
            // data to change while it is binding. The runnable looks the path up again since
            // earlier removals may have shifted it, and does nothing if it is already gone.
            // Example: missing files at rows 0 and 1 both post, the first removes row 0, and the
            // second then finds its path at 0.
            if (!new File(paths.get(i)).exists())
            {
                downloadStore.deleteByPath(paths.get(i));
                new Handler().post(new Runnable() {
                    public void run() {
                        if (paths.contains(missingPath)) removeItem(paths.indexOf(missingPath));
                    }
                });
            }

        }
        catch (Exception ignored){

        }
        // Both listeners keep the index i; the full rebind in removeItem replaces them after rows
        // shift.
        videoViewHolder.clickArea.setOnClickListener(new PlayClickListener(this, i));
        if (selectedIndex ==i){
            videoViewHolder.clickArea.setBackground(activity.getResources().getDrawable(R.drawable.blackandwhitesquer));
        }
        else {
            videoViewHolder.clickArea.setBackground(activity.getResources().getDrawable(android.R.color.transparent));

        }

        videoViewHolder.moreButton.setOnClickListener(new DeleteClickListener(this, i));


    }
    /**
     * The music and video lists' highlight is cleared after this row's is set. If either static
     * loader is still null, the exception skips the rest.
     */
    public void selectCurrent(){
        // MainActivity.currentPosition must already hold the played row, as PlayClickListener sets
        // it before calling here.
        try{
            selectedIndex=MainActivity.currentPosition;
            notifyDataSetChanged();
            MusicFragment.loader.adapter.clearSelection();
            VideoListFragment.videoLoader.videoAdapter.clearSelection();
        }
        catch (Exception ignored){

        }
    }
    /**
     * Called from the video list's selectCurrent through the static loader; notifyDataSetChanged
     * redraws every row without the highlight.
     */
    public void clearSelection(){
        try{
            selectedIndex =-1;
            notifyDataSetChanged();
        }
        catch (Exception ignored){

        }

    }



    @Override
    public int getItemCount() {
        return titles.size();
    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView sizeView;
        public TextView durationView;
        public TextView typeView;
        public ImageView thumbnailView;
        public ImageView moreButton;
        public LinearLayout clickArea;



        public DownloadViewHolder(@NonNull View videoContainer) {
            super(videoContainer);
            titleView=(TextView)videoContainer.findViewById(R.id.txt_title);
            sizeView=(TextView)videoContainer.findViewById(R.id.txt_size);
            durationView=(TextView)videoContainer.findViewById(R.id.txt_duration);
            typeView=(TextView)videoContainer.findViewById(R.id.txt_type);
            thumbnailView=(ImageView)videoContainer.findViewById(R.id.icon_1);
            moreButton=(ImageView)videoContainer.findViewById(R.id.image_morevideo);
            clickArea=(LinearLayout)videoContainer.findViewById(R.id.lin_download_click) ;

        }
    }
}
