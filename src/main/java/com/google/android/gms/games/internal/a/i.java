/*
 * Result for h operations that holds the given Status; c always returns null, so callers get
 * nothing beyond the status.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.c.n;

final class i implements n {
    private Status a;
    
    i(h operation, Status status) {
        this.a = status;
    }
    
    @Override
    public final Status b() {
        return this.a;
    }
    
    @Override
    public final com.google.android.gms.games.c.e c() {
        return null;
    }
}
