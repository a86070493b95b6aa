/*
 * Holds one cached texture with its name, user count and sharing flag.
 */
package com.game.render;

final class CacheEntry {
	String name;
	int refCount;
	boolean shared;
	Texture texture;
}
