/*
 * Checks interstitial timing around a lost run, with MainActivity.random seeded to 3 so that
 * swings and spawns repeat. The static helpers open the start panel, start play and lose a run by
 * timed drops, and other tests reuse them. After a loss, each test taps the restart point at
 * 679,860, then checks interstitialAd.a() and the cooldown.
 */
package de.prilanor.towerup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private Host host;
	private MainActivity activity;

	@Before
	public void start() {
		// Seeded before the Host is built so the activity's random draws repeat.
		MainActivity.random = new Random(3);
		host = openStartPanel(new Host());
		activity = host.activity;
	}

	/**
	 * Plays from the menu; the start panel is in place on return.
	 */
	static Host openStartPanel(Host host) {
		host.frames(25);
		host.tap(540, 1000);
		host.frames(50);
		return host;
	}

	static void play(Host host) {
		StartPanelTest.play(host);
		host.frames(10);
	}

	/**
	 * Taps so that the swinging floor is let go (two frames on) just as its sine passes at.
	 */
	static void drop(Host host, double at) {
		GridLayer floor = host.activity.gameScreen.towers.lastElement();
		// Loops until the sine one frame on (0.016 s) is below at and two frames on (0.032 s) is
		// at or above it, so the value crosses at between those two frames.
		while (StrictMath.sin(floor.angle + floor.swingSpeed * .016) >= at || StrictMath.sin(floor.angle + floor.swingSpeed * .032) < at) {
			host.frames(1);
		}
		host.tap(540, 1500);
		// 40 frames, 0.64 s, pass before returning.
		host.frames(40);
	}

	static void loseRun(Host host) {
		// Drops near opposite ends of the swing; the caller then expects the menu to be shown.
		drop(host, -.9);
		drop(host, .9);
	}

	@Test
	public void interstitialLoadsOnRestartAndShowsAtPlay() {
		play(host);
		loseRun(host);
		assertTrue(activity.gameScreen.showingMenu);
		assertFalse(activity.interstitialAd.a());
		host.tap(679, 860);
		host.frames(50);
		assertTrue(activity.interstitialAd.a());
		play(host);
		assertFalse(activity.interstitialAd.a());
		assertEquals(120, activity.cooldown, 1);
		assertSame(activity.gameScreen, activity.screen);
		assertEquals(1, activity.gameScreen.blockCount);
	}

	@Test
	public void noInterstitialWithinCooldown() {
		play(host);
		loseRun(host);
		// A cooldown of 60 set just before the restart tap keeps a() false; after the explicit
		// load, a() is true through play and the cooldown has dropped below 60.
		activity.cooldown = 60;
		host.tap(679, 860);
		host.frames(50);
		assertFalse(activity.interstitialAd.a());
		activity.interstitialAd.load(activity.adRequest);
		play(host);
		assertTrue(activity.interstitialAd.a());
		assertTrue(activity.cooldown < 60);
		assertEquals(1, activity.gameScreen.blockCount);
	}
}
