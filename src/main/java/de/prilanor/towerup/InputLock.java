package de.prilanor.towerup;

import android.os.SystemClock;

/**
 * Keeps a touch from acting again right after a mode switch.
 */
final class InputLock
{
	private static final long LOCK_MILLIS = 300;

	private long lockedUntil = 0;

	final void lock()
	{
		lockedUntil = SystemClock.uptimeMillis() + LOCK_MILLIS;
	}

	final boolean isLocked()
	{
		return SystemClock.uptimeMillis() < lockedUntil;
	}
}
