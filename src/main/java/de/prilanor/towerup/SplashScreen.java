/*
 * Shows a background with a centred logo, then starts the game on the third update, running
 * initGame and startMenu once. load must run before draw, because draw uses the textures and the
 * position that load sets.
 */
package de.prilanor.towerup;

import com.game.render.Color;
import com.game.render.Screen;
import com.game.render.SpriteBatch;
import com.game.render.Texture;
import com.game.render.TextureCache;
import com.game.render.Vec2;

public final class SplashScreen extends Screen
{
	private Texture backTexture;
	private Texture logoTexture;
	private Vec2 logoPosition;
	private int frameCount = 0;
	private boolean started = false;
	private MainActivity activity;
	private SpriteBatch graphics;

	public SplashScreen(MainActivity activity)
	{
		this.activity = activity;
		
		graphics = MainActivity.spriteBatch;
	}
	
	@Override
	public final void update(float delta)
	{
		// started keeps the startup from running again as frameCount keeps growing.
		if(started == false && frameCount > 1)
		{
			activity.initGame();
			activity.startMenu();
			started = true;
		}
		frameCount++;

	}

	@Override
	public final void draw(Color color)
	{
		graphics.flush();
		graphics.draw(backTexture, activity.screenRect, color);
		graphics.draw(logoTexture, logoPosition, color);
	}

	@Override
	public final void load(TextureCache textures)
	{
		// Load initial resources
		backTexture = textures.loadTexture("gfx/splashBack");
		logoTexture = textures.loadTexture("gfx/PrilaNorLogo");
		// The logo is centred horizontally and placed a third of the way down: an 800x480 screen
		// with a 200x90 logo gives (300, 130).
		logoPosition = new Vec2((activity.screenRect.width - logoTexture.width)/2, (activity.screenRect.height - logoTexture.height)/3);
	}
}
