// Stand-in for the Play Games services client: a result of an operation.
package com.google.android.gms.common.api;

public interface n {
	Status b();
}
