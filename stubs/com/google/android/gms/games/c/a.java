// Stand-in for the Play Games services client: a leaderboard.
package com.google.android.gms.games.c;

public final class a {
	private final String id;
	private final String name;

	public a(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public final String b() {
		return id;
	}

	public final String c() {
		return name;
	}
}
