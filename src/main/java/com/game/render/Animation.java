/*
 * Combines static XML helpers with a frame animation. The readers pull attributes from a parsed
 * DOM and return 0, 0.0, false or an empty string instead of throwing when a value is missing or
 * does not parse. Writing runs createXmlWriter, then writeAttribute and other serializer calls,
 * then saveXml with the same top tag. Reading runs openXml, then the getters on getRootElement,
 * then closeXml. setFrames sets up the animation, advance moves it on and getCurrentFrame samples
 * it.
 */
package com.game.render;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Animation {
	private Texture frames[];
	private float elapsed;
	private int frameCount;
	private double frameDuration;
	private int loopCount;
	private int loopsDone;
	private float totalDuration;
	private boolean finished;
	GameActivity game;
	private float[][] vertices = null;
 
	public Animation(GameActivity game) { 		
		// Counts as finished until the first advance call.
		finished=true; this.game=game;
	}

	/**
	 * getAttribute yields an empty string for a missing attribute, so missing and unparsable
	 * values both give 0.
	 */
	public static int getIntAttr(Element e, String name) {
		try {
			String s1 = e.getAttribute(name);
			if (s1.length()>0) {
				return Integer.parseInt(s1);
			}
		} catch (Exception ex) {}
		return 0;		
	}

	public static int getNodeIntAttr(Node n, String name) {
		try {
			// A node without an attribute map makes the lookup throw inside getIntAttrFromMap,
			// which also returns 0.
			return getIntAttrFromMap(n.getAttributes(),name);			
		} catch (Exception e) {}
		return 0;
	}

	public static XmlWriter createXmlWriter(String openingTag)  {
		XmlWriter w=new XmlWriter();
		try {
			w.serializer.setOutput(w.output);
		    w.serializer.startDocument("UTF-8", true);
		    // The top tag opened here stays open until saveXml closes it by the same name, and
		    // writeAttribute calls belong right after a start tag.
		    w.serializer.startTag("", openingTag);
	    } catch (Exception e) {
			e.printStackTrace();
		}
		return w;		
	}
		
	public static String getStringAttr(NamedNodeMap nodes, String name) {
		Node n;
		try {
			n=nodes.getNamedItem(name);
			if (n!=null) return n.getNodeValue();
		} catch (Exception ex) {}
		return "";
	}	

	public static Element getRootElement(XmlDocument d) {
		return d.document.getDocumentElement();		
	}
	
	public static void saveXml(XmlWriter w, String name, String topTag)  {
		try {
			w.serializer.endTag("", topTag);
			w.serializer.endDocument();
			
            FileOutputStream outputStream;
            outputStream = GameActivity.instance.openFileOutput(name, Context.MODE_PRIVATE);
            // MODE_PRIVATE replaces any earlier file of this name with the whole buffered text.
            outputStream.write(w.output.toString().getBytes());
            outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void clampAndCopy(Color src, Color target, float value) {
		// Sets all four channels to min(value, src.alpha): value 0.8 with src alpha 0.5 gives 0.5
		// everywhere.
		target.alpha=value; if (target.alpha>src.alpha) target.alpha=src.alpha;
		target.green=target.red=target.blue=target.alpha;
	}

	public static int getIntAttrFromMap(NamedNodeMap nodes, String name) {
		Node n;
		try {
			n=nodes.getNamedItem(name);
			if (n!=null) {
				String tmp =n.getNodeValue();
				if (tmp.length()>0)
					return Integer.parseInt(tmp);
			}
		} catch (Exception ex) {}
		return 0;
	}

	public static XmlDocument openXml(String name) {
		XmlDocument doc = new XmlDocument();
		
		try {
			// Java XML DOM...
			doc.fileInput = GameActivity.instance.openFileInput(name);
			// A second stream over the same descriptor feeds the parser, and both are stored so
			// closeXml can close them; after a successful open the caller must call closeXml.
			doc.parseInput = new FileInputStream(doc.fileInput.getFD());
			doc.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(doc.parseInput);
		} catch (Exception e) {
			e.printStackTrace();
			closeXml(doc);
			doc=null;	
		}

		return doc;
	}

	public static String getNodeStringAttr(Node n, String name) {
		String s1 = null;		
		try {
			s1=getStringAttr(n.getAttributes(),name);
		} catch (Exception e) {}
		// Null only when n itself is null, since a missing attribute gives an empty string from
		// getStringAttr.
		return s1;
	}

	public static void closeXml(XmlDocument d)  {
		try {
			if (d.parseInput!=null) {
		    	d.parseInput.close(); d.parseInput=null;
			}
			if (d.fileInput!=null) {
		    	d.fileInput.close(); d.fileInput=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public static void writeAttribute(XmlWriter w,String name, String value)  {
		try {
			w.serializer.attribute("", name, value);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean getBoolAttr(Element e, String name) {
		try {
			String s1 = e.getAttribute(name);
			if (s1.length()>0) {
				return Boolean.parseBoolean(s1);
			}
		} catch (Exception ex) {}
		return false;		
	}
	
	public static float getFloatAttr(NamedNodeMap nodes, String name) {
		Node n;
		try {
			n=nodes.getNamedItem(name);
			if (n!=null) {
				String tmp = n.getNodeValue();
				if (tmp.length()>0)
					return Float.parseFloat(tmp);
			}
		} catch (Exception ex) {}
		return 0.0f;
	}

	public final Texture getCurrentFrame() {
		// With frameRate 10 and 4 frames, elapsed 0.25 gives index 2, while elapsed held at the
		// total 0.4 gives 4, clamped to the last frame 3.
		int currentFrameIndex = (int)(elapsed / frameDuration);
		if (currentFrameIndex < 0)
			currentFrameIndex = 0;
		else if (currentFrameIndex > frameCount - 1)
			currentFrameIndex = frameCount - 1;

		return frames[currentFrameIndex];
	}

	public final void advance(float seconds) {
		finished=false;
		
		// A non-negative loopCount limits the passes, a negative one loops forever, and 0 never
		// advances.
		if (loopCount>=0 && loopsDone>=loopCount) return;
		
		elapsed += seconds;
		
		if (this.elapsed >= totalDuration) {
			if (loopCount>=0) {
				loopsDone++;
				if (loopsDone>=loopCount) {
					// Holding elapsed at the end keeps getCurrentFrame on the last frame.
					this.elapsed=totalDuration;
					finished=true;
					return;
				}
			}
			// Time past the end of a pass is dropped, not carried into the next one.
			this.elapsed = 0.0f;
		}
	}

	public final void setFrames(Texture[] source, int numberOfFrames, int frameRate, int loops) {
		// Only the first numberOfFrames entries of source are copied, so source must hold at least
		// that many.
		frames = new Texture[numberOfFrames];
		for (int i = 0; i < numberOfFrames; i++) {
			frames[i] = source[i];
		}
		frameCount = numberOfFrames;
		// One frame lasts 1/frameRate seconds and one pass covers all frames, so 4 frames at 10
		// fps give 0.4.
		frameDuration = (float)(1.0 / frameRate);
		totalDuration =(float)(frameDuration * frameCount);
		loopCount=loops; loopsDone=0;
	}
	
	public final boolean isFinished() {
		return finished;
	}

}
