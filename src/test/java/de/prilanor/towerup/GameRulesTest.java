/*
 * Tests game rule objects directly, each built against an activity started by Host with
 * MainActivity.random seeded to 3 and run for three frames. Tests set fields on the
 * TowerGameScene, such as swing angle, drop speed, height and menu state, before building a
 * GridLayer, FloatingSprite, SpawnPoint or ParticleEmitter. Those objects read the scene when
 * built or advanced. Random-driven checks use bounds wide enough for the sampled counts rather
 * than exact values.
 */
package de.prilanor.towerup;

import com.game.render.Color;
import com.game.render.Vec2;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
	private MainActivity activity;
	private TowerGameScene game;

	@Before
	public void start() {
		MainActivity.random = new Random(3);
		Host host = new Host();
		host.frames(3);
		activity = host.activity;
		game = activity.gameScreen;
	}

	@Test
	public void gridLayerSwingsAboutTheCentreAndFillsItsCells() {
		game.swingAngle = (float)Math.PI / 2;
		game.dropSpeed = 2.5f;
		game.scrollLimit = 900;
		// The layer takes swingSpeed from dropSpeed and offset.y from scrollLimit; offset.x comes
		// to 540 + 540 × sin(angle) − 288, and angle π/2 gives 792.
		GridLayer layer = new GridLayer(3, activity);
		// half the 1080 px view each way about the centre, less half the 576 px floor
		assertEquals(540 + 540 - 288, layer.offset.x, 0.01);
		assertEquals(792, layer.topDest.x);
		assertEquals(2.5f, layer.swingSpeed, 0);
		assertEquals(900, layer.offset.y, 0);
		layer.angle = (float)Math.PI * 1.5f;
		// At 1.5π the sine is −1, so layout moves the layer to 540 − 540 − 288 = −288.
		layer.layout();
		assertEquals(-288, layer.offset.x, 0.01);
		game.pendingDrops = 1;
		// With a drop pending, a new layer starts at the centre: 540 − 288 = 252.
		assertEquals(252, new GridLayer(3, activity).offset.x, 0.01);
		game.pendingDrops = 0;
		activity.tvMode = true;
		// a TV's swing is 1200 px narrower and 600 px further right
		assertEquals(-60 - 60 - 288 + 600, new GridLayer(3, activity).offset.x, 0.01);
		activity.tvMode = false;

		int filled = 0;
		boolean[] seen = new boolean[4];
		// 200 layers cycling through 1 to 5 columns: each group of five gives 15 columns and 30
		// slots, 1200 slots in all.
		for (int i = 0; i < 200; i++) {
			layer = new GridLayer(1 + i % 5, activity);
			// The top image's source rectangle stays inside a sheet sizeVector × 192 wide and
			// high.
			assertTrue(layer.topSource.x + layer.topSource.width <= activity.sizeVector.x * 192);
			assertTrue(layer.topSource.y < activity.sizeVector.y * 192);
			layer.generateCells();
			// Two slots per column, each with as many cells as its count; counts 0 to 3 must each
			// appear at least once.
			assertEquals(layer.columns * 2, layer.counts.length);
			for (int slot = 0; slot < layer.counts.length; slot++) {
				assertEquals(layer.counts[slot], layer.cells[slot].length);
				seen[layer.counts[slot]] = true;
				filled += layer.counts[slot] > 0 ? 1 : 0;
			}
		}
		// 19 % of the 1200 slots
		assertTrue(filled + " filled", filled > 170 && filled < 290);
		assertArrayEquals(new boolean[] {true, true, true, true}, seen);
	}

	@Test
	public void floatingSpriteHoversOrWaitsThenMovesToItsTarget() {
		// Height 100 times speedScale 0.5 adds 50 to y.
		game.height = 100;
		FloatingSprite hover = new FloatingSprite(activity, new Vec2(10, 20));
		hover.wobbleSpeed = 1;
		hover.wobbleRangeY = 10;
		hover.speedScale = 0.5f;
		assertTrue(hover.advance(0.5f));
		assertEquals(10, hover.position.x, 0);
		assertEquals(20 + Math.sin(0.5) * 10 + 50, hover.position.y, 0.01);
		hover.driftSpeed = 2;
		assertTrue(hover.advance(0.25f));
		assertEquals(10 + Math.sin(0.5) * 20, hover.position.x, 0.01);
		// Time accumulates, so 0.5 + 0.25 gives sin(0.75) for y.
		assertEquals(20 + Math.sin(0.75) * 10 + 50, hover.position.y, 0.01);

		game.height = 0;
		FloatingSprite mover = new FloatingSprite(activity, new Vec2(0, -5000), new Vec2(100, -5050), new Vec2(100, 100));
		mover.texture = activity.hoverButton;
		// While game.height is 0 the sprite stays at x 0, and advance still returns true.
		assertTrue(mover.advance(1));
		assertTrue(mover.advance(1));
		assertEquals(0, mover.position.x, 0);
		game.height = 5000;
		// At height 5000 the first half second leaves y at −5000; the next half second brings the
		// sprite to 50, −50.
		assertTrue(mover.advance(0.5f));
		assertEquals(-5000, mover.position.y, 0);
		assertTrue(mover.advance(0.5f));
		assertEquals(50, mover.position.x, 0.01);
		assertEquals(-50, mover.position.y, 0.01);
		// Once advance returns false, x stays at 50.
		assertFalse(mover.advance(0.6f));
		assertEquals(50, mover.position.x, 0.01);
	}

	@Test
	public void spawnPointsScaleInBandsAndStartInTheirRanges() {
		int[] bands = new int[3];
		for (int i = 0; i < 600; i++) {
			boolean menu = i >= 300;
			// Half the spawns come in a run at height 0 and half in the menu at height 1000.
			game.height = menu ? 1000 : 0;
			game.showingMenu = menu;
			SpawnPoint spawn = new SpawnPoint(activity, activity.hoverButton);
			// Scales fall into three bands, 1, 0.8 and 0.5, and speed is 100 × scale, e.g. 80 at
			// 0.8.
			int band = spawn.scale == 1 ? 0 : spawn.scale == 0.8f ? 1 : 2;
			assertTrue(band < 2 || spawn.scale == 0.5f);
			bands[band]++;
			assertEquals(100 * spawn.scale, spawn.speed, 0.001);
			// y in screen terms is the spawn's y plus height scaled as the spawn is, e.g. 800
			// added at scale 0.8 in the menu.
			float y = spawn.position.y + game.height * spawn.scale;
			// two screens from the top in the menu, one higher in a run, and above groundY - 800 at the ground
			assertTrue(y + "", y >= (menu ? 0 : -1920) && y < (menu ? 3840 : 1248));
			// Spawns whose y falls between −400 and 1920 start at x −400; all others start in [0,
			// 880).
			assertEquals(y >= -400 && y <= 1920, spawn.position.x == -400);
			assertTrue(spawn.position.x == -400 || spawn.position.x >= 0 && spawn.position.x < 880);
		}
		for (int count : bands) {
			// Each band holds 150 to 250 of the 600 spawns, around a third.
			assertTrue(count > 150 && count < 250);
		}
	}

	@Test
	public void particlesEmitIntoFreeSlotsAgeMoveFadeAndRetire() {
		ParticleEmitter emitter = new ParticleEmitter(activity);
		CameraController[] particles = (CameraController[])StackingTest.field(emitter, "particles");
		// emit does nothing before start.
		emitter.emit(1);
		assertFalse(particles[0].alive);
		// The position range is the single point 100,50; velocity is drawn between −200,−20 and
		// 200,200, scale between 0.5 and 1, and 0.8 is the life in seconds.
		emitter.start(activity.hoverButton, new Vec2(100, 50), new Vec2(100, 50), new Vec2(200, 200), new Vec2(-200, -20),
				0.5f, 1, 0.8f, 0, 0);
		emitter.spawnOffset = 2;
		// Two particles fill the first two free slots, 0 and 1.
		emitter.emit(2);
		assertTrue(particles[1].alive);
		assertFalse(particles[2].alive);
		CameraController first = particles[0];
		assertEquals(100, first.position.x, 0);
		assertTrue(first.velocity.x >= -200 && first.velocity.x < 200 && first.velocity.y >= -20 && first.velocity.y < 200);
		assertTrue(first.scale >= 0.5f && first.scale < 1);
		float dx = first.velocity.x;
		emitter.update(0.5f);
		// update moves each particle by velocity × dt, so 0.5 s adds half of dx.
		assertEquals(100 + dx * 0.5f, first.position.x, 0.01);
		assertEquals(1, first.cameraX, 0.001);
		emitter.emit(12);
		assertTrue(particles[9].alive);
		emitter.render(Color.WHITE);
		// half a second into a 0.8 s life
		assertEquals(1 - 0.5f / 0.8f, first.color.red, 0.001);
		assertEquals(1, particles[2].color.alpha, 0.001);

		// 0.4 s more takes the first particle to 0.9 s, past its 0.8 s life; particle 2, emitted
		// later, lives on.
		emitter.update(0.4f);
		assertFalse(first.alive);
		assertTrue(particles[2].alive);
		// emit reuses the first free slot, 0, while slot 1 stays free.
		emitter.emit(1);
		assertTrue(first.alive);
		assertFalse(particles[1].alive);
		emitter.update(0.9f);
		emitter.update(0.1f);
		assertFalse(particles[2].alive);
		// With particle 2 gone as well, active is false and emit no longer revives slots.
		assertFalse(emitter.active);
		emitter.emit(1);
		assertFalse(first.alive);
	}
}
