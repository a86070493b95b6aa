/*
 * Checks the menu's sound button, which steps from On to Off to Fx and back to On and sets the
 * mute flags. It also checks that music follows the activity's pause and resume. Finally,
 * config.xml and progress.xml must be read at the next start, with a value that fails to parse
 * giving false or 0.
 */
package de.prilanor.towerup;

import android.media.MediaPlayer;

import com.game.render.SceneNode;
import com.game.render.Texture;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static Host menu() {
		Host host = new Host();
		host.frames(23);
		return host;
	}

	private static void tapSound(Host host, String icon) throws Exception {
		// (180, 1530) is the sound button.
		host.tap(180, 1530);
		host.frames(2);
		assertIcon(host.activity, icon);
	}

	private static void assertIcon(MainActivity activity, String icon) throws Exception {
		// Reflection reaches MenuScreen's private menu node; assertSame needs loadTexture to hand
		// back the same Texture for the same path.
		Field menu = MenuScreen.class.getDeclaredField("menu");
		menu.setAccessible(true);
		Texture shown = ((SceneNode)menu.get(activity.menuScreen)).findChild("buttonSound").image;
		assertSame(activity.textures.loadTexture("gfx/buttonSound" + icon + ".png"), shown);
	}

	@Test
	public void soundCyclesPlaysMusicWhileOnScreenAndIsSaved() throws Exception {
		Host host = menu();
		MediaPlayer music = host.activity.music;
		assertTrue(music.isPlaying());
		host.controller.pause();
		assertFalse(music.isPlaying());
		host.controller.resume();
		assertTrue(music.isPlaying());
		tapSound(host, "Off");
		// Off sets all three flags and stops the music.
		assertTrue(host.activity.soundMuted && host.activity.musicMuted && host.activity.muted);
		assertFalse(music.isPlaying());
		tapSound(host, "Fx");
		// Fx unmutes effects only, so resuming must not restart the music.
		assertFalse(host.activity.soundMuted || host.activity.muted);
		assertTrue(host.activity.musicMuted);
		host.controller.pause();
		host.controller.resume();
		assertFalse(music.isPlaying());
		host = menu();
		assertIcon(host.activity, "Fx");
		assertFalse(host.activity.soundMuted || host.activity.muted);
		assertTrue(host.activity.musicMuted);
		// Reading back Fx, a new activity creates no MediaPlayer while music is muted.
		assertNull(host.activity.music);
		tapSound(host, "On");
		assertFalse(host.activity.soundMuted || host.activity.musicMuted || host.activity.muted);
		assertTrue(host.activity.music.isPlaying());
	}

	@Test
	public void progressSavedAtRunEndIsReadAtNextStart() {
		MainActivity.random = new Random(1);
		Host host = menu();
		MainActivity first = host.activity;
		first.credits = 700;
		// (540, 1000) opens the panel, (540, 1124) plays, and a tap each second drops a floor
		// until the run is over.
		host.tap(540, 1000);
		host.seconds(1);
		host.tap(540, 1124);
		for (int i = 0; i < 6; i++) {
			host.seconds(1);
			host.tap(540, 900);
		}
		host.seconds(2);
		assertTrue(first.gameScreen.showingMenu);
		assertTrue(first.highScore > 0 && first.credits >= 700);
		// A new activity must load both values and show them in the menu labels.
		MainActivity next = menu().activity;
		assertEquals(first.credits, next.credits);
		assertEquals(first.highScore, next.highScore);
		assertEquals(Integer.toString(first.credits), next.menuScreen.creditsLabel.text);
		assertEquals(Integer.toString(first.highScore), next.menuScreen.highScoreLabel.text);
	}

	@Test
	public void savedFilesAreReadLeniently() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File progress = new File(dir, "progress.xml");
		// rated="yes" is not taken as true, and a missing musicMuted stays false.
		Files.writeString(new File(dir, "config.xml").toPath(), "<config soundMuted=\"true\" rated=\"yes\" />");
		// "12x" gives 0 credits while highScore 77 is still read; a truncated file also gives 0.
		Files.writeString(progress.toPath(), "<progress credits=\"12x\" highScore=\"77\" />");
		MainActivity activity = new Host().activity;
		assertTrue(activity.soundMuted && activity.muted);
		assertFalse(activity.musicMuted || activity.rated);
		assertEquals(0, activity.credits);
		assertEquals(77, activity.highScore);
		Files.writeString(progress.toPath(), "<progress credits=\"5\"");
		assertEquals(0, new Host().activity.credits);
	}
}
