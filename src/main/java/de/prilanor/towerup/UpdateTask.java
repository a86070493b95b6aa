/*
 * A Runnable that only calls restorePurchases on the activity when run.
 */
package de.prilanor.towerup;

final class UpdateTask implements Runnable
{
	private MainActivity activity;

	UpdateTask(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.restorePurchases();
	}
}
