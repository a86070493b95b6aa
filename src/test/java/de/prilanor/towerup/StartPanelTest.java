/*
 * Tests the start panel that slides in after play on the menu. Its three items sit at y 724: a
 * 500-credit life at x 201 (at most 3), the 1000-credit start floors at 540 and 1000-credit double
 * coins at 879. A buy is refused with only a sound when credits are short or lives are full. Items
 * can be picked by touch, d-pad or controller, and play starts the run. The static helpers here
 * are shared with the other test classes.
 */
package de.prilanor.towerup;

import android.view.KeyEvent;

import com.google.android.gms.games.internal.c_2;

import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPanelTest {
	/**
	 * The start panel, slid in, after play in the menu with the given credits.
	 */
	static Host panel(int credits) {
		// Resetting c_2 and seeding random with 7 makes each test using the panel start alike.
		c_2.reset();
		MainActivity.random = new Random(7);
		Host host = new Host();
		host.frames(25);
		// Set after the Host is built, so it replaces whatever was loaded at start.
		host.activity.credits = credits;
		host.tap(540, 1000);
		host.frames(60);
		return host;
	}

	/**
	 * Taps the panel's play, then drops the first floor cleanly.
	 */
	static void play(Host host) {
		// (540, 1124) is the panel's play button.
		host.tap(540, 1124);
		host.frames(2);
		StackingTest.drop(host, 0);
		host.frames(5);
	}

	static void keys(Host host, int... codes) {
		for (int code : codes) {
			host.key(code);
			host.frames(1);
		}
	}

	static void taps(Host host, int count, float x) {
		for (int i = 0; i < count; i++) {
			host.tap(x, 724);
			host.frames(2);
		}
	}

	private static int sounds(MainActivity activity) {
		// Counts sounds through the private playedSounds list of Robolectric's shadow of the
		// activity's SoundPool; a refused buy still plays one.
		return ((List<?>)StackingTest.field(shadowOf(activity.soundPool), "playedSounds")).size();
	}

	@Test
	public void itemsBoughtThenPlayStartsWithTwentyFloors() {
		Host host = panel(2500);
		MainActivity activity = host.activity;
		TowerGameScene game = activity.gameScreen;
		assertSame(game, activity.screen);
		assertTrue(game.waitingToStart);
		taps(host, 1, 201);
		taps(host, 1, 540);
		taps(host, 1, 879);
		// 2500 = 500 for a life + 1000 for start floors + 1000 for double coins.
		assertEquals(0, activity.credits);
		assertEquals(1, game.livesLeft);
		assertEquals(20, game.pendingDrops);
		assertTrue(game.doubleCoins);
		host.tap(540, 1124);
		host.frames(5);
		// a floor that misses while another is queued behind it costs the rescue's life
		GridLayer missed = game.towers.lastElement();
		// Moving the floor far off and queueing another with addTower(5) makes a miss while a
		// floor is queued.
		missed.offset.x = -2000;
		game.addTower(5);
		host.seconds(2);
		assertEquals(0, game.livesLeft);
		assertFalse(game.towers.contains(missed));
		// paused, the queued floors wait
		keys(host, KeyEvent.KEYCODE_BACK);
		int pending = game.pendingDrops;
		int blocks = game.blockCount;
		host.seconds(3);
		assertEquals(pending, game.pendingDrops);
		assertEquals(blocks, game.blockCount);
		keys(host, KeyEvent.KEYCODE_BACK);
		host.seconds(8);
		assertFalse(game.waitingToStart);
		assertEquals(0, game.pendingDrops);
		assertEquals(21, game.blockCount);
	}

	@Test
	public void tooFewCreditsOrFullLivesChangeNothing() {
		Host host = panel(400);
		MainActivity activity = host.activity;
		TowerGameScene game = activity.gameScreen;
		// 400 is short of every price, so three taps play three sounds and change nothing.
		int played = sounds(activity);
		taps(host, 1, 201);
		taps(host, 1, 540);
		taps(host, 1, 879);
		assertEquals(played + 3, sounds(activity));
		assertEquals(400, activity.credits);
		assertEquals(0, game.livesLeft);
		assertEquals(0, game.pendingDrops);
		assertFalse(game.doubleCoins);

		keys(host, KeyEvent.KEYCODE_BACK);
		assertSame(activity.menuScreen, activity.screen);
		activity.credits = 2000;
		host.frames(20);
		host.tap(540, 1000);
		host.frames(60);
		// Four life taps buy three for 1500, as lives stop at 3; the fourth tap and the
		// 1000-credit start floors, with 500 left, only play a sound.
		taps(host, 4, 201);
		assertEquals(3, game.livesLeft);
		assertEquals(500, activity.credits);
		played = sounds(activity);
		taps(host, 1, 540);
		assertEquals(played + 1, sounds(activity));
		assertEquals(500, activity.credits);
		assertEquals(0, game.pendingDrops);
	}

	@Test
	public void controllerMovesFocusBuysAndPlays() {
		Host host = panel(1500);
		TowerGameScene game = host.activity.gameScreen;
		// the first key focuses play, down goes to the items, left and right wrap around them
		keys(host, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		// Down reaches the middle item and two rights wrap past 879 to 201, so center buys a life;
		// left then wraps to 879, and enter spends the last 1000 on double coins.
		assertEquals(1, game.livesLeft);
		assertFalse(game.doubleCoins);
		keys(host, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_ENTER);
		assertTrue(game.doubleCoins);
		assertEquals(0, host.activity.credits);
		assertEquals(0, game.pendingDrops);
		keys(host, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_BUTTON_A);
		assertFalse(game.waitingToStart);
	}
}
