/*
 * Forwards two ads-library callbacks to the activity reached through StartupTask: one flags the
 * interstitial as loaded, the other opens the menu.
 */
package de.prilanor.towerup;

import com.google.android.gms.ads.a_2;

final class AdEventListener extends a_2
{
	private StartupTask startup;

	AdEventListener(StartupTask startup)
	{
		this.startup = startup;
	}

	/**
	 * Sets interstitialLoaded, which InterstitialShowTask clears again when showing.
	 */
	@Override
	public final void a()
	{
		startup.activity.interstitialLoaded = true;
	}
	
	@Override
	public final void c()
	{
		startup.activity.startMenu();
	}	
}
