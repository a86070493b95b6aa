// Stand-in for the Play Games services client: a callback that receives a result.
package com.google.android.gms.common.api;

public interface o {
	void a(n result);
}
