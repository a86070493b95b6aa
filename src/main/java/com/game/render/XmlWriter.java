/*
 * Pairs an XmlPull serializer with the StringWriter it writes into, whose text saveXml writes to a
 * file.
 */
package com.game.render;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public final class XmlWriter {
	XmlSerializer serializer;
	public StringWriter output;
	
	public XmlWriter() {
		serializer = Xml.newSerializer();
		output = new StringWriter();
	}

}
