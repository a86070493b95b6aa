package com.game.render;

/**
 * Lets a scene make its own nodes and draw over each node after its subtree.
 */
public interface SceneHooks {
	SceneNode create(GameActivity engine);

	void draw(SceneNode node, Color color);
}
