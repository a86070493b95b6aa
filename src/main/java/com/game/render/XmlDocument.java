/*
 * Holds the two input streams and the DOM that openXml fills and closeXml closes.
 */
package com.game.render;

import java.io.FileInputStream;

import org.w3c.dom.Document;

public final class XmlDocument {
	FileInputStream fileInput;
	FileInputStream parseInput;
	Document document;	
}
