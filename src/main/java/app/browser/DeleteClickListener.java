/*
 * Row menu handler for the download list: a click opens a popup from the delete menu, and choosing
 * its delete item removes the file at the row's path from disk. Only when that delete succeeds are
 * the download store and either the video or the audio store cleared and the row taken out through
 * the adapter's removeItem. A Snackbar reports success, failure or a missing file.
 */
package app.browser;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valmerel.videodownloader.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class DeleteClickListener implements View.OnClickListener{
    public final DownloadListAdapter adapter;
    /**
     * Row index captured when the adapter bound this row; it stays current because removeItem
     * rebinds every row with fresh listeners.
     */
    public final int position;

    public DeleteClickListener(DownloadListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu=new PopupMenu(adapter.activity,v);
        popupMenu.inflate(R.menu.deletemenu);
        popupMenu.show();
        // The index is recorded when the menu opens. removeItem later uses position, like the
        // delete itself, since another row's menu may overwrite this shared field before then.
        adapter.pendingDeleteIndex =position;
        // The listener is attached after show(); that still works because a menu item can only be
        // chosen later.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Only this item is handled; any other item returns false so the menu's
                    // default handling applies.
                    case R.id.delete_music:

                        File file=new File(adapter.paths.get(position));
                        if (file.exists())
                        {


                            if (file.delete()){
                                Snackbar snackbar = Snackbar.make(v, "Deleted Succefully.", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                                // Any path containing "mp4", in any case, counts as video and is
                                // cleared from the video store. Every other path is cleared from
                                // the audio store.
                                if (adapter.paths.get(position).toLowerCase().contains("mp4"))
                                {
                                    adapter.downloadStore.deleteByPath(adapter.paths.get(position));
                                    adapter.videoStore.deleteByPath(adapter.paths.get(position));
                                }
                                else {
                                    adapter.downloadStore.deleteByPath(adapter.paths.get(position));
                                    adapter.audioStore.deleteAudio(adapter.paths.get(position));
                                }

                                adapter.removeItem(position);
                            }
                            else {

                                Snackbar snackbar = Snackbar.make(v, "SomeThing Went Wrong...", Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            }

                        }
                        else
                        {

                            // A file that is already gone stays in the list and the stores here;
                            // binding removes such rows the next time it sees them.
                            Snackbar snackbar = Snackbar.make(v, "Not Exist", Snackbar.LENGTH_SHORT);
                            snackbar.show();

                        }





                        return true;

                }
                return false;
            }
        });
    }


}
