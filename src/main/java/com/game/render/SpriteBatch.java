/*
 * Collects quads in a float array, and flush copies them into a direct buffer and draws up to 128
 * with one glDrawElements. add computes each quad's four corners on the CPU, translating to the
 * position and rotating about the origin. Each vertex gets its position, normalised texture
 * coordinates and tint. add flushes first when the texture changes or the array is full. The
 * engine's currentTexture names the texture of the queued quads, and RenderState tracks GL
 * bindings so flush binds only on change. init must run on each new GL context before any flush.
 */
package com.game.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Queues textured quads that share one texture and blend mode and draws them with one call. A
 * new texture, a new blend mode or flush draws what is queued. Positions are in virtual screen
 * units, y down; rotations in radians about the origin, which lands on the given position.
 */
public final class SpriteBatch {
	/**
	 * 128 quads use 512 vertices, well within the unsigned short range of the indices.
	 */
	private static final int MAX_QUADS = 128;
	// x, y, u, v, red, green, blue, alpha
	private static final int VERTEX_FLOATS = 8;
	/**
	 * Applies only the projection; translation and rotation are already baked into the vertices by
	 * add.
	 */
	private static final String VERTEX_SHADER = "uniform mat4 uMatrix;"
			+ "attribute vec2 aPosition; attribute vec2 aTexCoord; attribute vec4 aColor;"
			+ "varying vec2 vTexCoord; varying vec4 vColor;"
			+ "void main() { gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0); vTexCoord = aTexCoord; vColor = aColor; }";
	/**
	 * The tint multiplies the texel, so Color.WHITE draws the texture as it is.
	 */
	private static final String FRAGMENT_SHADER = "precision mediump float; uniform sampler2D uTexture;"
			+ "varying vec2 vTexCoord; varying vec4 vColor;"
			+ "void main() { gl_FragColor = texture2D(uTexture, vTexCoord) * vColor; }";

	private final GameActivity engine;
	final Matrix4 projection = new Matrix4();
	private final Matrix4 transform = new Matrix4();
	private final float[] corner = { 0, 0, 0, 1 };
	private final float[] point = new float[4];
	/**
	 * Staging array: 128 quads × 4 vertices × 8 floats = 4096 floats, and quad n starts at n × 32.
	 */
	final float[] quads = new float[MAX_QUADS * 4 * VERTEX_FLOATS];
	int quadCount = 0;
	BlendMode blendMode = BlendMode.AlphaBlend;
	private final FloatBuffer vertices;
	private final ShortBuffer indices;
	private int program;
	private int matrixUniform;

	SpriteBatch(GameActivity engine) {
		this.engine = engine;
		// The same number of floats in bytes (×4, hence the shift), in native order for GL to
		// read.
		vertices = ByteBuffer.allocateDirect(quads.length << 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
		QuadMesh mesh = new QuadMesh();
		mesh.initBuffers();
		// Six two-byte indices per quad give 12 bytes per quad.
		indices = ByteBuffer.allocateDirect(MAX_QUADS * 12).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int q = 0; q < MAX_QUADS; q++) {
			for (int i = 0; i < 6; i++) {
				// Repeats the template quad's six indices, offset by four vertices per quad, so
				// quad 2 uses vertices 8 to 11.
				indices.put((short)(mesh.indexBuffer.get(i) + q * 4));
			}
		}
		// Rewinds so glDrawElements reads from the first index.
		indices.position(0);
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Builds the shader program; runs again whenever the GL context is new.
	 */
	final void init() {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		// Binding attribute slots 0, 1 and 2 before linking makes them match the indices flush
		// passes to glVertexAttribPointer.
		GLES20.glBindAttribLocation(program, 0, "aPosition");
		GLES20.glBindAttribLocation(program, 1, "aTexCoord");
		GLES20.glBindAttribLocation(program, 2, "aColor");
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);
		matrixUniform = GLES20.glGetUniformLocation(program, "uMatrix");
		// The sampler reads texture unit 0.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
		for (int i = 0; i < 3; i++) {
			GLES20.glEnableVertexAttribArray(i);
		}
		GLES20.glEnable(GLES20.GL_BLEND);
		// Reapplies the current blend mode to the new context.
		setBlendMode(blendMode);
		// Forces flush to send the projection to the newly built program.
		projection.dirty = true;
		// Bindings from an old context no longer exist, so the cache is cleared and flush binds
		// again.
		RenderState.boundTexture = null;
		RenderState.boundBuffer = null;
	}

	final void setProjection(int width, int height) {
		Matrix4.setOrtho(projection, 0, width, height, 0, -1, 1);
	}

	public final void begin() {
		begin(BlendMode.AlphaBlend);
	}

	public final void begin(BlendMode mode) {
		setBlendMode(mode);
	}

	public final void resetBlend() {
		setBlendMode(BlendMode.AlphaBlend);
	}

	/**
	 * Textures and tints are premultiplied, so every mode but NonPremultiplied takes the source
	 * as is.
	 */
	public final void setBlendMode(BlendMode mode) {
		// Queued quads belong to the old mode, so they are drawn before the blend function
		// changes.
		flush();
		blendMode = mode;
		switch (mode) {
		case Additive:
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
			break;
		case AlphaBlend:
			// Premultiplied over: a tint of (0.5,0,0,0.5) adds 0.5 red and keeps half of the
			// destination.
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case Multiply:
			// Result is source × destination plus destination × (1 − source alpha).
			GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case NonPremultiplied:
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			break;
		case Opaque:
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
			break;
		}
	}

