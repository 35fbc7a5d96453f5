/*
 * Binds audio entries kept in five parallel lists (titles, paths, durations, sizes, types) to
 * RecyclerView rows and highlights the row whose index equals playingPosition. Binding also checks
 * each path on disk; a missing file is removed from the audio database at once and from the lists
 * on a later main-thread pass. Row taps go to PlayMusicClickListener, which records the position
 * in MainActivity.currentPosition and calls syncPlayback to move the highlight. The more icon goes
 * to MusicMoreClickListener, whose delete option calls removeItem, and every list change ends in
 * notifyDataSetChanged so all rows rebind with fresh positions.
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

import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.R;

import java.io.File;
import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    public ArrayList<String> durations, titles, paths, sizes, types;
    public Activity activity;
    public FrameLayout adContainer;
    /**
     * Index of the row whose popup menu was opened last; MusicMoreClickListener sets it and uses
     * it when removing the row.
     */
    public int menuPosition = 0;
   public DownloadDatabase historyStore;
    public AudioDatabase musicStore;

    /**
     * -1 means no row is highlighted; any value outside 0 to getItemCount minus 1 also matches no
     * row.
     */
    public int playingPosition = -1;

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_custom_list_music, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, final int position) {
        holder.txt_title.setText(titles.get(position));               // Title
        holder.txt_artist.setText(sizes.get(position) + " MB");    // Size
        holder.txt_type.setText(types.get(position));                 // Format
        holder.txt_duration.setText(durations.get(position));         // Duration
        try {
            // The path is kept as a value so the deferred removal can find the row again by path,
            // even if earlier rows were removed in between and its index shifted.
            final String missingPath = paths.get(position);
            File musicFile = new File(paths.get(position));
            if (!musicFile.exists()) {
                musicStore.deleteAudio(paths.get(position));
                // Removal from the lists is posted rather than done here because RecyclerView
                // rejects notifyDataSetChanged while it is binding or laying out; the contains
                // check skips the removal if the path has already been dropped, for example by an
                // earlier bind of the same item.
                new Handler().post(new Runnable() {
                    public void run() {
                        if (paths.contains(missingPath)) removeItem(paths.indexOf(missingPath));
                    }
                });
            }
        } catch (Exception e) {
        }

        // start playback of this item
        holder.lin_item.setOnClickListener(new PlayMusicClickListener(this, position));
        // Only the row matching playingPosition gets the highlighted background; every other row
        // is reset to transparent, since recycled holders may still carry the old highlight.
        if (playingPosition == position) {
            holder.lin_item.setBackground(activity.getResources().getDrawable(R.drawable.blackandwhitesquer));
        } else {
            holder.lin_item.setBackground(activity.getResources().getDrawable(android.R.color.transparent));
        }
        // The listener captures the position as of this bind; it stays correct because every
        // removal rebinds all rows.
        holder.img_more.setOnClickListener(new MusicMoreClickListener(this, position));

    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lin_item;
        public ImageView img_more;
        public TextView txt_title, txt_duration,txt_type,txt_artist;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);

            txt_title = itemView.findViewById(R.id.txt_title); // Title
            txt_artist = itemView.findViewById(R.id.txt_artist);// Size
            txt_type = itemView.findViewById(R.id.txt_type);   // Type
            txt_duration = itemView.findViewById(R.id.txt_duration); // Duration
            img_more = itemView.findViewById(R.id.image_more); //More Icon
            lin_item = itemView.findViewById(R.id.lin_music_click);  //Item
        }
    }

    /**
     * This clears the highlight in the video and download lists through their static fields. If
     * either field is still null, the exception is swallowed after playingPosition is set.
     */
    public void syncPlayback() {
        try {
            // Copies the shared playback index set by PlayMusicClickListener, then rebinds so only
            // that row carries the highlight.
            playingPosition = MainActivity.currentPosition;
            notifyDataSetChanged();
            // clear the selection in the video and download lists
            VideoListFragment.videoLoader.videoAdapter.clearSelection();

            DownloadFragment.loader.adapter.clearSelection();
        } catch (Exception e) {
        }
    }

    public void removeItem(int position) {
        // Both views are looked up in the activity's layout, since the adapter keeps no reference
        // to its RecyclerView.
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view);
        LinearLayout emptyLayout = (LinearLayout) activity.findViewById(R.id.lin_empty);

        // All five lists lose the same index so entries stay aligned; a position outside the list
        // makes the first remove throw IndexOutOfBoundsException before any list is changed.
        durations.remove(position);
        titles.remove(position);
        paths.remove(position);
        sizes.remove(position);
        types.remove(position);
        // When the last entry is gone the list is hidden and the empty layout shown.
        if (durations.size() < 1) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();

    }

    public void clearSelection() {
        try {
            // Resetting to -1 and rebinding removes the highlight from every row.
            playingPosition = -1;
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * The lists are stored by reference, not copied, so removeItem also shrinks the caller's
     * lists; both databases are opened with the activity as context.
     */
    public MusicAdapter(Activity activity, ArrayList<String> titles, ArrayList<String> paths, ArrayList<String> durations, ArrayList<String> sizes, ArrayList<String> types, RecyclerView.LayoutManager gridLayoutManager, FrameLayout adLayout) {
        this.activity = activity;
        this.durations = durations;
        this.titles = titles;
        this.paths = paths;
        this.sizes = sizes;
        this.types = types;
        this.musicStore = new AudioDatabase(this.activity);
        this.historyStore = new DownloadDatabase(this.activity);
        this.adContainer = adLayout;

    }

}
