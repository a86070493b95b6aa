/*
 * Defines a one-value enum of stores, holding only EMARKET_ANDROID.
 */
package de.prilanor.towerup;

public enum Store { EMARKET_ANDROID }
