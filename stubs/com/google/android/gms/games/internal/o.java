// Stand-in for the Play Games services client: its error log.
package com.google.android.gms.games.internal;

import android.util.Log;

public final class o {
	public static void a(String tag, String message) {
		Log.e(tag, message);
	}
}
