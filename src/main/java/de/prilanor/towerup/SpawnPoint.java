/*
 * Gives one background object a random scale, start position and speed when it is built. Smaller
 * scales move slower and are lifted less by the game height.
 */
package de.prilanor.towerup;

import com.game.render.Texture;
import com.game.render.Vec2;

public final class SpawnPoint {
    float speed;
    Vec2 position;
    Texture frame;
    float scale;
    
    SpawnPoint(MainActivity mainActivity, Texture frame) {
        this.speed = 100.0f;
        this.frame = frame;
        // Values below 100 give scale 1, below 200 give 0.8, and the rest give 0.5.
        int randomVal = MainActivity.randomBetween(0, 300);
        if(randomVal < 100) {
            this.scale = 1.0f;
        } else if(randomVal < 200) {
            this.scale = 0.8f;
        } else {
            this.scale = 0.5f;
        }
        
        // Screen height 800 gives y from randomInt(1600), shifted up by 800 unless the menu is
        // showing.
        int spawnY = MainActivity.randomInt(mainActivity.screenRect.height << 1) + (!mainActivity.gameScreen.showingMenu ? -mainActivity.screenRect.height : 0);
        // At height 0, a y below groundY - 800 is redrawn from randomInt(groundY - 800).
        if(mainActivity.gameScreen.height == 0.0f && spawnY > mainActivity.gameScreen.groundY - 800.0f) {
            spawnY = MainActivity.randomInt((int)(mainActivity.gameScreen.groundY - 800.0f));
        }
        
        int spawnX;
        // A y within -400 to the screen height starts off the left edge at -400; otherwise x is
        // random across viewRect, less 200.
        if(spawnY >= -400 && spawnY <= mainActivity.screenRect.height) {
            spawnX = -400;
        } else {
            spawnX = mainActivity.viewRect.x + MainActivity.randomInt(mainActivity.viewRect.width - 200);
        }
        
        // Height 1000 and scale 0.5 lift y by 500.
        spawnY = (int)(spawnY - (mainActivity.gameScreen.height * this.scale));
        // Base speed 100 times scale gives 50 at scale 0.5.
        this.speed *= this.scale;
        this.position = new Vec2(spawnX, spawnY);
    }
}
