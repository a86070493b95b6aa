/*
 * Covers the end of a run. A miss spends a bought life, and the next miss ends the run, banks its
 * coins as credits and saves credits and high score to progress.xml. It also covers the game-over
 * restart and home buttons, paused time not being played, and back or controller B pausing the
 * swing.
 */
package de.prilanor.towerup;

import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static de.prilanor.towerup.StackingTest.drop;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunEndTest {
	@Test
	public void missCostsALifeThenEndsTheRunAndBanksTheCoins() throws Exception {
		// 500 credits buy one life at (201, 724).
		Host host = StartPanelTest.panel(500);
		MainActivity activity = host.activity;
		TowerGameScene game = activity.gameScreen;
		host.tap(201, 724);
		host.frames(2);
		StartPanelTest.play(host);
		drop(host, 0);
		drop(host, 0);
		assertEquals(20, game.scoreCoins);
		// Landing 500 px right trims the floor to 2 columns.
		GridLayer trimmed = drop(host, 500);
		assertEquals(2, trimmed.columns);
		float start = game.towers.lastElement().offset.y;
		// At -400 the floor misses: the life is spent, the run goes on, the missed floor is
		// removed and a full 3-column floor swings at the old height.
		GridLayer missed = drop(host, -400);
		assertEquals(0, game.livesLeft);
		assertFalse(game.showingMenu);
		assertFalse(game.towers.contains(missed));
		GridLayer next = game.towers.lastElement();
		assertEquals(3, next.columns);
		assertEquals(start, next.offset.y, 0);
		// Four landed floors; the miss is not counted.
		assertEquals(4, game.blockCount);

		// With no life left this miss ends the run: credits are 500 - 500 + 20 = 20 and the high
		// score is 4.
		drop(host, -500);
		assertTrue(game.showingMenu);
		assertEquals(20, activity.credits);
		assertEquals(4, activity.highScore);
		String saved = new String(Files.readAllBytes(new File(activity.getFilesDir(), "progress.xml").toPath()));
		assertTrue(saved, saved.contains("credits=\"20\"") && saved.contains("highScore=\"4\""));
		assertEquals(1, activity.leaderboard.size());
		assertEquals(4, (long)activity.leaderboard.get(0).score);
	}

	@Test
	public void gameOverRestartsOrGoesHome() {
		// No credits means no life, so the third drop, a miss, ends the run at 3 blocks.
		Host host = StartPanelTest.panel(0);
		MainActivity activity = host.activity;
		TowerGameScene game = activity.gameScreen;
		StartPanelTest.play(host);
		drop(host, 0);
		drop(host, 500);
		drop(host, -400);
		assertTrue(game.showingMenu);
		assertEquals(3, activity.highScore);
		// (679, 860) restarts into a waiting game with 0 blocks and 2 towers.
		host.tap(679, 860);
		host.frames(60);
		assertTrue(game.waitingToStart);
		assertFalse(game.showingMenu);
		assertEquals(0, game.blockCount);
		assertEquals(2, game.towers.size());

		StartPanelTest.play(host);
		drop(host, 500);
		drop(host, -400);
		// play after a restart showed the interstitial, which sets a 120 s cooldown
		assertTrue(activity.cooldown > 100);
		assertTrue(game.showingMenu);
		// Ending at 2 blocks leaves the high score at 3.
		assertEquals(2, game.blockCount);
		assertEquals(3, activity.highScore);
		// (400, 860) goes home.
		host.tap(400, 860);
		host.frames(2);
		assertSame(activity.menuScreen, activity.screen);
		assertEquals(GameMode.GMODE_MENU, activity.gameMode);
	}

	@Test
	public void timeAwayIsNotPlayed() {
		Host host = StartPanelTest.panel(1000);
		TowerGameScene game = host.activity.gameScreen;
		// Buys the 20 start floors so the view is scrolling when the activity pauses.
		StartPanelTest.taps(host, 1, 540);
		StartPanelTest.play(host);
		// while the start floors drop in the view scrolls up after them, 9.6 px a frame
		host.seconds(4);
		float height = game.height;
		// The 20 s idled while paused must not be caught up: the first frame after resume stays
		// within 10 of the old height, and only the next advances it.
		host.controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		host.controller.resume();
		host.frames(1);
		assertEquals(height, game.height, 10);
		host.frames(1);
		assertTrue(game.height > height);
	}

	@Test
	public void backPausesAndResumes() {
		Host host = StartPanelTest.panel(0);
		TowerGameScene game = host.activity.gameScreen;
		StartPanelTest.play(host);
		GridLayer floor = game.towers.lastElement();
		StartPanelTest.keys(host, KeyEvent.KEYCODE_BACK);
		assertTrue(game.paused);
		// A tap while paused must not drop the floor.
		host.tap(540, 400);
		host.frames(3);
		assertFalse(floor.dropped);
		StartPanelTest.keys(host, KeyEvent.KEYCODE_BACK);
		assertFalse(game.paused);
		StartPanelTest.keys(host, KeyEvent.KEYCODE_BUTTON_B);
		assertTrue(game.paused);
		StartPanelTest.keys(host, KeyEvent.KEYCODE_BUTTON_B);
		assertFalse(game.paused);
		host.tap(540, 400);
		host.frames(3);
		assertTrue(floor.dropped);
		// paused while it falls, it lands once the game resumes, and the next floor swings
		StartPanelTest.keys(host, KeyEvent.KEYCODE_BACK);
		host.seconds(1);
		assertFalse(floor.landed);
		StartPanelTest.keys(host, KeyEvent.KEYCODE_BACK);
		host.seconds(1);
		assertTrue(floor.landed);
		assertNotSame(floor, game.towers.lastElement());
		assertFalse(game.towers.lastElement().dropped);
	}
}
