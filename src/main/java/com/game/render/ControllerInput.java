package com.game.render;

/**
 * The controller keys of one frame; an axis is -1, 0 or 1.
 */
public final class ControllerInput {
	public boolean confirm;
	public boolean back;
	public float axisX;
	public float axisY;
}
