package de.prilanor.towerup;

import com.game.render.GameActivity;
import com.game.render.SceneHooks;
import com.game.render.Texture;
import com.game.render.Vec2;

public final class MenuScene extends com.game.render.SceneNode {
    /**
     * Static, so every button shares one pulse, and advancePhase must run once per frame, not once
     * per button.
     */
    static float phase = 0.0f;
    private SceneHooks listener;
    MainActivity activity;
    boolean active = false;
    Vec2 offset = new Vec2(0, 0);
    Texture target = null;
    boolean drawShadow = true;
    boolean drawGlow = true;
    boolean followTarget = true;

    public MenuScene(GameActivity gameActivity) {
        super(gameActivity);
        // The handler is also the node factory, so children loaded into this scene are created as
        // MenuScene.
        this.listener = new MenuSceneHandler(this);
        this.setNodeFactory(this.listener);
        // The cast requires the scene to be built with a MainActivity.
        this.activity = (MainActivity)gameActivity;
    }

    // Advances the shared highlight phase, wrapping after two seconds.
    public static void advancePhase(float deltaTime) {
        phase += deltaTime;
        // Example: 1.9 plus 0.3 gives 2.2, which resets to 0, not 0.2.
        if(phase > 2.0f) {
            phase = 0.0f;
        }

    }
}
