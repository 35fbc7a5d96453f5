/*
 * Opens the delete popup for one music row and carries out the deletion. On the delete item it
 * removes the file from storage and, only if that succeeds, drops the entry from the audio and
 * download databases and from the owner adapter's lists. A failed delete or a missing file is
 * reported in a snackbar and leaves the lists unchanged.
 */
package app.browser;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valmerel.videodownloader.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

public class MusicMoreClickListener implements View.OnClickListener {
    public final MusicAdapter owner;
    public final int position;

    public MusicMoreClickListener(MusicAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        PopupMenu popupMenu = new PopupMenu(owner.activity, view);
        popupMenu.inflate(R.menu.deletemenu);
        popupMenu.show();
        // menuPosition is set as the menu opens, so removeItem below removes the row this menu
        // belongs to.
        owner.menuPosition = position;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId() == R.id.delete_music) {
                    File musicFile = new File(owner.paths.get(position));
                    if (musicFile.exists()) {
                        if (musicFile.delete()) {
                            Snackbar.make(view, "Deleted Successfully", Snackbar.LENGTH_SHORT)
                                    .show();
                            // Both databases are cleaned before removeItem, because removeItem
                            // drops this path from owner.paths and position would then point at
                            // another entry.
                            owner.musicStore.deleteAudio(owner.paths.get(position));
                            owner.historyStore.deleteByPath(owner.paths.get(position));
                            owner.removeItem(owner.menuPosition);
                        } else {
                            Snackbar.make(view, "SomeThing Went Wrong...", Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(view, "Not Exist", Snackbar.LENGTH_SHORT)
                                .show();
                    }
                    // true marks the delete item as handled; false lets any other menu item fall
                    // through to other handlers.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


}
