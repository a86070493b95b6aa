package android.support.v4.a;

import com.game.render.Color;
import com.game.render.TextureCache;

/**
 * A screen of the game: updated and drawn once a frame by GameActivity.
 */
public abstract class a_2 {
	public abstract void a(float deltaTime);

	public abstract void a(Color color);

	public abstract void a(TextureCache textures);
}
