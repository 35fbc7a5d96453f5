package app.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import b.b.c.g;

public class MarketLinkClickListener implements View.OnClickListener {
    public final g dialog;
    public final SettingsFragment settingsFragment;

    public MarketLinkClickListener(SettingsFragment settingsFragment, g dialog) {
        this.settingsFragment = settingsFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // The store link is built from the fragment's package name. The dialog is dismissed only
        // after z0 returns.
        Intent my_app_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settingsFragment.g().getPackageName()));
        settingsFragment.z0(my_app_intent);

        // Dismiss the dialog
        dialog.dismiss();
    }
}
