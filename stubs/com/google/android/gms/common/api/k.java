// Stand-in for the Play Games services client: a result that may not have come yet.
package com.google.android.gms.common.api;

public interface k {
	void a(o callback);
}
