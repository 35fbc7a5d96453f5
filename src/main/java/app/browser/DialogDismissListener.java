package app.browser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DialogDismissListener implements View.OnClickListener{
    public final AlertDialog dialog;

    /**
     * The callback argument is ignored; only the dialog is kept for dismissal.
     */
    public DialogDismissListener(UpdateCheckCallback callback, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
