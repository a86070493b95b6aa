package com.game.render;

/**
 * A screen of the game: updated and drawn once a frame by GameActivity.
 */
public abstract class Screen {
	public abstract void update(float deltaTime);

	public abstract void draw(Color color);

	public abstract void load(TextureCache textures);
}
