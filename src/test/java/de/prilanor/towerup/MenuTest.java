/*
 * Drives the menu as a player would, on a fresh Host per test built after c_2.reset(). touch taps
 * in virtual units and runs two frames, while press sends a key and runs one frame. Started
 * activities are read back from Robolectric's shadow activity, and link returns the next one's
 * URI. Tests cover the splash, the row of buttons at y 1530, screen sizes, sign-in, controller
 * focus, the shop dialog and the rate prompt.
 */
package de.prilanor.towerup;

import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.games.internal.c_2;

import java.io.File;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Host host;

	@Before
	public void start() {
		c_2.reset();
		host = new Host();
	}

	private void press(int code) {
		host.key(code);
		host.frames(1);
	}

	private void touch(float x, float y) {
		host.tap(x, y);
		host.frames(2);
	}

	/**
	 * Pops the next started activity; calling it when none was started throws
	 * NullPointerException.
	 */
	private String link() {
		return shadowOf(host.activity).getNextStartedActivityForResult().intent.getDataString();
	}

	private void assertLeaderboards() {
		IntentForResult opened = shadowOf(host.activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", opened.intent.getAction());
		assertEquals(5001, opened.requestCode);
	}

	@Test
	public void splashThenMenu() {
		MainActivity activity = host.activity;
		host.frames(2);
		// Two frames still show the splash; the third switches to the menu.
		assertTrue(activity.screen instanceof SplashScreen);
		host.frames(1);
		assertSame(activity.menuScreen, activity.screen);
		assertEquals(GameMode.GMODE_MENU, activity.gameMode);
		assertTrue(activity.signedIn);
		// The first start leaves a firstStart file in the files directory.
		assertTrue(new File(activity.getFilesDir(), "firstStart").exists());
	}

	@Test
	public void touchOpensButtons() {
		MainActivity activity = host.activity;
		host.frames(3);
		// Five frames in, a tap at 540,1000 does not leave the menu; after 20 more frames the same
		// tap starts the game.
		touch(540, 1000);
		assertSame(activity.menuScreen, activity.screen);
		host.frames(20);
		// Buttons along y 1530: 420 opens the https page, 900 the store search and 660 the
		// leaderboards.
		touch(420, 1530);
		assertTrue(link().startsWith("https://www.facebook.com/"));
		touch(900, 1530);
		assertTrue(link().startsWith("market://search?q=pub:"));
		touch(660, 1530);
		assertLeaderboards();
		// Without billing bound, the shop spot at 920,1000 starts nothing and shows no dialog.
		touch(920, 1000);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		touch(540, 1000);
		assertSame(activity.gameScreen, activity.screen);
		assertEquals(GameMode.GMODE_GAME, activity.gameMode);
	}

	@Test
	public void imagesKeepTheirSizeAndTouchesHitOnTallAndSmallScreens() {
		for (int[] size : new int[][] { { 1080, 2400 }, { 450, 800 } }) {
			MainActivity activity = AdsTest.openStartPanel(new Host(size[0], size[1])).activity;
			assertSame(activity.gameScreen, activity.screen);
			// 1080x2400 gives a view 864 wide and 450x800 gives 1080; images keep 540x240 in both.
			assertEquals(size[0] * 1920 / size[1], activity.viewWidth);
			assertEquals(5, activity.sizeVector.x, 0);
			assertEquals(3, activity.sizeVector.y, 0);
			assertEquals(540, activity.hoverButton.width);
			assertEquals(240, activity.hoverButton.height);
		}
	}

	@Test
	public void highscoreSignsInFirstAndBackCloses() {
		// A second Host inside the test is not signed in after 23 frames, and the leaderboard tap
		// signs in before opening the board.
		host = new Host();
		host.frames(23);
		assertFalse(host.activity.signedIn);
		touch(660, 1530);
		assertTrue(host.activity.signedIn);
		assertLeaderboards();
		press(KEYCODE_BACK);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void controllerMovesFocusSkippingHiddenButtons() {
		MainActivity activity = host.activity;
		host.frames(23);
		// phase is static, so it carries over between Hosts in the same JVM; the test sets it to
		// 0.
		MenuScene.phase = 0;
		press(KEYCODE_DPAD_DOWN);
		host.frames(30);
		// 30 frames after the first down press, tempColor's alpha has risen above 0.
		assertTrue(activity.tempColor.alpha > 0);
		// The second down press reaches the button whose press mutes sound.
		press(KEYCODE_DPAD_DOWN);
		press(KEYCODE_DPAD_CENTER);
		assertTrue(activity.soundMuted);
		// Each right press steps on to the web link, the leaderboards and the store search in
		// turn; ENTER, BUTTON_A and DPAD_CENTER each press the focused button.
		press(KEYCODE_DPAD_RIGHT);
		press(KEYCODE_ENTER);
		assertTrue(link().startsWith("https://www.facebook.com/"));
		press(KEYCODE_DPAD_RIGHT);
		press(KEYCODE_BUTTON_A);
		assertLeaderboards();
		press(KEYCODE_DPAD_RIGHT);
		press(KEYCODE_DPAD_CENTER);
		assertTrue(link().startsWith("market://search?q=pub:"));
		// One more right press reaches a button past the store search whose press leaves music
		// muted and sound on; left then returns to the store search.
		press(KEYCODE_DPAD_RIGHT);
		press(KEYCODE_DPAD_CENTER);
		assertTrue(activity.musicMuted && !activity.soundMuted);
		press(KEYCODE_DPAD_LEFT);
		press(KEYCODE_DPAD_CENTER);
		assertTrue(link().startsWith("market://search?q=pub:"));
		// With apiClient null the leaderboard button is passed over: left from the store search
		// lands on the web link, and right goes back to the store search.
		activity.apiClient = null;
		press(KEYCODE_DPAD_LEFT);
		press(KEYCODE_DPAD_CENTER);
		assertTrue(link().startsWith("https://www.facebook.com/"));
		press(KEYCODE_DPAD_RIGHT);
		press(KEYCODE_DPAD_CENTER);
		assertTrue(link().startsWith("market://search?q=pub:"));
		// No leaderboard intent was started along the way.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// BUTTON_B finishes the activity, yet the keys after it are still handled, and up, right,
		// center start the game.
		press(KEYCODE_BUTTON_B);
		assertTrue(activity.isFinishing());
		press(KEYCODE_DPAD_UP);
		press(KEYCODE_DPAD_RIGHT);
		press(KEYCODE_DPAD_CENTER);
		assertSame(activity.gameScreen, activity.screen);
	}

	@Test
	public void shopShowsWithBilling() {
		Host.bindBilling();
		host = new Host();
		host.frames(23);
		// With billing bound, the shop tap shows one dialog; down, right, center show a second,
		// then left, center start the game.
		touch(920, 1000);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		press(KEYCODE_DPAD_DOWN);
		press(KEYCODE_DPAD_RIGHT);
		press(KEYCODE_DPAD_CENTER);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		press(KEYCODE_DPAD_LEFT);
		press(KEYCODE_DPAD_CENTER);
		assertSame(host.activity.gameScreen, host.activity.screen);
	}

	private IntentForResult tapRateUntilOpened() {
		for (int i = 0; i < 1875; i++) { // 60 s, two frames a touch
			touch(170, 960);
			IntentForResult opened = shadowOf(host.activity).getNextStartedActivityForResult();
			if (opened != null) {
				return opened;
			}
		}
		return null;
	}

	@Test
	public void rateButtonFallsUntilRated() {
		// Seed 1 fixes when the rate prompt appears.
		MainActivity.random = new Random(1);
		long start = SystemClock.uptimeMillis();
		Intent review = tapRateUntilOpened().intent;
		// the first prompt waits at least 10 s, then falls 9.6 s to cover y 960
		assertTrue(SystemClock.uptimeMillis() - start > 19000);
		assertEquals("market://details?id=" + host.activity.getPackageName(), review.getDataString());
		// rated is stored: a new Host reads it back, and the prompt no longer opens within 60 s of
		// taps.
		assertTrue(host.activity.rated);
		host = new Host();
		assertTrue(host.activity.rated);
		assertNull(tapRateUntilOpened());
	}
}
