// Stand-in for the Play Games services client: a buffer of leaderboard scores.
package com.google.android.gms.games.c;

import com.google.android.gms.common.data.DataHolder;

import java.util.Collections;
import java.util.List;

public final class f {
	private List<e> rows;

	public f(DataHolder holder) {
		rows = holder.a();
	}

	public final int c() {
		return rows.size();
	}

	public final e b(int i) {
		return rows.get(i);
	}

	public final void d() {
		rows = Collections.emptyList();
	}
}
