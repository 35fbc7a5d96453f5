/*
 * Handles the update dialog's confirm button by opening the app's store page through a market: URI
 * built from the activity's package name, then dismissing the dialog.
 */
package app.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class MarketClickListener implements View.OnClickListener
{
	public final UpdateCheckCallback owner;
	public final AlertDialog dialog;

	public MarketClickListener(UpdateCheckCallback owner, AlertDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + owner.activity.getPackageName()));
		owner.activity.startActivity(intent);
		// Dismissal follows startActivity; if no app handles the market scheme, startActivity
		// throws and this line is not reached.
		this.dialog.dismiss();
	}
}
