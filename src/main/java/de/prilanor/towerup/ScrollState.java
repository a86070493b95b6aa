package de.prilanor.towerup;

import com.game.render.SoundEffect;

public final class ScrollState
{
	float offset;
	/**
	 * Scroll offset and speed kept beside the sound; the speed starts at 0.1.
	 */
	float scrollSpeed = 0.1f;
	SoundEffect sound;

	public ScrollState(SoundEffect sound)
	{
		this.sound = sound;
	}
}
