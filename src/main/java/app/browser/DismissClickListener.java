package app.browser;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener{

    /**
     * The fragment argument is unused; a click dismisses whichever dialog was clicked.
     */
    public DismissClickListener(BrowserFragment browserFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
