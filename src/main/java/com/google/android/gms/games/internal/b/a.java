/*
 * Abstract o implementation with one package-visible Object field a and no behaviour.
 */
package com.google.android.gms.games.internal.b;

import com.google.android.gms.common.api.o;

public abstract class a implements o {
	Object a;
}
