package com.game.render;

public final class ColorMath {
	/**
	 * Dims the colour channels of src into target by factor; alpha is kept.
	 */
	public static void scale(Color src, Color target, float factor) {
		target.red = src.red * factor;
		target.green = src.green * factor;
		target.blue = src.blue * factor;
		target.alpha = src.alpha;
	}
}
