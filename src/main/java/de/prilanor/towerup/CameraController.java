package de.prilanor.towerup;

import com.game.render.Animation;
import com.game.render.Color;
import com.game.render.GameActivity;
import com.game.render.Texture;
import com.game.render.Vec2;

public final class CameraController {
    float cameraX;
    float cameraY;
    Animation bounds;
    Texture focus;
    Vec2 target;
    Vec2 from;
    Vec2 direction;
    float lifetime;
    float zoomTo;
    float velocity;
    public boolean following;
    float smoothing;
    float elapsed;
    float timer;
    Color screen;
    
    public CameraController(GameActivity gameActivity) {
        this.following = false;
        this.timer = 0.0F;
        this.target = new Vec2();
        this.from = new Vec2();
        this.direction = new Vec2();
        this.screen = new Color(Color.WHITE);
    }

    /**
     * Argument order is zoomTo before zoom, which sets the lifetime; the focus texture's half size
     * becomes the from point, bounds is cleared and camera x is reset to 0.
     */
    public final void follow(Texture target, Vec2 source, Vec2 destination, float zoomTo, float zoom) {
        this.bounds = null;
        this.focus = target;
        this.target.x = source.x;
        this.target.y = source.y;
        this.from.x = this.focus.halfWidth;
        this.from.y = this.focus.halfHeight;
        this.direction.x = destination.x;
        this.direction.y = destination.y;
        this.following = true;
        this.zoomTo = zoomTo;
        this.velocity = 0.0F;
        this.lifetime = zoom;
        this.cameraX = 0.0F;
    }

}
