/*
 * Bit flags for the effects argument of SpriteBatch.draw.
 */
package com.game.render;

public final class SpriteEffects {
	public static final int FLIP_HORIZONTAL = 1;
}
