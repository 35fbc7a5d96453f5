/*
 * Handles a dialog button by sending the user to the system settings page that grants all-files
 * access, but only on Android 11 or newer and only while this app lacks that access. In every
 * other case, and whichever button was pressed, it does nothing.
 */
package app.browser;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

public class ManageStorageClickListener implements DialogInterface.OnClickListener{
    public final BrowserFragment fragment;

    public ManageStorageClickListener(BrowserFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The annotation only quiets lint about the Android 11 calls; the version check below is what
     * keeps them from running on older devices.
     */
    @TargetApi(Build.VERSION_CODES.R)
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI points the settings page at this app's own entry.
                Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
                intent.setData(uri);
                fragment.startActivity(intent);
            }
        }
    }
}
