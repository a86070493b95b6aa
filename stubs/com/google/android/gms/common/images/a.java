// Stand-in for the Play Games services image loader: receives a loaded image.
package com.google.android.gms.common.images;

import android.graphics.drawable.Drawable;

public interface a {
	void a(Drawable drawable);
}
