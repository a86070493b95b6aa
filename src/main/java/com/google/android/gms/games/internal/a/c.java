/*
 * Base for the id-taking operation b: its c method turns a Status into a d result that carries
 * only that status.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

abstract class c extends com.google.android.gms.games.f {
    public c(String id, com.google.android.gms.common.api.e googleApiClient) {
        super(googleApiClient);
    }
    
    @Override
    public final n c(Status status) {
        return new d(this, status);
    }
}
