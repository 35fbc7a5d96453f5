/*
 * Deletes the video file behind one row from its popup menu, then clears its records in the
 * adapter's videoStore and downloadStore by that file's path and drops the row from the list. The
 * path is read at the position captured when the listener was built, while the list removal uses
 * the adapter's shared pendingDeleteIndex.
 */
package app.browser;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valmerel.videodownloader.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

/**
 * Shows the delete menu for one video row and, on delete, removes the file, its rows in both
 * stores, and the list entry.
 */
public class VideoDeleteClickListener implements View.OnClickListener{
    public final VideoListAdapter adapter;
    /**
     * Fixed when the listener is built; the path to delete is read from adapter.paths at this
     * index when delete is chosen.
     */
    public final int position;

    public VideoDeleteClickListener(VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        PopupMenu popupMenu=new PopupMenu(adapter.activity,v);
        popupMenu.inflate(R.menu.deletemenu);
        popupMenu.show();
        // Written as the menu opens, so it holds the row of the menu opened most recently.
        adapter.pendingDeleteIndex =position;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.delete_music:

                        // Database rows are removed only after the file itself is deleted.
                        File file=new File(adapter.paths.get(position));
                        if (file.exists())
                        {
                            if (file.delete()){
                                Snackbar.make(v, "Deleted Succefully.", Snackbar.LENGTH_SHORT).show();
                                adapter.videoStore.deleteByPath(adapter.paths.get(position));
                                adapter.downloadStore.deleteByPath(adapter.paths.get(position));
                                adapter.removeItem(adapter.pendingDeleteIndex);
                            }
                            else {
                                Snackbar.make(v, "SomeThing Went Wrong...", Snackbar.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            // A missing file leaves both stores and the list unchanged.
                            Snackbar.make(v, "Not Exist", Snackbar.LENGTH_SHORT).show();
                        }
                        return true;

                }
                // Any other menu item is left unhandled.
                return false;
            }
        });
    }


}
