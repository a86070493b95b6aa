/*
 * Checks MainActivity's Play Games behaviour against c_2, which resetServer resets before each
 * test. It covers sign-in adopting the stored best score and ranking rivals whose avatars are
 * rebuilt for a new GL surface, and the local best being submitted at game over and at sign-in. It
 * also covers sign-out on result 10001, the 25-entry limit, an achievement and the rivals' order.
 */
package de.prilanor.towerup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;

import com.game.render.Texture;
import com.google.android.gms.games.internal.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	private final String board = RuntimeEnvironment.getApplication().getString(R.string.leaderboard);

	@Before
	public void resetServer() {
		c_2.reset();
		// A fixed seed keeps the game's random choices, and so the asserted counts, the same on
		// every run.
		MainActivity.random = new Random(3);
	}

	/**
	 * Joins the entries in list order as label and score separated by spaces, e.g. "Bob 12 You 7";
	 * trim drops the last space.
	 */
	private static String rivals(MainActivity activity) {
		StringBuilder text = new StringBuilder();
		for (Record record : activity.leaderboard) {
			text.append(record.label).append(' ').append(record.score).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void signInTakesBestScoreAndLoadsRivals() throws Exception {
		File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ann.png");
		try (FileOutputStream out = new FileOutputStream(icon)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		c_2.a(board, "local_player", "You", 7, null);
		c_2.a(board, "ann", "Ann", 3, Uri.fromFile(icon));
		c_2.a(board, "bob", "Bob", 12, null);
		c_2.a(board, "cy", "Cy", 1, null);
		Host host = AdsTest.openStartPanel(new Host());
		MainActivity activity = host.activity;
		assertTrue(activity.signedIn);
		assertEquals(7, activity.highScore);
		assertEquals("7", activity.menuScreen.highScoreLabel.text);
		// Sorted highest first (12, 7, 3, 1), which puts Ann, the only entry with an icon, at
		// index 2.
		assertEquals("Bob 12 You 7 Ann 3 Cy 1", rivals(activity));
		Texture avatar = activity.leaderboard.get(2).texture;
		assertEquals(64, avatar.width);
		assertEquals(48, avatar.height);
		assertTrue(avatar.isUploaded());
		// A second onSurfaceCreated must leave Ann with a new Texture that is uploaded again.
		activity.onSurfaceCreated(null, null);
		host.frames(2);
		Texture again = activity.leaderboard.get(2).texture;
		assertNotSame(avatar, again);
		assertTrue(again.isUploaded());
		// At 0 blocks Cy with 1 is highlighted; after one block it is Ann with 3, the next score
		// up.
		assertEquals("Cy", activity.highlightedEntry.label);
		AdsTest.play(host);
		assertEquals(1, activity.gameScreen.blockCount);
		assertEquals("Ann", activity.highlightedEntry.label);
	}

	@Test
	public void localBestIsSubmittedAtGameOverAndAtSignIn() {
		Host host = AdsTest.openStartPanel(new Host());
		AdsTest.play(host);
		AdsTest.loseRun(host);
		assertEquals(2, host.activity.highScore);
		assertEquals("You 2", rivals(host.activity));
		// The stored 1 is below the local best of 2, so the sign-in made by tapping (660, 1530)
		// must keep and list 2.
		c_2.reset();
		c_2.a(board, "local_player", "You", 1, null);
		host = new Host();
		host.frames(30);
		assertFalse(host.activity.signedIn);
		host.tap(660, 1530);
		host.frames(2);
		assertTrue(host.activity.signedIn);
		assertEquals("You 2", rivals(host.activity));
		IntentForResult screen = shadowOf(host.activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", screen.intent.getAction());
		// Result code 10001 from that screen signs the activity out.
		shadowOf(host.activity).receiveResult(screen.intent, 10001, null);
		assertFalse(host.activity.signedIn);
	}

	@Test
	public void topTwentyFiveLoadAndHeightUnlocksAchievement() {
		for (int i = 0; i < 30; i++) {
			c_2.a(board, "p" + i, "P" + i, 100 + i, null);
		}
		Host host = new Host();
		// 1000 credits pay exactly for the middle item at (540, 724), the 20 start floors.
		host.activity.credits = 1000;
		AdsTest.openStartPanel(host);
		assertEquals(25, host.activity.leaderboard.size());
		host.tap(540, 724);
		host.frames(2);
		AdsTest.play(host);
		// The 20 start floors drop 0.3 s apart.
		host.seconds(7);
		assertTrue(c_2.unlocked.isEmpty());
		for (int i = 0; i < 12; i++) {
			AdsTest.drop(host, 0);
		}
		// Twelve more drops reach the plane height; the set holds that id and nothing else.
		assertEquals(Set.of("achievement_plane"), c_2.unlocked);
	}

	@Test
	public void rivalsSortHighestFirst() {
		CacheComparator order = new CacheComparator(null);
		Record high = new Record(3000000000L);
		Record low = new Record(5L);
		// A higher score sorts first, giving -1, 1 and 0; 3000000000 is above the int range, so
		// the order must hold beyond int.
		assertEquals(-1, order.compare(high, low));
		assertEquals(1, order.compare(low, high));
		assertEquals(0, order.compare(low, new Record(5L)));
	}
}
