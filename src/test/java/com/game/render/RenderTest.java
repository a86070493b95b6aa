/*
 * Exercises the render layer of a game started by Host at its default 720x1280 surface: texture
 * loading and scaling, the per-text font cache, and how the sprite batch fills its float array.
 * Each test gets a fresh engine and its batch from startEngine, then calls loader, font and batch
 * methods directly. Frames are driven as Host drives them, with a draw call followed by 16 ms of
 * main-looper time. Sizes are compared in virtual units, where the screen is 1920 high.
 */
package com.game.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Looper;

import de.prilanor.towerup.Host;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
	/**
	 * Asset path shared by the font tests; the same file is opened with Paint to get reference
	 * measurements.
	 */
	private static final String FONT = "fonts/DejaVuSans-Bold.ttf";
	private GameActivity engine;
	private SpriteBatch batch;

	@Before
	public void startEngine() {
		engine = new Host().activity;
		batch = engine.batch;
	}

	// A unit either way: a scaled bitmap holds whole pixels.
	private static void assertSize(Texture texture, int width, int height) {
		assertEquals(width, texture.width, 1);
		assertEquals(height, texture.height, 1);
	}

	@Test
	public void framesDrawTheMenuFromScaledTextures() {
		for (int i = 0; i < 5; i++) {
			engine.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		// 720x1280 maps a 1920-high virtual screen onto 1280 pixels, so scale is 1280/1920 and the
		// view is 720 × 1920 / 1280 = 1080 units wide.
		assertEquals(1280 / 1920f, engine.scale, 0);
		assertEquals(1080, engine.viewWidth);
		// Zero after the frames: the last frame left nothing queued.
		assertEquals(0, batch.quadCount);
		int loaded = engine.textures.shared.size();
		// The menu frames already loaded this image, so the lookup returns the shared entry and
		// the map does not grow.
		Texture play = engine.textures.loadTexture("GFX/buttonPlay");
		assertEquals(loaded, engine.textures.shared.size());
		assertTrue(play.isUploaded());
		assertSize(play, 500, 200);
		Font font = engine.textures.loadFont(FONT);
		Texture zero = font.text("0");
		// Recreating the surface must re-upload shared textures at the same size, while text
		// textures are made anew, so font.text("0") returns a different object afterwards.
		engine.onSurfaceCreated(null, null);
		assertTrue(play.isUploaded());
		assertSize(play, 500, 200);
		assertNotSame(zero, font.text("0"));
	}

	@Test
	public void texturesLoadAtEveryScreenScale() {
		for (int height : new int[] { 2400, 1920, 1280, 960, 800, 480 }) {
			// Width is height × 9 / 16, e.g. 1920 gives 1080 and 480 gives 270; at each scale the
			// image keeps its 500x200 virtual size.
			engine.onSurfaceChanged(null, height * 9 / 16, height);
			Texture texture = new Texture(engine);
			assertTrue(texture.load("gfx/buttonPlay.png", false));
			assertSize(texture, 500, 200);
		}
		engine.onSurfaceChanged(null, 1080, 1920);
		Texture play = new Texture(engine);
		play.load("gfx/buttonPlay.png", false);
		// 500x200 sits in the corner of a 512x256 texture
		assertEquals(512, play.texWidth);
		assertEquals(256, play.texHeight);
		Texture missing = new Texture(engine);
		// A path with no asset makes load return false and leaves nothing uploaded.
		assertFalse(missing.load("gfx/none", false));
		assertFalse(missing.isUploaded());
	}

	@Test
	public void fontMakesOneTextureOfTheMeasuredSizePerText() {
		Font font = engine.textures.loadFont(FONT);
		font.size = 72;
		// Reference bounds from Paint with the same typeface at size 72, which measure must match
		// exactly.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.createFromAsset(engine.getAssets(), FONT));
		paint.setTextSize(72);
		Rect bounds = new Rect();
		paint.getTextBounds("Tower", 0, 5, bounds);
		Vec2 size = font.measure("Tower");
		assertEquals(bounds.width(), size.x, 0);
		assertEquals(bounds.height(), size.y, 0);
		Texture tower = font.text("Tower");
		// A repeated text returns the cached texture rather than a new one.
		assertSame(tower, font.text("Tower"));
		// 256 more distinct texts make 257 in all, yet the cache ends holding one entry and the
		// texture for "Tower" is no longer uploaded, so the cache does not keep growing.
		for (int i = 0; i < 256; i++) {
			font.text(Integer.toString(i));
		}
		assertFalse(tower.isUploaded());
		assertEquals(1, font.texts.size());
		assertEquals(font.measure("-").x, font.measure("").x, 0);
	}

	@Test
	public void batchQueuesQuadsUntilTextureBlendOrSpaceChanges() {
		Texture play = engine.textures.loadTexture("gfx/buttonPlay");
		Texture star = engine.textures.loadTexture("gfx/star");
		Color tint = new Color(.5f, .25f, 1, .5f);
		// Start from an empty batch so the counts below are of these draws only.
		batch.flush();
		batch.draw(play, new Vec2(100, 200), tint);
		// Same texture, so the second draw queues behind the first instead of flushing.
		batch.draw(play, new Vec2(100, 200), null, tint, 0, Vec2.ZERO, 1, SpriteEffects.FLIP_HORIZONTAL);
		assertEquals(2, batch.quadCount);
		float[] quad = batch.quads;
		// Floats 0 and 1 are the first corner at the draw position; floats 5 and 7 carry the
		// tint's green .25 and alpha .5.
		assertEquals(100, quad[0], 0);
		assertEquals(200, quad[1], 0);
		assertEquals(0, quad[2], 0);
		// Floats 34 and 42 lie 32 floats on from 2 and 10, in the second quad; the horizontal flip
		// swaps those values between its first two corners.
		assertEquals(quad[10], quad[34], 0);
		assertEquals(0, quad[42], 0);
		assertEquals(.25f, quad[5], 0);
		assertEquals(.5f, quad[7], 0);
		// A new texture flushes the two queued quads and binds star, leaving one.
		batch.draw(star, new Vec2(0, 0), tint);
		assertEquals(1, batch.quadCount);
		assertSame(star, engine.currentTexture);
		// Each call to setBlendMode flushes what was queued and records the mode.
		for (BlendMode mode : BlendMode.values()) {
			batch.draw(star, new Vec2(0, 0), tint);
			batch.setBlendMode(mode);
			assertEquals(0, batch.quadCount);
			assertEquals(mode, batch.blendMode);
		}
		float halfWidth = play.width / 2f;
		float halfHeight = play.height / 2f;
		// Rotating 500x200 by π/2 about its centre (250, 100) at 540, 960 puts the first corner at
		// 640, 710 and the opposite one at 440, 1210.
		batch.draw(play, new Vec2(540, 960), null, tint, (float)Math.PI / 2, new Vec2(halfWidth, halfHeight), 1, 0);
		assertEquals(540 + halfHeight, quad[0], .01f);
		assertEquals(960 - halfWidth, quad[1], .01f);
		assertEquals(540 - halfHeight, quad[16], .01f);
		assertEquals(960 + halfWidth, quad[17], .01f);
		// 128 more draws make 129 quads; a count of 1 after them shows the batch flushed when full
		// at 128 and kept the last one.
		for (int i = 1; i < 129; i++) {
			batch.draw(play, new Vec2(0, 0), tint);
		}
		assertEquals(1, batch.quadCount);
	}
}
