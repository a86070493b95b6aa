/*
 * Renders a loaded Drawable into a new texture of the image's natural size, attaches that texture
 * to the given Record and queues the record on the activity's pendingEntries. An exception is
 * logged, and every step after it is skipped.
 */
package de.prilanor.towerup;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.render.GameActivity;
import com.game.render.Texture;

final class ImageLoadCallback implements com.google.android.gms.common.images.a
{
	private Record holder;
	private MainActivity activity;

	public ImageLoadCallback(Record holder, MainActivity activity)
	{
		this.activity = activity;
		this.holder = holder;
	}
	
	@Override
	public final void a(Drawable drawable)
	{
		try
		{
			holder.texture = new Texture(GameActivity.instance);
			holder.texture.allocate(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			
			Log.d("GameStudio", "create quad: " + Integer.toString(drawable.getIntrinsicWidth()) + " x " + Integer.toString(drawable.getIntrinsicHeight()));
			
			// The bounds match the texture size, so draw fills the whole bitmap without scaling.
			drawable.setBounds( 0, 0,
			drawable.getIntrinsicWidth(),
			drawable.getIntrinsicHeight());
			
			drawable.draw(new Canvas(holder.texture.bitmap));

			activity.pendingEntries.add(holder);
			
			activity.accumulateTime(1.0f);
		}
		catch(Exception e){Log.e("GameStudio", "error onImageLoaded: " + e.getMessage());}
	}
}
