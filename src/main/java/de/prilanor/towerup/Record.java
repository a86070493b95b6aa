package de.prilanor.towerup;

import com.game.render.Texture;

public final class Record {
    String label;
    Texture texture;
    Long timestamp;
    
    /**
     * Only the timestamp is set; label and texture start as null.
     */
    public Record(Long timestamp) {
        this.timestamp = timestamp;
    }
}
