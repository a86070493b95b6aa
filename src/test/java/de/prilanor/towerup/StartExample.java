package de.prilanor.towerup;

import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs MainActivity as a phone would (see Host), with the billing stand-in bound, for
 * -Dseconds (default 6), passing on -Dsteps="SECONDS:tap:X,Y SECONDS:key:NAME SECONDS:pick:N ..."
 * at the given seconds: taps in the game's 1080x1920 units, keys by their KEYCODE_ names without
 * the prefix, and item N of the dialog that is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	private static String state(MainActivity activity) {
		TowerGameScene game = activity.gameScreen;
		return activity.screen.getClass().getSimpleName() + (game == null ? "" : ", blocks " + game.blockCount
				+ ", coins " + game.scoreCoins + ", lives " + game.livesLeft + (game.showingMenu ? ", game over" : ""))
				+ ", credits " + activity.credits + ", high score " + activity.highScore;
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Host.bindBilling();
		Host host = new Host();
		MainActivity activity = host.activity;
		float seconds = Float.parseFloat(System.getProperty("seconds", "6"));
		float time = 0;
		for (String text : System.getProperty("steps", "").trim().split("\\s+")) {
			if (text.isEmpty()) {
				continue;
			}
			String[] step = text.split(":");
			host.seconds(Float.parseFloat(step[0]) - time);
			time = Float.parseFloat(step[0]);
			System.out.println("[" + step[0] + " s] " + state(activity) + "; " + step[1] + " " + step[2]);
			if (step[1].equals("tap")) {
				String[] xy = step[2].split(",");
				host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else if (step[1].equals("pick")) {
				ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
				System.out.println("dialog: " + Arrays.toString(dialog.getItems()));
				dialog.clickOnItem(Integer.parseInt(step[2]));
			} else {
				host.key(KeyEvent.keyCodeFromString("KEYCODE_" + step[2]));
			}
		}
		host.seconds(seconds - time);
		System.out.println("end: " + state(activity) + ", finishing " + activity.isFinishing());
		for (File file : activity.getFilesDir().listFiles()) {
			byte[] data = Files.readAllBytes(file.toPath());
			System.out.println("saved " + file.getName() + ": "
					+ (file.getName().endsWith(".xml") ? new String(data) : data.length + " bytes"));
		}
	}
}
