/*
 * Picks its tile, horizontal offset, speed and mirroring at random, once, in the constructor;
 * nothing here changes them afterwards.
 */
package de.prilanor.towerup;

import com.game.render.Rect2;

public final class RandomLayout
{
	Rect2 tile;
	float offsetX = 0.0f;
	float speed = 0.0f;
	boolean mirrored = false;
	MainActivity activity;
	
	public RandomLayout(MainActivity activity)
	{
		this.activity = activity;
		tile = this.activity.gameScreen.tileRects[MainActivity.randomInt(9) + 1];
		offsetX = MainActivity.randomInt(this.activity.gameScreen.blockWidth - 64);
		speed = MainActivity.randomInt(80) + 10;
		
		if(MainActivity.randomInt(100) > 50)
			mirrored = true;
	}
}
