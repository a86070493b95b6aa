/*
 * Holds one sprite instance with its texture, position, velocity, scale, colour, age and lifetime,
 * while alive marks whether it is in use. The vectors are created once and spawn overwrites their
 * coordinates, so an instance can be reused without new allocations.
 */
package de.prilanor.towerup;

import com.game.render.Animation;
import com.game.render.Color;
import com.game.render.GameActivity;
import com.game.render.Texture;
import com.game.render.Vec2;

public final class CameraController {
    float cameraX;
    float spin;
    Animation animation;
    Texture texture;
    Vec2 position;
    Vec2 origin;
    Vec2 velocity;
    float lifetime;
    float scale;
    float age;
    public boolean alive;
    float fadeInLeft;
    float fadeInTime;
    float growth;
    Color color;
    
    /**
     * gameActivity is unused; alive starts false, so the instance counts as unused until spawn
     * runs.
     */
    public CameraController(GameActivity gameActivity) {
        this.alive = false;
        this.growth = 0.0F;
        this.position = new Vec2();
        this.origin = new Vec2();
        this.velocity = new Vec2();
        this.color = new Color(Color.WHITE);
    }

    /**
     * Argument order is scale before lifetime; the texture's half size becomes the origin, the
     * animation is cleared and camera x is reset to 0.
     */
    public final void spawn(Texture texture, Vec2 position, Vec2 velocity, float scale, float lifetime) {
        this.animation = null;
        this.texture = texture;
        // Coordinates are copied into this object's own vectors, so later changes to the caller's
        // position or velocity do not move this sprite.
        this.position.x = position.x;
        this.position.y = position.y;
        this.origin.x = this.texture.halfWidth;
        this.origin.y = this.texture.halfHeight;
        this.velocity.x = velocity.x;
        this.velocity.y = velocity.y;
        this.alive = true;
        this.scale = scale;
        // age restarts at 0, so a reused instance runs its full new lifetime.
        this.age = 0.0F;
        this.lifetime = lifetime;
        this.cameraX = 0.0F;
    }

}
