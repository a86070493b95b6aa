package de.prilanor.towerup;

import com.game.render.Texture;

public final class Record {
    String label;
    Texture texture;
    Long score;
    
    /**
     * Only the score is set; label and texture start as null.
     */
    public Record(Long score) {
        this.score = score;
    }
}
