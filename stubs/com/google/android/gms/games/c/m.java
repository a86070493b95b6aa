// Stand-in for the Play Games services client: the leaderboard entry points.
package com.google.android.gms.games.c;

import android.content.Intent;

import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.k;

public interface m {
	Intent a(e client);

	k a(e client, String leaderboardId, int timeSpan, int maxResults);

	k a(e client, String leaderboardId, int timeSpan, int collection, int maxResults, boolean forceReload);

	void a(e client, String leaderboardId, long score);
}
