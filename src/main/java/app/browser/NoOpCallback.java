/*
 * Volley error listener whose handler does nothing, so a failed request ends silently.
 */
package app.browser;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valmerel.videodownloader.MainActivity;

public class NoOpCallback implements Response.ErrorListener
{
	public NoOpCallback(MainActivity activity)
	{
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
	}
}
