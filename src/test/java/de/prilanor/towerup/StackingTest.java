/*
 * Drives the stacking rules directly: drop lands the swinging floor at a chosen offset from the
 * last one. The tests then check snapping of near-clean drops, overhangs trimmed into falling
 * pieces, the streak bonus that widens floors, the 50th-floor checkpoint with its scroll and
 * particles, and height milestones with achievements, cloud drift and background scroll.
 */
package de.prilanor.towerup;

import android.view.KeyEvent;

import com.google.android.gms.games.internal.c_2;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StackingTest {
	/**
	 * Looks only in the object's own class, so inherited fields are not found; any reflection
	 * failure becomes an AssertionError that fails the test.
	 */
	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Releases the swinging floor dx right of the floor below and runs until it lands.
	 */
	static GridLayer drop(Host host, float dx) {
		TowerGameScene game = host.activity.gameScreen;
		GridLayer floor = game.towers.lastElement();
		// Setting offset.x and dropped directly skips the swing and the input, so the landing spot
		// is exact.
		floor.offset.x = game.lastTowerPos.x + dx;
		floor.dropped = true;
		// Stops after 60 frames so a floor that never lands cannot hang the test; the floor is
		// returned either way.
		for (int i = 0; i < 60 && !floor.landed; i++) {
			host.frames(1);
		}
		return floor;
	}

	@Test
	public void swingingFloorDropsOnTapOrConfirmAndSnaps() {
		Host host = StartPanelTest.panel(0);
		TowerGameScene game = host.activity.gameScreen;
		// Play without the clean first drop that StartPanelTest.play adds.
		host.tap(540, 1124);
		host.frames(2);
		GridLayer floor = game.towers.lastElement();
		float x = floor.offset.x;
		host.frames(5);
		// A move of more than 5 px in five frames shows the floor is swinging.
		assertNotEquals(x, floor.offset.x, 5);
		// letting go of play's touch drops nothing
		assertFalse(floor.dropped);
		// one swing step later the floor hangs a few pixels off the one below
		floor.angle = 6.27f;
		// Center drops it; landing a few pixels off, it snaps to x 60, where the floor below sits.
		StartPanelTest.keys(host, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(floor.dropped);
		host.frames(20);
		assertEquals(1, game.blockCount);
		assertEquals(60, floor.offset.x, 0);
		assertEquals(2, game.dropsLeft);
		assertEquals(3, game.towers.size());
	}

	@Test
	public void cleanStreakPaysBonusAndWidensTowardTheRoom() {
		Host host = StartPanelTest.panel(1000);
		TowerGameScene game = host.activity.gameScreen;
		host.tap(879, 724);
		host.frames(2);
		StartPanelTest.play(host);
		drop(host, 250);
		// From 310, 15 px off snaps back, while 30 px stays at 340.
		assertEquals(310, drop(host, 15).offset.x, 0);
		assertEquals(2, game.dropsLeft);
		assertEquals(340, drop(host, 30).offset.x, 0);
		assertEquals(3, game.dropsLeft);
		drop(host, 0);
		drop(host, 0);
		assertEquals(0, game.scoreCoins);
		// This clean drop pays 40 and widens the floor to 5 columns, 960 px, at x 148, keeping the
		// right edge at 340 + 768 = 1108.
		GridLayer floor = drop(host, 0);
		assertEquals(40, game.scoreCoins);
		assertEquals(5, floor.columns);
		assertEquals(960, floor.topDest.width);
		assertEquals(148, floor.offset.x, 0);
		assertEquals(90, drop(host, -250).offset.x, 0);
		drop(host, 0);
		drop(host, 0);
		// Already 5 columns wide, the floor keeps 960 px at x 90, and three more clean drops make
		// 80 coins.
		floor = drop(host, 0);
		assertEquals(80, game.scoreCoins);
		assertEquals(960, floor.topDest.width);
		assertEquals(90, floor.offset.x, 0);
		assertEquals(5, game.towers.lastElement().columns);
	}

	@Test
	public void overhangIsTrimmedAndItsPieceFalls() {
		Host host = StartPanelTest.panel(0);
		TowerGameScene game = host.activity.gameScreen;
		StartPanelTest.play(host);
		GridLayer base = game.towers.get(1);
		// Landing 250 px right of x 60 keeps 4 columns of 192 px (768) at 310, and the 192 px cut
		// starting at 310 + 768 falls.
		GridLayer right = drop(host, 250);
		assertEquals(4, right.columns);
		assertEquals(310, right.offset.x, 0);
		assertEquals(768, right.topDest.width);
		assertEquals(310 + 768, right.bottomDest.x);
		assertEquals(192, right.bottomDest.width);
		assertTrue(right.cutFalling);
		assertEquals(60 + 192, base.topDest.x);
		assertEquals(4, game.towers.lastElement().columns);
		GridLayer left = drop(host, -300);
		assertEquals(2, left.columns);
		assertEquals(394, left.offset.x, 0);
		assertEquals(384, left.bottomDest.width);
		assertEquals(576, right.topDest.width);
		assertNotNull(right.bottomSprite);
		// The cut piece sinks and fades; 2 s later neither piece is falling.
		float y = left.cutOffset;
		host.frames(10);
		assertTrue(left.cutOffset > y);
		assertTrue(left.cutColor.alpha < 1);
		host.seconds(2);
		assertFalse(left.cutFalling);
		assertFalse(right.cutFalling);
	}

	@Test
	public void everyFiftiethFloorPaysTheCheckpointAndTheViewFollows() {
		Host host = StartPanelTest.panel(0);
		TowerGameScene game = host.activity.gameScreen;
		StartPanelTest.play(host);
		// off by 30 px the drops land cleanly but keep the streak from paying
		for (int i = 0; i < 48; i++) {
			drop(host, i % 2 == 0 ? 30 : -30);
		}
		assertEquals(49, game.blockCount);
		assertEquals(0, game.scoreCoins);
		host.seconds(10);
		// the view has scrolled up at 600 px/s, 9.6 px a frame, until the floor is 364 px from the top
		float top = game.towers.lastElement().offset.y + game.height;
		assertTrue(top + " px", top >= 364 && top < 374);
		assertEquals(50, game.targetBlocks);
		int emitters = ((List<?>)field(game, "activeParticles")).size();
		// The 50th floor pays 100 coins and adds 25 emitters.
		drop(host, 30);
		assertEquals(100, game.scoreCoins);
		assertEquals(50, game.milestoneIndex);
		assertEquals(emitters + 25, ((List<?>)field(game, "activeParticles")).size());
	}

	@Test
	public void heightsBringMilestonesAndAchievementsAndTheSkyMoves() {
		Host host = StartPanelTest.panel(0);
		MainActivity activity = host.activity;
		TowerGameScene game = activity.gameScreen;
		StartPanelTest.play(host);
		assertTrue(activity.signedIn);
		SpawnPoint cloud = (SpawnPoint)((List<?>)field(game, "clouds")).get(0);
		float x = cloud.position.x;
		host.frames(10);
		// Ten frames are 0.16 s, so speed is in px per second.
		assertEquals(x + cloud.speed * 0.16f, cloud.position.x, 0.01);

		List<?> effects = (List<?>)field(game, "effects");
		game.height = 4990;
		host.frames(1);
		assertTrue(effects.isEmpty());
		// Crossing 5000 adds the first effect and the plane achievement.
		game.height = 5010;
		host.frames(1);
		assertEquals(1, effects.size());
		assertEquals(new HashSet<>(Arrays.asList(activity.getString(R.string.achievementplane))), c_2.unlocked);
		game.height = 70010;
		host.frames(10);
		assertEquals(9, effects.size());
		assertEquals(new HashSet<>(Arrays.asList(activity.getString(R.string.achievementplane),
				activity.getString(R.string.achievementballon), activity.getString(R.string.achievementparachute),
				activity.getString(R.string.achievementrocket), activity.getString(R.string.achievementastronaut),
				activity.getString(R.string.achievementalien), activity.getString(R.string.achievementpeopleplanet))),
				c_2.unlocked);

		FloatingSprite stars = (FloatingSprite)((List<?>)field(game, "backgroundSprites")).get(0);
		float y = stars.position.y;
		game.height += 1000;
		host.frames(1);
		// 1000 more height moves the stars 600, a factor of 0.6.
		assertEquals(y + 600, stars.position.y, 0.5);
	}
}
