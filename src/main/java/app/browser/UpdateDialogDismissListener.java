package app.browser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;

public class UpdateDialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    /**
     * The callback argument is ignored; only the dialog is kept for dismissal.
     */
    public UpdateDialogDismissListener(Response.Listener<String> callback, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();

    }
}
