package com.game.render;

import java.nio.FloatBuffer;

/**
 * What is bound in GL now, so unchanged state is not bound again.
 */
public final class RenderState {
	static Texture boundTexture;
	static FloatBuffer boundBuffer;
}
