// Stand-in for the Play Games services client: the result of loading one player's score.
package com.google.android.gms.games.c;

public interface n extends com.google.android.gms.common.api.n {
	e c();
}
