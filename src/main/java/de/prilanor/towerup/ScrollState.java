package de.prilanor.towerup;

import com.game.render.SoundEffect;

public final class ScrollState
{
	float offset;
	/**
	 * Scroll offset and speed kept for the given layer; the speed starts at 0.1.
	 */
	float scrollSpeed = 0.1f;
	SoundEffect layer;

	public ScrollState(SoundEffect effectMap)
	{
		this.layer = effectMap;
	}
}
