// Stand-in for the Play Games services client: the leaderboard and achievement entry points and
// access to a client's service.
package com.google.android.gms.games;

import com.google.android.gms.common.api.e;

public final class c_2 {
	public static final com.google.android.gms.games.c.m f_3 = new com.google.android.gms.games.internal.a.e();
	public static final com.google.android.gms.games.achievement.b g_3 = new com.google.android.gms.games.internal.a.a();

	public static com.google.android.gms.games.internal.c_2 a(e client) {
		return client.c();
	}

	public static com.google.android.gms.games.internal.c_2 a(e client, boolean required) {
		return required || client.e() ? client.c() : null;
	}
}
