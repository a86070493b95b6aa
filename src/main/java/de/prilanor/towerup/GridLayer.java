package de.prilanor.towerup;

import com.game.render.Color;
import com.game.render.Rect2;
import com.game.render.Vec2;

/**
 * A floor of columns blocks that swings sideways by angle and holds two random layout slots per
 * block.
 */
public final class GridLayer {
    Rect2 wrapSource;
    Rect2 topSprite;
    Rect2 bottomSprite;
    Rect2 wrapDest;
    Rect2 topSource;
    Rect2 bottomSource;
    Rect2 topDest;
    Rect2 bottomDest;
    Vec2 offset;
    Vec2 effectPos;
    float swingSpeed;
    float width;
    float referenceWidth;
    float cutOffset;
    float angle;
    int columns;
    float fallSpeed;
    int[] counts;
    RandomLayout[][] cells;
    boolean wrapped;
    boolean dropped;
    boolean landed;
    boolean cutFalling;
    Color cutColor;
    MainActivity activity;
    GridLayer(int columns, MainActivity mainActivity) {
        this.topSprite = null;
        this.bottomSprite = null;
        this.offset = new Vec2();
        this.swingSpeed = 2.0f;
        this.fallSpeed = 1300.0f;
        this.dropped = false;
        this.landed = false;
        this.cutFalling = false;
        this.cutOffset = 0.0f;
        this.angle = 0.0f;
        this.columns = 0;
        this.wrapped = false;
        this.cells = null;
        this.counts = null;
        this.referenceWidth = 1300.0f;
        this.effectPos = new Vec2();
        this.cutColor = new Color(Color.WHITE);
        this.columns = columns;
        this.activity = mainActivity;
        // Every rect starts one block square; wrapSource sits two blocks down.
        this.wrapSource = new Rect2(0, this.activity.gameScreen.blockWidth * 2, this.activity.gameScreen.blockWidth, this.activity.gameScreen.blockWidth);
        this.wrapDest = new Rect2(0, 0, this.activity.gameScreen.blockWidth, this.activity.gameScreen.blockWidth);
        this.topSource = new Rect2(0, 0, this.activity.gameScreen.blockWidth, this.activity.gameScreen.blockWidth);
        this.bottomSource = new Rect2(0, 0, this.activity.gameScreen.blockWidth, this.activity.gameScreen.blockWidth);
        this.topDest = new Rect2(0, 0, this.activity.gameScreen.blockWidth, this.activity.gameScreen.blockWidth);
        this.bottomDest = new Rect2(0, 0, this.activity.gameScreen.blockWidth, this.activity.gameScreen.blockWidth);
        // Columns left after placing `columns` blocks: width 10 and 4 columns give 6, and a range
        // of zero or less always uses column 0.
        int wrapRange = (int)(this.activity.sizeVector.x - this.columns);
        int wrapCol = wrapRange > 0 ? MainActivity.randomInt(wrapRange + 1) : 0;
        this.topSource.x = wrapCol * this.activity.gameScreen.blockWidth;
        // Both sources and both dests span columns blocks: 4 columns of 32 give 128.
        this.bottomSource.width = this.topSource.width = this.activity.gameScreen.blockWidth * this.columns;
        this.topSource.y = MainActivity.randomInt((int)this.activity.sizeVector.y) * this.activity.gameScreen.blockWidth;
        this.bottomDest.width = this.topDest.width = this.activity.gameScreen.blockWidth * this.columns;
        this.swingSpeed = this.activity.gameScreen.dropSpeed;
        this.offset.y = this.activity.gameScreen.scrollLimit;
        this.angle = this.activity.gameScreen.swingAngle;
        // While drops are pending the angle is zeroed, so the layer starts centred.
        if(this.activity.gameScreen.pendingDrops > 0) {
            this.angle = 0.0f;
        }
        
        // TV mode narrows the swing by 1200, and layout adds 600 so the layer stays
        // centred.
        this.width = this.activity.viewRect.width - (this.activity.tvMode ? 1200 : 0);
        this.layout();
    }
    
    // Centres the layer in viewRect and swings it sideways by the current angle.
    final void layout() {
        float offsetVal = this.width / 2.0f;
        // Example: width 1000, angle 0 and topDest width 128 give x = 436 plus viewRect x.
        this.offset.x = (float)Math.sin(this.angle) * offsetVal;
        this.offset.x += offsetVal;
        this.offset.x -= this.topDest.width / 2.0f;
        this.offset.x += this.activity.viewRect.x + (this.activity.tvMode ? 600 : 0);
        // Both dests take the truncated x, so they sit on whole pixels.
        this.bottomDest.x = this.topDest.x = (int)this.offset.x;
    }
    
    /**
     * Two slots per block: a roll above 80 gives randomInt(3) + 1 layouts, any other roll leaves
     * the slot empty.
     */
    public final void generateCells() {
        this.counts = new int[this.columns << 1];

        int i;
        for(i = 0; i < this.columns << 1; ++i) {
            if(MainActivity.randomInt(100) > 80) {
                this.counts[i] = MainActivity.randomInt(3) + 1;
            } else {
                this.counts[i] = 0;
            }
        }

        this.cells = new RandomLayout[this.columns << 1][];

        for(i = 0; i < this.columns << 1; ++i) {
            // Empty slots still get a zero-length array, so cells[i] is never null.
            this.cells[i] = new RandomLayout[this.counts[i]];

            for(int j = 0; j < this.counts[i]; ++j) {
                this.cells[i][j] = new RandomLayout(this.activity);
            }
        }

    }
}
