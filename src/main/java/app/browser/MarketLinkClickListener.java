package app.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class MarketLinkClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final SettingsFragment settingsFragment;

    public MarketLinkClickListener(SettingsFragment settingsFragment, AlertDialog dialog) {
        this.settingsFragment = settingsFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // The store link is built from the fragment's package name. The dialog is dismissed only
        // after startActivity returns.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settingsFragment.getActivity().getPackageName()));
        settingsFragment.startActivity(intent);

        // Dismiss the dialog
        dialog.dismiss();
    }
}
