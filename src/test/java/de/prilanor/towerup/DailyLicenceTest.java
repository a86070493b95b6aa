/*
 * Checks the daily streak kept in the private file "licence", a 96-byte record of a day's midnight
 * in milliseconds and a streak count. write seeds the file and assertSaved reads it back. Starting
 * a Host runs the daily check, and so does calling loadState and then checkDaily directly.
 */
package de.prilanor.towerup;

import android.content.Context;

import com.game.render.DailyLicence;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DailyLicenceTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Local midnight of the current day, the form the saved day must take.
	 */
	private static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// the day at the start of a 64-byte block, the streak at the start of a 32-byte one
	private static void write(Context context, long day, int streak) throws Exception {
		try (FileOutputStream out = context.openFileOutput("licence", Context.MODE_PRIVATE)) {
			// ByteBuffer writes big-endian by default, the same order assertSaved reads with.
			out.write(ByteBuffer.allocate(96).putLong(day).putInt(64, streak).array());
		}
	}

	private static void assertSaved(Context context, long day, int streak) throws Exception {
		ByteBuffer saved = ByteBuffer.wrap(Files.readAllBytes(new File(context.getFilesDir(), "licence").toPath()));
		assertEquals(96, saved.capacity());
		assertEquals(day, saved.getLong(0));
		assertEquals(streak, saved.getInt(64));
	}

	@Test
	public void startExtendsStreakOnNextDay() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		write(app, today() - DAY, 4);
		new Host();
		// Yesterday's date with streak 4 becomes today with 5.
		assertSaved(app, today(), 5);
	}

	@Test
	public void sameDayKeepsAndTwoDaysReset() throws Exception {
		MainActivity activity = new Host().activity;
		write(activity, today(), 7);
		// loadState must come first so that checkDaily sees the file just written.
		DailyLicence.loadState(activity);
		DailyLicence.checkDaily();
		assertSaved(activity, today(), 7);
		write(activity, today() - 2 * DAY, 7);
		DailyLicence.loadState(activity);
		DailyLicence.checkDaily();
		// A date two days back resets the streak to 0 and moves the day to today.
		assertSaved(activity, today(), 0);
	}
}
