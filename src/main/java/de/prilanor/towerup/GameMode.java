/*
 * Selects whether MainActivity shows the menu or the running game.
 */
package de.prilanor.towerup;

public enum GameMode { GMODE_MENU, GMODE_GAME }
