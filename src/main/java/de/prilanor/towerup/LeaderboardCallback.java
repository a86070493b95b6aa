/*
 * Turns a leaderboard result into Bundles and passes them to the activity through
 * onLeaderboardLoaded. This happens only when scoresResult.b().f() is 0; any other value does
 * nothing, and exceptions are logged.
 */
package de.prilanor.towerup;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

final class LeaderboardCallback implements com.google.android.gms.common.api.o
{
	private MainActivity activity;

	LeaderboardCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void a(com.google.android.gms.common.api.n result)
	{
		com.google.android.gms.games.c.o scoresResult = (com.google.android.gms.games.c.o)result;
		
		try
		{
			if(scoresResult.b().f() == 0){

				scoresResult.c().b();
				scoresResult.c().c();

				com.google.android.gms.games.c.f items = scoresResult.d();
				// Keys are the positions 0 to count-1 in the returned list, so the order of
				// entries is kept.
				SparseArray<Bundle> scores = new SparseArray<Bundle>();

				int count = items.c();
				
				for(int i=0;i<count;i++)
				{
					com.google.android.gms.games.c.e playerScore = items.b(i);
					
					Bundle publicScore = new Bundle();
					
					publicScore.putString("rank", playerScore.c());
					publicScore.putString("formatScore", playerScore.d());
					publicScore.putLong("score", playerScore.e());
					publicScore.putString("name", playerScore.g());
					publicScore.putString("playerId", playerScore.l().b());
					
					Uri imageUri = playerScore.h();
					
					// The "icon" key is left out when there is no image URI, so readers of the
					// bundle must handle it being absent.
					if(imageUri != null)
						publicScore.putString("icon", imageUri.toString());	
					
					// Divided by 1000 and cast to int, so 1500000000000 becomes 1500000000.
					publicScore.putInt("timestamp", (int)(playerScore.f()/1000l));
					
					scores.put(i, publicScore);
				}
				
				activity.onLeaderboardLoaded(scores);
				
				// Called only after the scores have been copied into Bundles and handed over.
				items.d();
			}
		}
		catch(Exception e){Log.e("GameStudio", "error getleaderboard: " + e.getMessage());}
	}
}
