// Stand-in for the Play Games services image loader: decodes an image Uri and hands it to a
// listener on the main thread.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public final class ImageManager {
	private final Context context;

	private ImageManager(Context context) {
		this.context = context;
	}

	public static ImageManager a(Context context) {
		return new ImageManager(context);
	}

	public final void a(a listener, Uri uri) {
		Bitmap bitmap;
		try(InputStream input = context.getContentResolver().openInputStream(uri)) {
			bitmap = input == null ? null : BitmapFactory.decodeStream(input);
		} catch(IOException | RuntimeException ex) {
			return;
		}
		if(bitmap == null) {
			return;
		}
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		new Handler(Looper.getMainLooper()).post(() -> listener.a(drawable));
	}
}
