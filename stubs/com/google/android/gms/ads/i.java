// Stand-in for the AdMob interstitial: every load succeeds at once and showing closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class i {
	private String adUnitId;
	private a_2 listener;
	private boolean loaded;

	public i(Context context) {
	}

	public final void a(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public final void a(a_2 listener) {
		this.listener = listener;
	}

	public final boolean a() {
		return loaded;
	}

	public final void load(e_2 request) {
		loaded = true;
		if(listener != null) {
			listener.a();
		}
	}

	public final void b() {
		if(!loaded) {
			return;
		}
		loaded = false;
		if(listener != null) {
			listener.c();
		}
	}
}
