/*
 * Starts a score request for the leaderboard resource, which PlayerScoreCallback answers later,
 * then calls updateLeaderboard without waiting for that answer.
 */
package de.prilanor.towerup;

import android.util.Log;

import com.google.android.gms.games.c_2;

final class LoadTopScoresTask implements Runnable
{
	/**
	 * Left package-visible so that PlayerScoreCallback can reach the activity through it.
	 */
	MainActivity activity;

	LoadTopScoresTask(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	@Override
	public final void run()
	{
		try
		{
			c_2.f_3.a(activity.apiClient, activity.getString(R.string.leaderboard), 2, 0).a(new PlayerScoreCallback(this));
			activity.updateLeaderboard();
		}
		catch(Exception e){Log.e("GameStudio", "error loadTopScores: " + e.getMessage());}
	}
}
