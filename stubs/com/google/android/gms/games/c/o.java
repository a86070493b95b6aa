// Stand-in for the Play Games services client: the result of loading a leaderboard's top scores.
package com.google.android.gms.games.c;

public interface o extends com.google.android.gms.common.api.n {
	void a();

	a c();

	f d();
}
