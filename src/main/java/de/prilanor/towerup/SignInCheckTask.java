/*
 * Sets signInRequested and, when a client exists, calls d() or b() on it depending on e(); with no
 * client nothing happens.
 */
package de.prilanor.towerup;

final class SignInCheckTask implements Runnable
{
	private MainActivity activity;

	SignInCheckTask(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if(activity.apiClient != null)
		{
			activity.signInRequested = true;
			if(activity.apiClient.e())
				activity.apiClient.d();
			else
				activity.apiClient.b();
		}
	}
}
