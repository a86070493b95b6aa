/*
 * Runs a particle effect in three steps. start resets the pool and stores the spawn ranges. emit
 * fills free slots with particles whose position, velocity and scale are drawn at random from
 * those ranges. update then ages, moves and retires them each frame, and render draws the live
 * ones with a fade. start must run first, and emit must follow it before the first update: an
 * update that finds no live particle clears active, and every method then does nothing until the
 * next start.
 */
package de.prilanor.towerup;

import com.game.render.Animation;
import com.game.render.BlendMode;
import com.game.render.Color;
import com.game.render.MathUtil;
import com.game.render.Texture;
import com.game.render.Vec2;

/**
 * Fixed pool of particleCount CameraController objects that are reused between emissions. A
 * particle is live while its alive flag is set, and a free slot is one whose flag is clear.
 */
public final class ParticleEmitter
{
	/**
	 * Pool size. emit clamps its count to it, so no more than this many particles are live at
	 * once.
	 */
	private static int particleCount = 10;
	
	float spawnOffset;
	
	private Texture texture;
	private Animation tint;
	
	/**
	 * Set from speedBase and passed to each spawn. render fades brightness to zero over this many
	 * time units after fade-in, and 0 or less turns that fade off.
	 */
	private float spread;
	/**
	 * The lower and upper bounds of the random particle scale. start sets size and fixes totalLife
	 * at 1.
	 */
	private float size; // particle
	private float totalLife; // particle
	
	private float emitTime;
	private float emitInterval;
	private float elapsed;
	private float burstTimer;
	private float pendingTime;	
	
	/**
	 * originStart to originEnd is the spawn position range and targetStart to targetEnd the
	 * velocity range, with each axis drawn separately. position and velocity are scratch vectors
	 * reused for each spawn and draw.
	 */
	private Vec2 originStart = new Vec2(0,0);
	private Vec2 originEnd = new Vec2(0,0);
	private Vec2 targetStart = new Vec2(0,0);
	private Vec2 targetEnd = new Vec2(0,0);
	private Vec2 position = new Vec2(0,0);
	private Vec2 velocity = new Vec2(0,0);
	
	private boolean stopped = false;
	private boolean burstPending = false;
	
	public boolean active;
	
	private CameraController[] particles = new CameraController[particleCount];
	private MainActivity activity;
	private BlendMode blendMode;

	public ParticleEmitter(MainActivity activity)
	{
		for(int i = 0; i < particleCount; i++)
			particles[i] = new CameraController(activity);
		
		this.activity = activity;
		
		blendMode = BlendMode.Additive;
	}
	
	/**
	 * Fires only while emitTime is positive and emitInterval has passed. It emits one particle, or
	 * a full pool when burstPending is set.
	 */
	public final void emitIfReady()
	{
		if(active == false)
			return;
		
		if(emitTime <= 0 || elapsed < emitInterval)
			return;
		
		if(burstPending == false)
			emit(1);
		else
		{
			emit(particleCount);
			burstPending = true;
		}
		elapsed = 0;
	}
	
	public final void update(float delta)
	{
		if(active == false)
			return;
		
		emitTime -= delta;
		elapsed += delta;
		
		// Stays true only if no slot is alive. active is then cleared, which also happens on an
		// update straight after start.
		boolean allParticlesSpent = true;
		for(int i=0;i<particleCount;i++)
		{
			if(particles[i].alive == false) continue;
			
			active = true;
			allParticlesSpent = false;
			
			CameraController particle = particles[i];
			// The particle's age counts up in seconds here. It is compared with
			// lifetime below and drives the fade in render.
			particle.age += delta;
			
			if(particle.fadeInLeft > 0)
				particle.fadeInLeft -= delta;
			
			if(particle.animation != null)
				particle.animation.advance(delta);
			
			// Retire particles whose lifetime or animation has run out
			if(particle.lifetime > 0)
			{
				if(particle.age > particle.lifetime)
				{
					particle.alive = false;
					particle.animation = null;
					continue;
				}
			}
			else
			{
				// With neither a lifetime nor an animation, a particle is never retired and skips
				// the spin, growth and movement below, so it stays frozen until start clears the
				// pool.
				if(particle.animation == null)
					continue;
				
				if(particle.animation.isFinished())
				{
					particle.animation = null;
					particle.alive = false;
					continue;
				}
			}
			
			// Keep the rotation within one full turn
			if(particle.spin != 0)
			{
				particle.cameraX += particle.spin * delta;
				
				// Wraps to the other end instead of by the excess: 6.3 becomes 0 and −0.1 becomes
				// 2π.
				if(particle.cameraX >= 6.2831855f)
					particle.cameraX = 0;
				else if(particle.cameraX < 0)
					particle.cameraX = 6.2831855f;
			}
			
			if(particle.growth != 0)
				particle.scale += particle.growth * delta;
			
			if(particle.lifetime > 0)
			{
				particle.position.x += particle.velocity.x * delta;
				particle.position.y += particle.velocity.y * delta;
			}
			else
			{
				// Without a lifetime the step also scales with age, so the particle speeds up:
				// velocity 50 at age 2 with delta 0.1 moves 10 units.
				particle.position.x += particle.velocity.x * particle.age * delta;
				particle.position.y += particle.age * particle.velocity.y * delta;
			}
		}
		if(allParticlesSpent) active = false;
	}
	
