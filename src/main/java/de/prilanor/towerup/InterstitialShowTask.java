package de.prilanor.towerup;

final class InterstitialShowTask implements Runnable
{
	private MainActivity activity;

	InterstitialShowTask(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Otherwise the menu opens directly; on success interstitialLoaded clears and cooldown is set
		// to 120.
		if(activity.interstitialAd != null && activity.interstitialAd.a())
		{
			activity.interstitialLoaded = false;
			activity.interstitialAd.b();
			activity.cooldown = 120.0f;
		}
		else
			activity.startMenu();
	}
}
