/*
 * Result that holds only the Status given at construction and returns it from b; the operation
 * argument is not kept.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

final class d implements n {
    private Status a;
    
    d(c operation, Status status) {
        this.a = status;
    }
    
    @Override
    public final Status b() {
        return this.a;
    }
}
