/*
 * Base for f: the private constructor is reached only through the marker constructor, and c wraps
 * a Status in an i result.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

abstract class h extends com.google.android.gms.games.f {
    
    private h(com.google.android.gms.common.api.e googleApiClient) {
        super(googleApiClient);
    }
    
    /**
     * The marker value is ignored; it only makes this constructor distinct.
     */
    h(com.google.android.gms.common.api.e googleApiClient, byte marker) {
        this(googleApiClient);
    }
    
    @Override
    public final n c(Status status) {
        return new i(this, status);
    }
}
