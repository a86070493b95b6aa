/*
 * Float helpers for picking, limiting and converting values, and for box overlap.
 */
package com.game.render;

public final class MathUtil {
	public static float min(float a, float b) {
		return a < b ? a : b;
	}

	public static float max(float a, float b) {
		return a > b ? a : b;
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : (value > max ? max : value);
	}

	public static float toRadians(float degrees) {
		return degrees * (float)Math.PI / 180.0f;
	}

	/**
	 * True when the two boxes overlap.
	 */
	public static boolean hitTest(float x1, float y1, float w1, float h1, float x2, float y2, float w2, float h2) {
		// Edges are strict: boxes that only touch, as with x1=0, w1=10 and x2=10, do not overlap.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
