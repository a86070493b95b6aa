// Stand-in for the Play Games services client: one score on a leaderboard.
package com.google.android.gms.games.c;

import android.net.Uri;

import com.google.android.gms.games.Player;

import java.util.Locale;

public final class e {
	private final String rank;
	private final long score;
	private final long timestamp;
	private final Player player;

	public e(String rank, long score, long timestamp, Player player) {
		this.rank = rank;
		this.score = score;
		this.timestamp = timestamp;
		this.player = player;
	}

	public final String c() {
		return rank;
	}

	/**
	 * Builds the display text itself with US digit grouping, so 1234567 gives "1,234,567".
	 */
	public final String d() {
		return String.format(Locale.US, "%,d", score);
	}

	public final long e() {
		return score;
	}

	public final long f() {
		return timestamp;
	}

	public final String g() {
		return player.c();
	}

	public final Uri h() {
		return player.d();
	}

	public final Player l() {
		return player;
	}
}
