/*
 * Base for g, built the same way as h; its c method wraps a Status in a k result.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

abstract class j extends com.google.android.gms.games.f {
    
    private j(com.google.android.gms.common.api.e googleApiClient) {
        super(googleApiClient);
    }
    
    /**
     * The marker value is ignored; it only makes this constructor distinct.
     */
    j(com.google.android.gms.common.api.e googleApiClient, byte marker) {
        this(googleApiClient);
    }
    
    @Override
    public final n c(Status status) {
        return new k(this, status);
    }
}
