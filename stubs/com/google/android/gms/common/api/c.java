// Stand-in for the Play Games services client: marks the connected service object.
package com.google.android.gms.common.api;

public interface c {
}
