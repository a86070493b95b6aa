// Stand-in for the AdMob interstitial: the ad request builder; the request is the builder itself.
package com.google.android.gms.ads;

public final class e_2 {
	public e_2() {
	}

	public final e_2 a() {
		return this;
	}
}
