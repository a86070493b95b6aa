/*
 * Holds an integer rectangle with a saved copy for change checks and edge-inclusive point tests,
 * plus a mesh and vertex buffer that release drops.
 */
package com.game.render;

import java.nio.FloatBuffer;

public final class Rect2 {
	QuadMesh mesh = null;
	FloatBuffer vertices = null;
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * The copy written by save and compared by isChanged; it starts at zero.
	 */
	private int savedX;
	private int savedY;
	private int savedWidth;
	private int savedHeight;

	public Rect2() {
		super();
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}

	/**
	 * The casts truncate toward zero, so 2.7 becomes 2 and -1.5 becomes -1.
	 */
	public Rect2(float x, float y, float width, float height) {
		this.x = (int) x;
		this.y = (int) y;
		this.width = (int) width;
		this.height = (int) height;
	}

	public Rect2(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void save() {
		savedX = x;
		savedY = y;
		savedWidth = width;
		savedHeight = height;
	}

	public final void copyFrom(Rect2 rect) {
		x = rect.x;
		y = rect.y;
		width = rect.width;
		height = rect.height;
	}

	/**
	 * Both edges count as inside: with x 10 and width 5, point x 10 and 15 pass while 15.1 fails.
	 */
	public final boolean contains(Vec2 point) {
		if (point.x < x || point.x > x + width) {
			return false;
		}
		if (point.y < y || point.y > y + height) {
			return false;
		}
		return true;
	}

	public final boolean containsPoint(float x, float y) {
		if (x < this.x || x > this.x + this.width) {
			return false;
		}
		if (y < this.y || y > this.y + this.height) {
			return false;
		}
		return true;
	}

	/**
	 * Before any save the saved copy is all zero, so any non-empty rectangle reports a change.
	 */
	public final boolean isChanged() {
		return savedX != x || savedY != y || savedWidth != width
				|| savedHeight != height;
	}

	final void release() {
		mesh = null;
		vertices = null;
	}
}