	public final void emit(int count)
	{
		if(active == false)
			return;
		
		if(elapsed < emitInterval)
			return;
		
		elapsed = 0;
		
		if(count > particleCount)
			count = particleCount;
		
		for(int emitIndex = 0; emitIndex < count; emitIndex++)
		{
			// Each spawn takes the first dead slot; once every slot is alive, the remaining
			// requests are dropped.
			for(int freeSlot = 0; freeSlot < particleCount; freeSlot++)
			{
				if(particles[freeSlot].alive)
					continue;

				// The range ends are truncated to int, so fractions are lost. A zero-width axis
				// uses the stored value.
				if(targetStart.x != targetEnd.x)
					velocity.x = MainActivity.randomBetween((int)MathUtil.min(targetStart.x, targetEnd.x), (int)MathUtil.max(targetStart.x, targetEnd.x));
				else
					velocity.x = targetStart.x;
				
				if(targetStart.y != targetEnd.y)
					velocity.y = MainActivity.randomBetween((int)MathUtil.min(targetStart.y, targetEnd.y), (int)MathUtil.max(targetStart.y, targetEnd.y));
				else
					velocity.y = targetStart.y;

				if(originStart.x != originEnd.x)
					position.x = MainActivity.randomBetween((int)MathUtil.min(originStart.x, originEnd.x), (int)MathUtil.max(originStart.x, originEnd.x));
				else
					position.x = originStart.x;
				
				if(originStart.y != originEnd.y)
					position.y = MainActivity.randomBetween((int)MathUtil.min(originStart.y, originEnd.y), (int)MathUtil.max(originStart.y, originEnd.y));
				else
					position.y = originStart.y;
				
				float particleSize = size;
				
				// Drawn in thousandths: size 0.5 and totalLife 1 call randomBetween(500, 1000) and
				// divide the result by 1000.
				if(size != totalLife)
					particleSize = MainActivity.randomBetween((int)(MathUtil.min(size, totalLife) * 1000), (int)(MathUtil.max(size, totalLife) * 1000))/1000.0f;

				particles[freeSlot].spawn(texture, position, velocity, particleSize, spread);
				particles[freeSlot].fadeInTime = 0;
				particles[freeSlot].fadeInLeft = 0;
				particles[freeSlot].growth = 0;
				// Initial spin rate. update adds spin*delta to the rotation each frame.
				particles[freeSlot].spin = spawnOffset;
				break;
			}
		}
		burstPending = false;
	}

	/**
	 * Each base and offset pair gives the two ends of a range, not a base plus an offset.
	 */
	public final void start(Texture tex, Vec2 originBase, Vec2 originOffset, 
							Vec2 targetBase, Vec2 targetOffset,
							float sizeBase, float lifeBase, float speedBase,
							float speedOffset, float lifeOffset)
	{
		stopped = false;
		
		tint = null;
		
		blendMode = BlendMode.Additive;
		
		spawnOffset = 0;
		
		burstTimer = 0;
		
		for(int i=0;i<particleCount;i++)
		{
			particles[i].alive = false;
			
			// origin is passed as the draw origin, so particles rotate about the texture centre.
			particles[i].origin.x = tex.halfWidth;
			particles[i].origin.y = tex.halfHeight;
		}
		
		spread = speedBase;

		texture = tex;
		
		originStart.x = originBase.x;
		originStart.y = originBase.y;

		originEnd.x = originOffset.x;
		originEnd.y = originOffset.y;
		
		targetStart.x = targetBase.x;
		targetStart.y = targetBase.y;
		
		targetEnd.x = targetOffset.x;
		targetEnd.y = targetOffset.y;
		
		size = sizeBase;
		totalLife = 1.0f;
		
		active = true;
		
		elapsed = 0;
		emitTime = 0;
		emitInterval = 0;
		pendingTime = 0;
	}

	public final void render(Color screenColor)
	{
		if(active == false)
			return;
		
		MainActivity.spriteBatch.setBlendMode(blendMode);
		for(int i=0;i<particleCount;i++)
		{
			if(particles[i].alive == false) continue;
			
			particles[i].color.red = screenColor.red;
			
			// When fadeInTime is 1 and 0.25 is left, brightness is 75% of the screen red.
			if(particles[i].fadeInLeft > 0)
				particles[i].color.red = screenColor.red*(1 - particles[i].fadeInLeft/particles[i].fadeInTime);
			else
			{
				particles[i].color.red = screenColor.red;
				
				if(spread > 0)
					particles[i].color.red -= particles[i].color.red*((particles[i].age - particles[i].fadeInTime)/spread);
			}
			// Green, blue and alpha copy red, giving a grey level scaled from the screen red.
			particles[i].color.green = particles[i].color.blue = particles[i].color.alpha = particles[i].color.red;

			position.x = particles[i].position.x;
			// position is reused as the draw position and shifted down by the game screen height.
			position.y = particles[i].position.y + activity.gameScreen.height;
			
			if(particles[i].animation != null)
				MainActivity.spriteBatch.draw(particles[i].animation.getCurrentFrame(), position, null, particles[i].color, particles[i].cameraX, particles[i].origin, particles[i].scale, 0);
			else
				MainActivity.spriteBatch.draw(particles[i].texture, position, null, particles[i].color, particles[i].cameraX, particles[i].origin, particles[i].scale, 0);
		}
		MainActivity.spriteBatch.flush();
	}
}
