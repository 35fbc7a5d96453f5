package app.browser;

import android.view.View;

import b.b.c.g;

public class UpdateDialogDismissListener implements View.OnClickListener {
    public final g dialog;

    /**
     * The callback argument is ignored; only the dialog is kept for dismissal.
     */
    public UpdateDialogDismissListener(c.a.b.p.b_2 surroundingObject, g dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

    }
}
