// Stand-in for the Play Games services server: keeps leaderboard scores and unlocked achievements
// in memory for one local player and answers the client's operations at once.
package com.google.android.gms.games.internal;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.c.a;
import com.google.android.gms.games.c.e;
import com.google.android.gms.games.c.n;
import com.google.android.gms.games.c.o;
import com.google.android.gms.games.f;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class c_2 implements com.google.android.gms.common.api.c {
	private static final Player LOCAL_PLAYER = new Player("local_player", "You", null);
	// Leaderboard id -> player id -> that player's score; ranks are given when loading.
	private static final Map<String, Map<String, e>> scores = new HashMap<>();
	public static final Set<String> unlocked = ConcurrentHashMap.newKeySet();

	private volatile Player player;

	public final void b() {
		player = LOCAL_PLAYER;
	}

	public final void a(f op, String achievementId) {
		unlocked.add(achievementId);
		if(op != null) {
			op.e(op.c(new Status(0)));
		}
	}

	public final void a(f op, String leaderboardId, long score, String tag) throws RemoteException {
		if(player != null) {
			put(leaderboardId, player, score, true);
		}
		if(op != null) {
			op.e(op.c(new Status(0)));
		}
	}

	/**
	 * maxResults and timeSpan are ignored here.
	 */
	public final void a(f op, String playerId, String leaderboardId, int maxResults, int timeSpan) {
		String id = playerId != null ? playerId : player != null ? player.b() : null;
		e entry = null;
		for(e ranked : ranked(leaderboardId)) {
			if(ranked.l().b().equals(id)) {
				entry = ranked;
				break;
			}
		}
		op.e(new PlayerScoreResult(new Status(entry != null ? 0 : 1), entry));
	}

	/**
	 * Collection, timeSpan and forceReload are ignored, so every call gets the one all-time
	 * ranking of all stored scores, cut to its first maxResults rows; a maxResults of zero or
	 * below gives an empty buffer.
	 */
	public final void a(f op, String leaderboardId, int collection, int timeSpan, int maxResults, boolean forceReload) {
		List<e> rows = ranked(leaderboardId);
		if(rows.size() > maxResults) {
			rows = rows.subList(0, Math.max(maxResults, 0));
		}
		com.google.android.gms.games.c.f buffer = new com.google.android.gms.games.c.f(new DataHolder(new ArrayList<>(rows)));
		op.e(new TopScoresResult(new Status(0), new a(leaderboardId, leaderboardId), buffer));
	}

	public final Intent c() {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public static void a(String leaderboardId, String playerId, String name, long score, Uri icon) {
		put(leaderboardId, new Player(playerId, name, icon), score, false);
	}

	public static synchronized void reset() {
		scores.clear();
		unlocked.clear();
	}

	private static synchronized void put(String leaderboardId, Player player, long score, boolean keepBest) {
		Map<String, e> board = scores.computeIfAbsent(leaderboardId, key -> new HashMap<>());
		e old = board.get(player.b());
		if(!keepBest || old == null || old.e() < score) {
			board.put(player.b(), new e(null, score, System.currentTimeMillis(), player));
		}
	}

	private static synchronized List<e> ranked(String leaderboardId) {
		List<e> rows = new ArrayList<>(scores.getOrDefault(leaderboardId, Map.of()).values());
		// Ties go to the earlier timestamp and each row gets its own rank, so 50 at time 2, 50 at
		// time 1 and 30 are ranked 2, 1 and 3.
		rows.sort(Comparator.comparingLong(e::e).reversed().thenComparingLong(e::f));
		List<e> result = new ArrayList<>();
		for(e row : rows) {
			result.add(new e(Integer.toString(result.size() + 1), row.e(), row.f(), row.l()));
		}
		return result;
	}

	private static final class PlayerScoreResult implements n {
		private final Status status;
		private final e entry;

		PlayerScoreResult(Status status, e entry) {
			this.status = status;
			this.entry = entry;
		}

		@Override
		public final Status b() {
			return status;
		}

		@Override
		public final e c() {
			return entry;
		}
	}

	private static final class TopScoresResult implements o {
		private final Status status;
		private final a leaderboard;
		private final com.google.android.gms.games.c.f buffer;

		TopScoresResult(Status status, a leaderboard, com.google.android.gms.games.c.f buffer) {
			this.status = status;
			this.leaderboard = leaderboard;
			this.buffer = buffer;
		}

		@Override
		public final void a() {
			buffer.d();
		}

		@Override
		public final Status b() {
			return status;
		}

		@Override
		public final a c() {
			return leaderboard;
		}

		@Override
		public final com.google.android.gms.games.c.f d() {
			return buffer;
		}
	}
}
