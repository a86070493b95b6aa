package de.prilanor.towerup;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part for MainActivity under Robolectric, as a phone would. The
 * GL surface's callbacks run at 720x1280, frames at 60 per second for -Dseconds (default 6), and
 * -Dsteps="TIME:tap:X,Y TIME:key:NAME ..." passes taps (virtual 1080x1920 units) and keys
 * (KEYCODE_ names without the prefix) on at the given seconds.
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
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.onSurfaceCreated(null, null);
		activity.onSurfaceChanged(null, 720, 1280);
		String[] steps = System.getProperty("steps", "").trim().split("\\s+");
		float seconds = Float.parseFloat(System.getProperty("seconds", "6"));
		int next = 0;
		for (int frame = 0; frame * 16 <= seconds * 1000; frame++) {
			while (next < steps.length && !steps[next].isEmpty()
					&& Float.parseFloat(steps[next].split(":")[0]) * 1000 <= frame * 16) {
				String[] step = steps[next++].split(":");
				System.out.println("[" + step[0] + " s] " + state(activity) + "; " + step[1] + " " + step[2]);
				if (step[1].equals("tap")) {
					String[] xy = step[2].split(",");
					long now = SystemClock.uptimeMillis();
					float x = Float.parseFloat(xy[0]) * activity.scale;
					float y = Float.parseFloat(xy[1]) * activity.scale;
					activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
					activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
				} else {
					int code = KeyEvent.keyCodeFromString("KEYCODE_" + step[2]);
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				}
			}
			activity.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		System.out.println("end: " + state(activity) + ", finishing " + activity.isFinishing());
		for (File file : activity.getFilesDir().listFiles()) {
			byte[] data = Files.readAllBytes(file.toPath());
			System.out.println("saved " + file.getName() + ": "
					+ (file.getName().endsWith(".xml") ? new String(data) : data.length + " bytes"));
		}
	}
}
