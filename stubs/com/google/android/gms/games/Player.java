// Stand-in for the Play Games services client: a player of the games server stand-in.
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {
	private final String id;
	private final String name;
	private final Uri icon;

	public Player(String id, String name, Uri icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public final String b() {
		return id;
	}

	public final String c() {
		return name;
	}

	public final Uri d() {
		return icon;
	}
}
