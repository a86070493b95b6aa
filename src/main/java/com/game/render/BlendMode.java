/*
 * Lists the five blending modes a draw can choose from.
 */
package com.game.render;

public enum BlendMode { Additive, AlphaBlend, Multiply, NonPremultiplied, Opaque }
