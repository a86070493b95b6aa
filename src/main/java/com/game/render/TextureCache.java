package com.game.render;

import android.graphics.Typeface;

import java.util.Arrays;
import java.util.Vector;

/**
 * Textures loaded by name, each once and counted by its users, and the fonts whose text
 * textures need making again when the GL context is new.
 */
public final class TextureCache {
	CacheEntry[] slots = new CacheEntry[64];
	Vector<CacheEntry> shared = new Vector<CacheEntry>();
	private int count = 0;
	private final Vector<Font> fonts = new Vector<Font>();
	private final GameActivity engine;

	TextureCache(GameActivity engine) {
		this.engine = engine;
	}

	public final Texture loadTexture(String name) {
		for (CacheEntry e : shared) {
			if (e.name.equalsIgnoreCase(name)) {
				e.refCount++;
				return e.texture;
			}
		}
		CacheEntry e = new CacheEntry();
		e.name = name;
		e.refCount = 1;
		e.shared = true;
		e.texture = new Texture(engine);
		e.texture.load(name, false);
		e.texture.slot = count;
		if (count == slots.length) {
			slots = Arrays.copyOf(slots, count * 2);
		}
		slots[count++] = e;
		shared.add(e);
		return e.texture;
	}

	public final Font loadFont(String name) {
		Font font = new Font(engine, Typeface.createFromAsset(engine.getAssets(), name));
		fonts.add(font);
		return font;
	}

	/**
	 * The old GL handles died with their context, so they are replaced, not deleted.
	 */
	final void reload() {
		for (int i = 0; i < count; i++) {
			if (slots[i].texture != null) {
				slots[i].texture.reload();
			}
		}
		for (Font font : fonts) {
			font.texts.clear();
		}
	}
}
