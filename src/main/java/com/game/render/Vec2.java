/*
 * Mutable pair of float coordinates that defaults to the origin; copyFrom overwrites both fields
 * in place.
 */
package com.game.render;

public final class Vec2 {

    public static Vec2 ZERO = new Vec2();

    public float x;
    public float y;

    public Vec2() {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void copyFrom(Vec2 source) {
        x = source.x;
        y = source.y;
    }

}
