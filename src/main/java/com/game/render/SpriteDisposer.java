/*
 * Frees the held texture: pending batched draws are flushed, cached binding state is cleared so
 * the next draw binds again, then the cache slot is disposed at once or, when shared, once its
 * reference count reaches zero.
 */
package com.game.render;

import java.util.Vector;

public final class SpriteDisposer {
	SpriteBatch batch;
	GameActivity engine;
	Rect2 clipRect;
	Rect2 oldClipRect;
	Texture texture;

	SpriteDisposer(GameActivity glEngine) {
		engine = glEngine;
		batch = engine.batch;
	}

	final void release() {
		engine.flush();

		if (texture != null) {
			TextureCache tc = engine.textures;
			Texture t = texture;
			if (t != null) {
				RenderState.boundTexture = null;
				RenderState.boundBuffer = null;
				GameActivity.lastSprite = null;
				GameActivity.lastMesh = null;
				GameActivity.lastRect = null;

				if (!tc.slots[t.slot].shared) {
					tc.slots[t.slot].texture.dispose();
					tc.slots[t.slot].texture = null;
				} else {
					Vector<CacheEntry> list = tc.shared;
					for (CacheEntry e : list) {
						if (e.name.equalsIgnoreCase(t.name)) {
							e.refCount--;
							if (e.refCount <= 0) {
								tc.slots[t.slot].texture.dispose();
								tc.slots[t.slot].texture = null;
								// Breaking right after remove keeps the for-each iterator from
								// failing on the changed Vector.
								tc.shared.remove(e);
								break;
							}
						}
					}
				}
			}
		}
		engine.currentTexture = null;
	}
}
