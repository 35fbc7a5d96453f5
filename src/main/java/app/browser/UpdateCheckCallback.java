/*
 * Handles a Volley string response that holds version data. It parses a JSON object whose
 * "Version" array lists entries with a "Version Code" and compares each code with the installed
 * app's versionCode. For any newer code it shows a dialog offering an update, which cannot be
 * cancelled. The dialog's two buttons get listener objects holding this callback and the dialog,
 * and MarketClickListener reaches the activity through the public activity field.
 */
package app.browser;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.valmerel.videodownloader.MainActivity;
import com.valmerel.videodownloader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckCallback implements Response.Listener<String>
{
	public final MainActivity activity;

	public UpdateCheckCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onResponse(String json)
	{

		try
		{
			JSONObject root = new JSONObject(json);
			// Expects a body such as {"Version":[{"Version Code":"12", ...}]}. A missing key or
			// malformed text throws JSONException, which is caught at the end, and no dialog
			// appears.
			JSONArray objects = root.getJSONArray("Version");
			for (int i = 0; i < objects.length(); i++)
			{
				JSONObject entry = objects.getJSONObject(i);
				String versionCode = entry.getString("Version Code");
				entry.getString("Version Name");
				try
				{

					// The code string is parsed as an integer before the comparison: "12" against
					// an installed 10 shows the dialog, while "10" against 10 does not. Each newer
					// entry in the array opens its own dialog.
					if (Integer.valueOf(versionCode) > activity.getApplicationContext().getPackageManager()
							.getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionCode)
					{
						final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						View customView = activity.getLayoutInflater().inflate(R.layout.my_custom_update_dialoge, null);
						// With cancel disabled, the back key and taps outside do not close the
						// dialog, so only its two buttons can.
						builder.setCancelable(false);
						((TextView) customView.findViewById(R.id.textView2)).setText("A new version of this app available on Google Play, Whould you like to update now?");
						builder.setView(customView);


						final Button close = customView.findViewById(R.id.btn_close);

						final Button btnOk = customView.findViewById(R.id.btn_ok);
						final AlertDialog dialog = builder.create();

						close.setOnClickListener(new DialogDismissListener(this,dialog));
						btnOk.setOnClickListener(new MarketClickListener(this, dialog));

						dialog.show();


					}
				}

				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}


	}
}
