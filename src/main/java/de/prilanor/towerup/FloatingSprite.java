/*
 * Moves a sprite in one of two ways. Without a target it bobs around a fixed base. With a target
 * it waits until the camera comes near, slides its base toward the target, and bobs along the way.
 * advance is called each frame with the elapsed time. It returns false only for a targeted sprite
 * whose base has reached the target on both axes, and true otherwise.
 */
package de.prilanor.towerup;

import com.game.render.Texture;
import com.game.render.Vec2;

public final class FloatingSprite
{
	Vec2 position;
	Texture texture;
	public float speedScale = 1.0f;
	
	private float driftPhase = 0.0f;
	public float wobbleSpeed = 0.0f;
	public float driftSpeed = 0.0f;
	float wobblePhase = 0.0f;

	/**
	 * Amplitudes of the sine offsets: X for the drift, Y for the wobble.
	 */
	float wobbleRangeX = 20.0f;
	float wobbleRangeY = 20.0f;
	
	private Vec2 speed;
	private Vec2 target;
	private Vec2 origin;
	private Vec2 basePosition;
	private MainActivity activity;
	
	/**
	 * Set once the camera check passes; movement starts on the next call.
	 */
	private boolean reached = false; 

	FloatingSprite(MainActivity activity, Vec2 pos)
	{
		this.activity = activity;
		
		basePosition = new Vec2(pos.x, pos.y);
		position = new Vec2(pos.x, pos.y);
	}

	FloatingSprite(MainActivity activity, Vec2 startPos, Vec2 endPos, Vec2 endSpeed)
	{
		this.activity = activity;
		speed = new Vec2(endSpeed.x, endSpeed.y);
		
		target = new Vec2(endPos.x, endPos.y);
		basePosition = new Vec2(startPos.x, startPos.y);
		origin = new Vec2(startPos.x, startPos.y);
		
		position = new Vec2(startPos.x, startPos.y);
	}

	/**
	 * An axis moves only when its speed is non-zero. Example: wobbleSpeed 2 with delta 0.5 adds 1
	 * radian to the phase, giving base y + sin(1)*20 ≈ base y + 16.8.
	 */
	private void wobble(float deltaTime)
	{
		if(wobbleSpeed != 0)
		{
			wobblePhase += wobbleSpeed*deltaTime;
			position.y = (float)(basePosition.y + Math.sin(wobblePhase)*wobbleRangeY);
		}
			
		if(driftSpeed != 0)
		{
			driftPhase += driftSpeed*deltaTime;
			position.x = (float)(basePosition.x + Math.sin(driftPhase)*wobbleRangeX);
		}
	}

	final boolean advance(float deltaTime)
	{
		boolean done = false;
		
		if(target == null)
		{
			// Reset to the base first, because wobble only overwrites the axes whose speed is
			// non-zero.
			position.copyFrom(basePosition);
			
			wobble(deltaTime);
			
			position.y += activity.gameScreen.height * speedScale;
		}
		else
			if(reached == false)
			{
				// texture must be set before advance runs on a targeted sprite, since its height
				// is read here.
				if((basePosition.y + activity.gameScreen.height > activity.camera.cameraX - texture.height))
					reached = true;
			}
			else
			{
				done = true;

				if(basePosition.x != target.x)
				{
					// The direction comes from origin rather than from the current base, so the
					// sign of the step never flips, and any overshoot is clamped to the target.
					if(origin.x > target.x)
					{					
						basePosition.x -= speed.x * deltaTime;
						
						if(basePosition.x < target.x)
						{			
							basePosition.x = target.x;
							done &= true;
						}
						else
							done = false;
					}
					else
					{
						basePosition.x += speed.x * deltaTime;
						
						if(basePosition.x > target.x)
						{			
							basePosition.x = target.x;
							done &= true;
						}
						else
							done = false;
					}
				}
				
				if(basePosition.y != target.y)
				{
					if(origin.y > target.y)
					{					
						basePosition.y -= speed.y * deltaTime;
						
						if(basePosition.y < target.y)
						{			
							basePosition.y = target.y;
							done &= true;
						}
						else
							done = false;
					}
					else
					{
						basePosition.y += speed.y * deltaTime;
						
						if(basePosition.y > target.y)
						{			
							basePosition.y = target.y;
							done &= true;
						}
						else
							done = false;
					}
				}				
				
				// On arrival the position is not refreshed, so it keeps the last drawn value.
				if(done == false)
				{
					position.copyFrom(basePosition);
					
					wobble(deltaTime);
					
					position.y += activity.gameScreen.height * speedScale;
				}
			}

		return done == false;
	}
}
