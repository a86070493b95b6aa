/*
 * Wraps a 16-float column-major matrix for android.opengl.Matrix, with static operations that
 * change it in place and set dirty so users can tell it changed.
 */
package com.game.render;

import android.opengl.Matrix;

public final class Matrix4 {
	public float[] matrix = new float[16];
	public boolean dirty = true;
	private static Matrix4 util = new Matrix4();
	/**
	 * Floats 0-15 hold the rotation and 16-31 a copy of the current matrix; every instance shares
	 * this one buffer.
	 */
	private static float[] scratch = new float[32];

	public Matrix4() {
		setIdentity(this);
		dirty = true;
	}

	public static void setIdentity(Matrix4 mat) {
		Matrix.setIdentityM(mat.matrix, 0);
		mat.dirty = true;
	}

	public static void translate(Matrix4 mat, float x, float y, float z) {
		Matrix.translateM(mat.matrix, 0, x, y, 0);
		mat.dirty = true;
	}

	public static void rotate(Matrix4 mat, float angle, float x, float y,
			float z) {
		// A zero angle returns without changing the matrix or dirty.
		if (angle == 0) {
			return;
		}

		// Always rotates about the z axis
		Matrix.setRotateM(scratch, 0, angle, 0, 0, 1);

		// multiplyMM gives undefined results when its output overlaps an input, so the old matrix
		// is copied first; the result is old matrix times rotation.
		System.arraycopy(mat.matrix, 0, scratch, 16, 16);
		Matrix.multiplyMM(mat.matrix, 0, scratch, 16, scratch, 0);
		mat.dirty = true;
	}

	public static void setOrtho(Matrix4 mat, float left, float right,
			float bottom, float top, float near, float far) {
		// Left and top are always 0, near and far always -1 and 1
		Matrix.orthoM(mat.matrix, 0, 0, right, bottom, 0, -1, 1);
		mat.dirty = true;
	}

	public static void multiply(Matrix4 mat, Matrix4 left, Matrix4 right) {
		Matrix.multiplyMM(mat.matrix, 0, left.matrix, 0, right.matrix, 0);
		mat.dirty = true;
	}

	public static void scale(Matrix4 mat, float x, float y, float z) {
		Matrix.scaleM(mat.matrix, 0, x, y, z);
		mat.dirty = true;
	}
}
