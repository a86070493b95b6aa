package de.prilanor.towerup;

import com.google.android.gms.games.c_2;

final class LeaderboardIntentTask implements Runnable
{
	private MainActivity activity;

	LeaderboardIntentTask(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// LEADERBOARD_REQUEST identifies this result in onActivityResult. Nothing opens while signed
		// out or without a client.
		if(activity.apiClient != null && activity.signedIn)
			activity.startActivityForResult(c_2.f_3.a(this.activity.apiClient), MainActivity.LEADERBOARD_REQUEST);
	}
}
