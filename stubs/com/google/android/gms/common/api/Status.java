// Stand-in for the Play Games services client: the status code of a result.
package com.google.android.gms.common.api;

public final class Status {
	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public final int f() {
		return code;
	}
}
