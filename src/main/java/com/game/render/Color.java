/*
 * Mutable colour whose channels are copied or multiplied field by field, so tints combine in
 * place.
 */
package com.game.render;

/**
 * Tint with premultiplied channels from 0 to 1.
 */
public final class Color {
	/**
	 * Shared and mutable: a change to its fields alters what new Color() starts from.
	 */
	public static final Color WHITE = new Color(1, 1, 1, 1);

	public float red;
	public float green;
	public float blue;
	public float alpha;

	public Color() {
		this(WHITE);
	}

	public Color(Color c) {
		set(c);
	}

	public Color(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public final void set(Color c) {
		red = c.red;
		green = c.green;
		blue = c.blue;
		alpha = c.alpha;
	}

	/**
	 * Multiplying by (1,1,1,0.5) halves alpha only.
	 */
	public final void multiply(Color c) {
		red *= c.red;
		green *= c.green;
		blue *= c.blue;
		alpha *= c.alpha;
	}
}
