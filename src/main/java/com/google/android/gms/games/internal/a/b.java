/*
 * Operation that keeps one id and, when b receives a service, casts it to c_2 and calls its a
 * method with null and that id.
 */
package com.google.android.gms.games.internal.a;

import android.os.RemoteException;

import com.google.android.gms.games.internal.c_2;

final class b extends c {
    private String a;
    
    b(a achievementsImpl, String achievementId, com.google.android.gms.common.api.e googleApiClient, String revealId) {
        // The c constructor ignores its id argument, so only field a keeps the id.
        super(achievementId, googleApiClient);
        this.a = revealId;
    }
    
    @Override
    public final void b(com.google.android.gms.common.api.c service) throws RemoteException {
        ((c_2) service).a(null, this.a);
    }
}
