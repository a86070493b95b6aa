// Stand-in for the AdMob interstitial: the listener told when an ad loads and when it closes.
package com.google.android.gms.ads;

public abstract class a_2 {
	public void a() {
	}

	public void c() {
	}
}
