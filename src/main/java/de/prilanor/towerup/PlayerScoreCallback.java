/*
 * Compares the local high score with the score returned for the LoadTopScoresTask request. A
 * higher returned score replaces the local one and updates the menu label. A lower one sets
 * needsScoreSubmit, and the returned player id is stored either way.
 */
package de.prilanor.towerup;

import android.util.Log;

final class PlayerScoreCallback implements com.google.android.gms.common.api.o
{
	private LoadTopScoresTask task;

	PlayerScoreCallback(LoadTopScoresTask task)
	{
		this.task = task;
	}

	@Override
	public final void a(com.google.android.gms.common.api.n result)
	{
		com.google.android.gms.games.c.n scoreResult = (com.google.android.gms.games.c.n)result;
		
		try
		{
	    	if(scoreResult.b().f() == 0)
	    	{
				com.google.android.gms.games.c.e bestScore = scoreResult.c();

				// Narrowed to int, so a returned score above Integer.MAX_VALUE would wrap.
				int score = (int)bestScore.e();
				
				task.activity.localPlayerId = bestScore.l().b();
				
				if(task.activity.highScore < score)
				{
					task.activity.highScore = score;
					task.activity.menuScreen.highScoreLabel.setText(Integer.toString(task.activity.highScore));
				}
				else
					if(task.activity.highScore > score)
						task.activity.needsScoreSubmit = true;
	    	}
	    	else
	    		if(task.activity.highScore > 0)
	    			task.activity.needsScoreSubmit = true;
		}
		catch(Exception e){Log.e("GameStudio", "error LoadPlayerScoreResult: " + e.getMessage());}
	}
}
