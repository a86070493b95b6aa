/*
 * Wraps GLES20 texture calls in one shared device. upload must run before setFilter or setWrap,
 * since those act on whatever texture is bound to GL_TEXTURE_2D.
 */
package com.game.render;

import android.opengl.GLES20;

/**
 * The GL device: texture handles, their parameters and the clear colour.
 */
public final class Graphics {
	public static final Graphics device = new Graphics();

	public final int nearestFilter = GLES20.GL_NEAREST;
	public final int linearFilter = GLES20.GL_LINEAR;
	public final int clampWrap = GLES20.GL_CLAMP_TO_EDGE;
	/**
	 * One-element array that genTexture and deleteTexture both reuse, so each call overwrites it.
	 */
	private final int[] handle = new int[1];

	public final int genTexture() {
		GLES20.glGenTextures(1, handle, 0);
		return handle[0];
	}

	public final void deleteTexture(int textureHandle) {
		handle[0] = textureHandle;
		GLES20.glDeleteTextures(1, handle, 0);
	}

	/**
	 * Binds the texture so the next image and parameter calls go to it.
	 */
	public final void upload(Texture texture) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureHandle);
		// Records the binding so SpriteBatch.flush skips glBindTexture when it next draws this
		// texture.
		RenderState.boundTexture = texture;
	}

	public final void setFilter(int min, int mag) {
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, min);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, mag);
	}

	public final void setWrap(int s, int t) {
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, s);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, t);
	}

	public final void setClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}
}
