/*
 * Holds two pointer slots, each with an active flag, a primary point and a secondary point. All
 * points are allocated up front, so none is null. isAnyActive reports whether either flag is set.
 */
package com.game.render;

public final class PointerState {
    public boolean[] flags;
    public int index;

	Vec2[] primary;
	Vec2[] secondary;
	
    public PointerState () {
        flags = new boolean[2];
        index=0;
        
        primary = new Vec2[2];
        primary[0] = new Vec2();
        primary[1] = new Vec2(); 
        
        secondary = new Vec2[2];
        secondary[0] = new Vec2(); secondary[1] = new Vec2();
        
    }

    public final Vec2 getPoint(int pointerNumber) {
    	return primary[0];
    }
    
    public final boolean isAnyActive() {
    	return ((flags[0]==true) || (flags[1]==true));
    }
}