	public final void flush() {
		// Returns before any GL call when nothing is queued, so repeated flushes cost nothing.
		if (quadCount == 0) {
			return;
		}
		GLES20.glUseProgram(program);
		if (projection.dirty) {
			GLES20.glUniformMatrix4fv(matrixUniform, 1, false, projection.matrix, 0);
			projection.dirty = false;
		}
		// Every queued quad uses this texture, because add flushes whenever the texture changes.
		Texture texture = engine.currentTexture;
		if (RenderState.boundTexture != texture) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureHandle);
			RenderState.boundTexture = texture;
		}
		// Copies only the used part: 3 quads put 96 floats.
		vertices.position(0);
		vertices.put(quads, 0, quadCount * 4 * VERTEX_FLOATS);
		if (RenderState.boundBuffer != vertices) {
			// The pointers keep the buffer's address, so they are set once for this buffer.
			int[] sizes = { 2, 2, 4 };
			// Offsets of 0, 2 and 4 floats pick position, texture coordinate and colour inside
			// each 32-byte vertex.
			for (int i = 0, offset = 0; i < 3; offset += sizes[i], i++) {
				vertices.position(offset);
				GLES20.glVertexAttribPointer(i, sizes[i], GLES20.GL_FLOAT, false, VERTEX_FLOATS << 2, vertices);
			}
			RenderState.boundBuffer = vertices;
		}
		// Six indices per quad, two triangles each, drawn from the prebuilt index buffer.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, quadCount * 6, GLES20.GL_UNSIGNED_SHORT, indices);
		// The texture stays current, so more quads with it begin the next batch without a rebind.
		quadCount = 0;
	}

	public final void draw(Texture texture, Vec2 position, Color color) {
		draw(texture, position, null, color, 0, Vec2.ZERO, 1, 0);
	}

	public final void draw(Texture texture, Rect2 destination, Color color) {
		draw(texture, destination, null, color, 0, Vec2.ZERO, 0);
	}

	/**
	 * The origin is in source units and scales with the sprite.
	 */
	public final void draw(Texture texture, Vec2 position, Rect2 source, Color color, float rotation, Vec2 origin, float scale, int effects) {
		// Without a source rectangle the whole texture is drawn. Scale applies to size and origin
		// alike, so the pivot stays on the same point of the sprite.
		float width = source == null ? texture.width : source.width;
		float height = source == null ? texture.height : source.height;
		add(texture, source, color, position.x, position.y, width * scale, height * scale, origin.x * scale, origin.y * scale, rotation, effects);
	}

	/**
	 * Stretches the source over the destination; the origin is in destination units, so the
	 * corner lands at the destination's x and y less the origin.
	 */
	public final void draw(Texture texture, Rect2 destination, Rect2 source, Color color, float rotation, Vec2 origin, int effects) {
		add(texture, source, color, destination.x, destination.y, destination.width, destination.height, origin.x, origin.y, rotation, effects);
	}

	public final void drawString(Font font, String text, Vec2 position, Color color) {
		draw(font.text(text), position, color);
	}

	private void add(Texture texture, Rect2 source, Color color, float x, float y, float width, float height, float originX, float originY, float rotation, int effects) {
		// Also flushes when full, so the 129th quad with the same texture starts a new batch.
		if (texture != engine.currentTexture || quadCount == MAX_QUADS) {
			flush();
			engine.currentTexture = texture;
		}
		float u0 = 0, v0 = 0, u1 = texture.width, v1 = texture.height;
		if (source != null) {
			u0 = source.x;
			v0 = source.y;
			u1 = source.x + source.width;
			v1 = source.y + source.height;
		}
		// Texture coordinates are pixel positions divided by texWidth and texHeight: with width
		// 100 and texWidth 128, u1 = 100/128 ≈ 0.78.
		u0 /= texture.texWidth;
		u1 /= texture.texWidth;
		v0 /= texture.texHeight;
		v1 /= texture.texHeight;
		// Swapping u0 and u1 makes the right corners sample the left edge; the geometry does not
		// move.
		if ((effects & SpriteEffects.FLIP_HORIZONTAL) != 0) {
			float u = u0;
			u0 = u1;
			u1 = u;
		}
		Matrix4.setIdentity(transform);
		Matrix4.translate(transform, x, y, 0);
		// Callers pass radians, but the matrix call takes degrees.
		Matrix4.rotate(transform, (float)Math.toDegrees(rotation), 0, 0, 1);
		// Corners in QuadMesh order: top left, top right, bottom right, bottom left.
		int i = quadCount * 4 * VERTEX_FLOATS;
		for (int c = 0; c < 4; c++) {
			boolean right = c == 1 || c == 2;
			boolean bottom = c >= 2;
			// Corners are relative to the origin, so the origin lands on (x, y). With width 64 and
			// originX 32, the left corners start at −32 before the transform.
			corner[0] = (right ? width : 0) - originX;
			corner[1] = (bottom ? height : 0) - originY;
			// corner[3] stays 1, so the translation is applied.
			Matrix.multiplyMV(point, 0, transform.matrix, 0, corner, 0);
			quads[i++] = point[0];
			quads[i++] = point[1];
			quads[i++] = right ? u1 : u0;
			quads[i++] = bottom ? v1 : v0;
			quads[i++] = color.red;
			quads[i++] = color.green;
			quads[i++] = color.blue;
			quads[i++] = color.alpha;
		}
		quadCount++;
	}
}
