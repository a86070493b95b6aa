/*
 * Draws a button's highlight: for an active node with a target texture it picks a tint, places the
 * target over the node and draws it, optionally inside an additive batch. The tint and position go
 * through the activity's shared tempColor and tempPosition, so each draw overwrites the previous
 * one's values.
 */
package de.prilanor.towerup;

import com.game.render.Animation;
import com.game.render.BlendMode;
import com.game.render.Color;
import com.game.render.GameActivity;
import com.game.render.SceneHooks;
import com.game.render.SceneNode;

/**
 * Draws the hover image of the active button; its create makes every child node a MenuScene.
 */
final class MenuSceneHandler implements SceneHooks {
    /**
     * The scene that owns this handler; draw reads only its drawShadow flag, while the node being
     * drawn arrives as sceneNode.
     */
    private MenuScene menuScene;
    
    MenuSceneHandler(MenuScene menuScene) {
        this.menuScene = menuScene;
    }
    
    @Override
    public final SceneNode create(GameActivity gameActivity) {
        return new MenuScene(gameActivity);
    }
    
    @Override
    public final void draw(SceneNode sceneNode, Color tintColor) {
        MenuScene menuScene = (MenuScene)sceneNode;
        // The cast runs before the null check, so a node of another type throws
        // ClassCastException, while null is skipped.
        if(menuScene != null && menuScene.active) {
            if(menuScene.target != null) {
                if(menuScene.drawGlow) {
                    // Pulses from 0 up to 1 and back over the two-second phase.
                    float amount = MenuScene.phase;
                    // Past 1 the amount falls back: phase 1.5 gives 1 - 0.5 = 0.5, and phase 0.3
                    // stays 0.3.
                    if(amount > 1.0f) {
                        amount = 1.0f - (MenuScene.phase - 1.0f);
                    }

                    Animation.clampAndCopy(tintColor, menuScene.activity.tempColor, amount);
                }
                
                if(menuScene.followTarget) {
                    // Centres the target over the node's image: image half width 60 and target
                    // half width 80 give left + offsetX - 20.
                    menuScene.activity.tempPosition.x = menuScene.left + menuScene.offsetX + (menuScene.image.halfWidth - menuScene.target.halfWidth);
                    menuScene.activity.tempPosition.y = menuScene.top + menuScene.offsetY + (menuScene.image.halfHeight - menuScene.target.halfHeight);
                } else {
                    // Without followTarget, the target's corner sits at the node's own corner.
                    menuScene.activity.tempPosition.x = menuScene.left + menuScene.offsetX;
                    menuScene.activity.tempPosition.y = menuScene.top + menuScene.offsetY;
                }
                
                // Reads the owning scene's drawShadow, not the drawn node's flag.
                if(this.menuScene.drawShadow) {
                    MainActivity.spriteBatch.begin(BlendMode.Additive);
                }
                
                // The extra offset is added after either base position, so it applies in both
                // modes.
                menuScene.activity.tempPosition.x += menuScene.offset.x;
                menuScene.activity.tempPosition.y += menuScene.offset.y;
                // With glow the tint computed above is used; otherwise the incoming tint is used.
                MainActivity.spriteBatch.draw(menuScene.target, menuScene.activity.tempPosition, menuScene.drawGlow ? menuScene.activity.tempColor : tintColor);
                if(this.menuScene.drawShadow) {
                    // Closes the additive batch opened above; both checks read the same flag, so
                    // begin and flush stay paired.
                    MainActivity.spriteBatch.flush();
                }
            }
        }
    }
}
