package app.browser;

import com.valmerel.videodownloader.MainActivity;

/**
 * Ignores whatever it receives. The activity argument is not kept.
 */
public class NoOpCallback implements c.a.b.p.a_2
{
	public NoOpCallback(MainActivity activity)
	{
	}

	@Override
	public void a(c.a.b.t t)
	{
	}
}
