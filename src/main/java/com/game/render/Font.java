package com.game.render;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * A typeface at a size. Each distinct text becomes a texture once and is drawn from it after.
 */
public final class Font {
	private static final int MAX_TEXTS = 256;

	public int size = 32;
	private final GameActivity engine;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final HashMap<String, Texture> texts = new HashMap<String, Texture>();

	Font(GameActivity engine, Typeface typeface) {
		this.engine = engine;
		paint.setTypeface(typeface);
		paint.setColor(0xffffffff);
	}

	/**
	 * Makes no texture, so it may run off the GL thread.
	 */
	public final Vec2 measure(String text) {
		paint.setTextSize(size);
		Rect bounds = Texture.measureText(text.length() == 0 ? "-" : text, paint);
		return new Vec2(bounds.width(), bounds.height());
	}

	final Texture text(String text) {
		Texture texture = texts.get(text);
		if (texture == null) {
			if (texts.size() >= MAX_TEXTS) {
				// Queued draws may use these textures.
				engine.flush();
				for (Texture old : texts.values()) {
					old.dispose();
				}
				texts.clear();
			}
			paint.setTextSize(size);
			texture = new Texture(engine);
			texture.setText(text, paint);
			texts.put(text, texture);
		}
		return texture;
	}
}
