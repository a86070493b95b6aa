// Stand-in for the Play Games services client: the rows behind a score buffer.
package com.google.android.gms.common.data;

import com.google.android.gms.games.c.e;

import java.util.Collections;
import java.util.List;

public final class DataHolder {
	private final List<e> rows;

	public DataHolder(List<e> rows) {
		this.rows = Collections.unmodifiableList(rows);
	}

	public static DataHolder b(int statusCode) {
		return new DataHolder(Collections.<e>emptyList());
	}

	public final List<e> a() {
		return rows;
	}
}
