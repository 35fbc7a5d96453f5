package app.browser;

import android.view.View;

import b.b.c.g;

public class DialogDismissListener implements View.OnClickListener{
    public final g dialog;

    /**
     * The callback argument is ignored; only the dialog is kept for dismissal.
     */
    public DialogDismissListener(UpdateCheckCallback surroundingObject, g dialog1) {
        this.dialog = dialog1;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
