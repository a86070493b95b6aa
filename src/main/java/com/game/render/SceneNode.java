/*
 * Builds and runs a tree of drawable nodes described by an XML asset, linked as first child plus
 * next sibling. load clears this node's links, parses the document and passes the root element to
 * parseNode, which fills this node and makes one node per XML child, recursively. translate and
 * setPosition push offsets down the tree, scaling each node's share by its own speed. draw renders
 * a node's image, animation frame and text, then its children, its siblings and the factory hook,
 * while update advances animations.
 */
package com.game.render;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SceneNode {
	public float alpha = 1;
	public int left;
	public int top;
	public int width;
	public int height;
	/**
	 * Set when the XML gives a non-zero width or height, so image, animation or text sizes never
	 * overwrite it.
	 */
	private boolean hasWidth = false;
	private boolean hasHeight = false;
	/**
	 * Multipliers for offsets passed down from above; 0.5 moves a node half as far as the
	 * translate call asks.
	 */
	private float speedX = 1;
	private float speedY = 1;
	/**
	 * The unaligned position from the XML; align derives position from it using the alignment
	 * flags.
	 */
	private Vec2 anchor = new Vec2();
	public Texture image = null;
	public String text;
	private Font font = null;
	private Animation media;
	private int blendFlags = 0;
	private BlendMode blendMode = BlendMode.AlphaBlend;
	public boolean visible = true;
	private boolean vCenter = false;
	private boolean hCenter = false;
	private boolean vBottom = false;
	private boolean hRight = false;
	private boolean pixelPerfect = false;
	/**
	 * The translation built up so far, added to position when drawing and hit testing.
	 */
	public float offsetX;
	public float offsetY;
	private GameActivity engine;
	private Vec2 position;
	/**
	 * drawOffset, drawRect, drawColor and screenPos are overwritten on each draw rather than
	 * allocated.
	 */
	private Vec2 drawOffset = new Vec2();
	private Rect2 drawRect;
	private Color drawColor = new Color(Color.WHITE);
	public boolean dontScaleOrigin = false;
	private String name;
	private SceneHooks nodeFactory;
	private Vec2 screenPos = new Vec2();
	private SceneNode sibling = null;
	public SceneNode child = null;
	private float rotation;

	public SceneNode(GameActivity engineRef) {
		engine = engineRef;
		position = new Vec2();
		drawRect = new Rect2();
	}

	/**
	 * Vertical center wins over bottom and horizontal center over right; with neither flag the
	 * axis is left as is. Example: anchor y 100, height 41 and valign center give y 100 - 20 = 80,
	 * since height / 2 is integer division.
	 */
	private static void align(SceneNode node) {
		if (node.vCenter) {
			node.position.y = node.anchor.y - node.height / 2;
			node.top = (int) node.position.y;
		} else {
			if (node.vBottom) {
				node.position.y = node.anchor.y - node.height;
				node.top = (int) node.position.y;
			}
		}
		if (node.hCenter) {
			node.position.x = node.anchor.x - node.width / 2;
			node.left = (int) node.position.x;
		} else {
			if (node.hRight) {
				node.position.x = node.anchor.x - node.width;
				node.left = (int) node.position.x;
			}
		}
	}

	/**
	 * Sets the node's own offset to exactly x, y: translate first undoes the old offset, then the
	 * new one is added. Children and later siblings get the speed-scaled difference: with old
	 * offset 30, new offset 50 and child speed 0.5, the child moves by -15 and then +25, a net
	 * +10.
	 */
	public static void setPosition(SceneNode node, float x, float y) {
		translate(node, -node.offsetX, -node.offsetY);
		node.offsetX = node.offsetX + x;
		node.offsetY = node.offsetY + y;
		if (node.child != null) {
			translateScaled(node.child, x, y);
		}
		if (node.sibling != null) {
			translateScaled(node.sibling, x, y);
		}
	}

	// Recursively build the tree below 'parent' from the XML DOM
	private void parseNode(SceneNode parent, Node scene, int x, int y, float speedXi, float speedYi, boolean dontScale) {
		String nc = scene.getNodeName();

		// Inherited speeds are set first; xspeed, yspeed and speed below may override them, and
		// speed overrides both axes because it is read last.
		parent.speedX = speedXi;
		parent.speedY = speedYi;

		parent.width = Animation.getNodeIntAttr(scene, "width");
		if (parent.width != 0) {
			parent.hasWidth = true;
		}

		parent.height = Animation.getNodeIntAttr(scene, "height");
		if (parent.height != 0) {
			parent.hasHeight = true;
		}

		parent.dontScaleOrigin = dontScale;

		// A non-numeric value makes Integer.parseInt throw; load catches it and keeps only the
		// part of the tree built so far.
		String v = Animation.getNodeStringAttr(scene, "visible");
		if (v.length() > 0) {
			if (Integer.parseInt(v) == 0) {
				parent.visible = false;
			}
		}

		v = Animation.getNodeStringAttr(scene, "pixelperfect");
		if (v.length() > 0) {
			if (Integer.parseInt(v) == 1) {
				parent.pixelPerfect = true;
			}
		}

		// fontsize is read before font so the size can be set on the loaded font.
		int fsz = 0;
		v = Animation.getNodeStringAttr(scene, "fontsize");
		if (v.length() > 0) {
			fsz = Integer.parseInt(v);
		}
		v = Animation.getNodeStringAttr(scene, "font");
		if (v.length() > 0) {
			parent.font = engine.textures.loadFont(v);
			if (fsz != 0) {
				parent.font.size = fsz;
			}
		}

		v = Animation.getNodeStringAttr(scene, "valign");
		if (v.length() > 0) {
			if (v.equalsIgnoreCase("center")) {
				parent.vCenter = true;
			} else if (v.equalsIgnoreCase("bottom")) {
				parent.vBottom = true;
			}
		}

		v = Animation.getNodeStringAttr(scene, "halign");
		if (v.length() > 0) {
			if (v.equalsIgnoreCase("center")) {
				parent.hCenter = true;
			} else if (v.equalsIgnoreCase("right")) {
				parent.hRight = true;
			}
		}

		if (nc.equalsIgnoreCase("image")) {
			// A failed texture load is logged and the node keeps no image; setImage aligns against
			// the anchor as it is now, and alignment runs again once the anchor is set further
			// down.
			v = Animation.getStringAttr(scene.getAttributes(), "source");
			if (v.length() > 0) {
				try {
					parent.setImage(engine.textures.loadTexture(v));
				} catch (Exception e) {
					// Bad data, ignore gracefully
					e.printStackTrace();
				}
			}
		} else if (nc.equalsIgnoreCase("media")) {
			Animation media = null;
			v = Animation.getStringAttr(scene.getAttributes(), "source");
			if (v.length() > 0) {
				media = new Animation(parent.engine);
				int fps = Animation.getIntAttrFromMap(scene.getAttributes(),
						"fps");

				AssetManager am = media.game.getAssets();
				try {
					// files.txt lists one frame file per line, loaded in list order; a line that
					// names files.txt itself is skipped.
					InputStream is = am.open(
							v + "/files.txt");
					if (is != null) {
						String l;
						BufferedReader b = new BufferedReader(
								new InputStreamReader(is,
										Charset.forName("US-ASCII")));
						List files = new LinkedList();
						l = b.readLine();
						while (l != null) {
							if (l.compareTo("files.txt") != 0) {
								files.add(l);
							}
							l = b.readLine();
						}
						b.close();

						int elements = files.size();

						// Load a texture for every listed frame
						Texture[] tmpArray = new Texture[elements];
						int t = 0;
						Iterator it = files.iterator();
						while (it.hasNext()) {
							String next = (String) it.next();

							tmpArray[t] = media.game.textures
									.loadTexture(v + "/" + next);
							t++;
						}
						media.setFrames(tmpArray, elements, fps, -1);
					} else {
						Texture[] tmpArray = new Texture[1];

						tmpArray[0] = media.game.textures
								.loadTexture(v + "/1.png");
						media.setFrames(tmpArray, 1, fps, -1);
					}
				} catch (IOException e) {
					// No file list, use every asset in the folder except files.txt
					try {
						// Folder order from AssetManager.list is used; the array keeps its full
						// length while elements leaves out files.txt, so a.png, b.png and
						// files.txt give 3 slots with the last one null and 2 frames.
						String[] files = am.list(v);

						Texture[] tmpArray = new Texture[files.length];
						int t = 0;
						int elements = files.length;
						for (String next : files) {
							if (next.compareTo("files.txt") == 0) {
								elements--;
							} else {
								tmpArray[t] = media.game.textures
										.loadTexture(v + "/" + next);
								t++;
							}
						}
						media.setFrames(tmpArray, elements, fps, -1);

					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				parent.media = media;
				if (media != null) {
					// Unless set explicitly, the node takes the size of the current frame.
					if (!parent.hasWidth) {
						parent.width = media.getCurrentFrame().width;
					}
					if (!parent.hasHeight) {
						parent.height = media.getCurrentFrame().height;
					}
					align(parent);
				}
			}
		}

		v = Animation.getStringAttr(scene.getAttributes(), "xspeed");
		if (v.length() > 0) {
			parent.speedX = Float.parseFloat(v);
		}

		// True when the value starts with '1' or is "true" in any case, so "10" also counts.
		v = Animation.getStringAttr(scene.getAttributes(), "dontScaleOrigin");
		if (v.length() > 0) {
			parent.dontScaleOrigin = (v.charAt(0) == '1')
					|| Boolean.parseBoolean(v);
		}

		v = Animation.getStringAttr(scene.getAttributes(), "blitting");
		if (v.length() > 0) {
			if (v.equalsIgnoreCase("Add")) {
				parent.blendMode = BlendMode.Additive;
			}
		}

		// The rotate attribute goes through MathUtil.toRadians; a zero value skips the call.
		parent.rotation = Animation.getFloatAttr(scene.getAttributes(),
				"rotate");
		if (parent.rotation != 0) {
			parent.rotation = MathUtil.toRadians(parent.rotation);
		}

		v = Animation.getStringAttr(scene.getAttributes(), "alpha");
		if (v.length() > 0) {
			// alpha is a percentage: 50 becomes 0.5.
			parent.alpha = Float.parseFloat(v) / 100;
		}

		v = Animation.getStringAttr(scene.getAttributes(), "yspeed");
		if (v.length() > 0) {
			parent.speedY = Float.parseFloat(v);
		}

		v = Animation.getStringAttr(scene.getAttributes(), "speed");
		if (v.length() > 0) {
			parent.speedX = parent.speedY = Float.parseFloat(v);
		}

		v = Animation.getStringAttr(scene.getAttributes(), "pagex");
		float pageOffsetX = 0;
		if (v.length() > 0) {
			// A page is 2048 units scaled by the node's final speed: pagex 1 with speed 0.5 moves
			// the node 1024 to the right.
			pageOffsetX = Float.parseFloat(v) * 2048f * parent.speedX;
		}

		v = Animation.getStringAttr(scene.getAttributes(), "pagey");
		float pageOffsetY = 0;
		if (v.length() > 0) {
			pageOffsetY = Float.parseFloat(v) * 2048f * parent.speedY;
		}

		// Position is the page offset plus the element's top or left plus the parent's origin, cut
		// to an int: y 100, top 20 and no pagey give 120.
		parent.position.y = parent.top = (int) (pageOffsetY + (Animation
				.getNodeIntAttr(scene, "top") + y));
		parent.position.x = parent.left = (int) (pageOffsetX + (Animation
				.getNodeIntAttr(scene, "left") + x));

		// The anchor copies the unaligned position before align moves position.
		parent.anchor.copyFrom(parent.position);

		// Text is set after the font and alignment flags so setText can measure with the font and
		// align.
		v = Animation.getStringAttr(scene.getAttributes(), "text");
		if (v.length() > 0) {
			parent.setText(v);
		}

		parent.name = Animation.getStringAttr(scene.getAttributes(), "name");

		align(parent);

		// An include loads another asset as this node's child, at this node's left and top and
		// with its speeds; load clears that child's own links before parsing.
		if (nc.equalsIgnoreCase("include")) {
			v = Animation.getStringAttr(scene.getAttributes(), "source");
			if (v.length() > 0) {
				if (nodeFactory != null) {
					parent.child = nodeFactory.create(engine);
				} else {
					parent.child = new SceneNode(engine);
				}
				// The included resource becomes this node's child and is loaded at this node's
				// position with its speeds.
				parent.child.load(v, parent.left, parent.top, parent.speedX,
						parent.speedY);
			}
		}

		if (scene.hasChildNodes()) {
			Node cn = scene.getFirstChild();
			// Find the last child if there's more than one
			SceneNode current = parent;
			while (current.child != null) {
				current = current.child;
			}
			if (cn != null) {
				if (nodeFactory != null) {
					current.child = nodeFactory.create(engine);
				} else {
					current.child = new SceneNode(engine);
				}
				current = current.child;
			}

			// Every DOM child, text and comment nodes included, gets its own node: the first
			// becomes the child and each later one the sibling of the one before. Each is placed
			// relative to this node's left and top and inherits its speeds and dontScaleOrigin.
			int i = 0;
			NodeList children = scene.getChildNodes();
			int childCount;
			childCount = children.getLength();

			while (cn != null) {
				parseNode(current, cn, parent.left, parent.top, parent.speedX,
						parent.speedY, parent.dontScaleOrigin);

				i = i + 1;
				// Detect if there's more children
				if (childCount <= i) {
					// Breaking here stops an empty sibling from being created after the last XML
					// child.
					break;
				}

				try {
					cn = children.item(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (nodeFactory != null) {
					current.sibling = nodeFactory.create(engine);
				} else {
					current.sibling = new SceneNode(engine);
				}

				current = current.sibling;
			}
		}
	}

	private void layoutTree(SceneNode node) {
		while (true) {
			if (node.child != null) {
				node.child.layoutTree(node.child);
			}

			if (node.sibling == null) {
				break;
			}
			node = node.sibling;
		}
	}

	/**
	 * Adds the raw delta to this node and the speed-scaled delta to its children and its following
	 * siblings: translating by 10 with child speed 0.5 moves the node 10 and the child 5.
	 */
	public static void translate(SceneNode node, float x, float y) {
		node.offsetX = node.offsetX + x;
		node.offsetY = node.offsetY + y;
		if (node.child != null) {
			translateScaled(node.child, x, y);
		}
		if (node.sibling != null) {
			translateScaled(node.sibling, x, y);
		}
	}

	/**
	 * A depth-first, case-insensitive search over each node, then its child subtree, then the next
	 * sibling; unnamed nodes are skipped and the first match wins.
	 */
	private SceneNode findByName(String nodeName) {
		SceneNode node = this;
		while (true) {
			if (node.name != null && node.name.length() > 0) {
				if (node.name.equalsIgnoreCase(nodeName)) {
					return node;
				}
			}
			if (node.child != null) {
				SceneNode result = node.child.findByName(nodeName);
				if (result != null) {
					return result;
				}
			}
			if (node.sibling == null) {
				break;
			}
			node = node.sibling;
		}
		return null;
	}

	/**
	 * Sets alpha on this node, its whole child subtree and all of its following siblings.
	 */
	private void applyAlpha(float a) {
		if (child != null) {
			child.applyAlpha(a);
		}
		if (sibling != null) {
			sibling.applyAlpha(a);
		}
		alpha = a;
	}

	/**
	 * Walks siblings in a loop and children by recursion. Each node scales the raw delta by its
	 * own speed, not by its parents' speeds multiplied: parent speed 0.5 and child speed 2 with x
	 * 10 move them 5 and 20.
	 */
	private static void translateScaled(SceneNode node, float x, float y) {
		while (true) {
			node.offsetX = node.offsetX + node.speedX * x;
			node.offsetY = node.offsetY + node.speedY * y;
			if (node.child != null) {
				translateScaled(node.child, x, y);
			}
			if (node.sibling == null) {
				break;
			}
			node = node.sibling;
		}
	}

	/**
	 * Advances the animation of this node, its following siblings and every node below them.
	 */
	private void updateMedia(float timeDelta) {
		SceneNode node = this;
		while (true) {
			if (node.media != null) {
				node.media.advance(timeDelta);
			}
			if (node.child != null) {
				node.child.updateMedia(timeDelta);
			}
			if (node.sibling == null) {
				break;
			}
			node = node.sibling;
		}
	}

	/**
	 * Changes this node and every node below it, but not this node's own siblings.
	 */
	public final void setAlpha(float a) {
		if (child != null) {
			child.applyAlpha(a);
		}
		alpha = a;
	}

	/**
	 * A null image clears the texture but keeps the width, height and alignment.
	 */
	public final void setImage(Texture image) {
		this.image = image;
		if (image != null) {
			if (!hasWidth) {
				width = image.width;
			}
			if (!hasHeight) {
				height = image.height;
			}
			align(this);
		}
	}

	public final void setNodeFactory(SceneHooks factory) {
		nodeFactory = factory;
	}

	/**
	 * engine.pixelPerfect is set from this node before anything is drawn.
	 */
	public final void draw(Color color) {
		engine.pixelPerfect = pixelPerfect;

		// Culling leaves a 256-unit margin above and below the view but none left or right; the
		// vertical test uses the image's height and the horizontal test the node's width.
		if (image != null && visible
				&& position.y + offsetY < engine.viewHeight + 256
				&& position.y + image.height + offsetY > -256
				&& position.x + offsetX < engine.viewWidth
				&& position.x + width + offsetX > 0) {
			// When alpha is not 1, all four channels take its value, so 0.5 gives 0.5, 0.5, 0.5,
			// 0.5, before the result is multiplied by the given color.
			drawColor.set(Color.WHITE);
			if (alpha != 1.0f) {
				drawColor.green = drawColor.blue = drawColor.red = drawColor.alpha = alpha;
			}
			drawColor.multiply(color);

			screenPos.x = position.x + offsetX;
			screenPos.y = position.y + offsetY;

			// The blend mode changes only for non-default nodes and is reset right after, so the
			// batch is back in alpha blending between nodes.
			if (blendMode != BlendMode.AlphaBlend) {
				engine.batch.setBlendMode(blendMode);
			}

			// The half size is the rotation origin and is also added to the rect position: a 64 by
			// 32 image at screenPos 100, 50 gives a rect at 132, 66 with origin 32, 16.
			if (!dontScaleOrigin) {
				drawOffset.x = image.halfWidth;
				drawOffset.y = image.halfHeight;
			} else {
				drawOffset.x = 0;
				drawOffset.y = 0;
			}

			drawRect.x = (int) (screenPos.x + drawOffset.x);
			drawRect.y = (int) (screenPos.y + drawOffset.y);
			drawRect.width = width;
			drawRect.height = height;
			engine.batch.draw(image, drawRect, null, drawColor, rotation,
					drawOffset, blendFlags);

			if (blendMode != BlendMode.AlphaBlend) {
				engine.batch.resetBlend();
			}
		}

		// The animation frame is culled only vertically, using the current frame's height.
		if (media != null
				&& visible
				&& position.y + offsetY < engine.viewHeight + 256
				&& position.y + media.getCurrentFrame().height + offsetY > -256) {
			drawColor.set(Color.WHITE);
			if (alpha != 1.0f) {
				drawColor.green = drawColor.blue = drawColor.red = drawColor.alpha = alpha;
			}
			drawColor.multiply(color);

			if (blendMode != BlendMode.AlphaBlend) {
				engine.batch.setBlendMode(blendMode);
			}

			if (!dontScaleOrigin) {
				drawOffset.x = media.getCurrentFrame().halfWidth;
				drawOffset.y = media.getCurrentFrame().halfHeight;
			} else {
				drawOffset.x = 0;
				drawOffset.y = 0;
			}

			screenPos.x = position.x + offsetX + drawOffset.x;
			screenPos.y = position.y + offsetY + drawOffset.y;

			drawRect.x = (int) screenPos.x;
			drawRect.y = (int) screenPos.y;
			drawRect.width = width;
			drawRect.height = height;
			engine.batch.draw(media.getCurrentFrame(), drawRect, null,
					drawColor, rotation, drawOffset, blendFlags);

			if (blendMode != BlendMode.AlphaBlend) {
				engine.batch.resetBlend();
			}
		}

		// Text is drawn at the unshifted screen position with no rotation.
		if (text != null
				&& visible
				&& font != null
				&& position.y + offsetY < engine.viewHeight + 256
				&& position.y + height + offsetY > -256
				&& position.x + offsetX < engine.viewWidth
				&& position.x + width + offsetX > 0) {
			drawColor.set(Color.WHITE);
			if (alpha != 1.0f) {
				drawColor.green = drawColor.blue = drawColor.red = drawColor.alpha = alpha;
			}
			drawColor.multiply(color);

			screenPos.x = position.x + offsetX;
			screenPos.y = position.y + offsetY;

			if (blendMode != BlendMode.AlphaBlend) {
				engine.batch.setBlendMode(blendMode);
			}

			engine.batch.drawString(font, text, screenPos, drawColor);

			if (blendMode != BlendMode.AlphaBlend) {
				engine.batch.resetBlend();
			}
		}

		// An invisible node hides its whole subtree but not its following siblings; the factory
		// hook runs after both are drawn.
		if (child != null && visible) {
			child.draw(color);
		}
		if (sibling != null) {
			sibling.draw(color);
		}
		if (nodeFactory != null) {
			nodeFactory.draw(this, color);
		}
	}

	/**
	 * Text must not be null. Without a font, width and height keep their previous values; with
	 * one, the measured size replaces each that was not given explicitly.
	 */
	public final void setText(String text) {
		this.text = text;
		// Empty text is still stored but leaves the size unchanged.
		if (this.text.length() > 0) {
			if (font != null) {
				// Text has changed so we need to measure it again
				Vec2 size = font.measure(text);
				if (!hasWidth) {
					this.width = (int) size.x;
				}
				if (!hasHeight) {
					this.height = (int) size.y;
				}
				align(this);
			}
		}
	}

	/**
	 * This node's earlier subtree and siblings are dropped before parsing.
	 */
	public final void load(String resource, int x, int y, float speedX,
			float speedY) {
		sibling = null;
		child = null;

		DocumentBuilder db = null;
		try {
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (Exception e) {
		}

		Document doc = null;
		Node scene = null;

		// Lines are joined without line breaks, so newlines inside text content are lost; any
		// exception is only logged, leaving the tree as far as parsing got.
		try {
			InputStream is = engine.getAssets().open(resource);
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			is.close();
			doc = db.parse(new InputSource(new StringReader(total.toString())));
			scene = doc.getDocumentElement();

			parseNode(this, scene, x, y, speedX, speedY, dontScaleOrigin);
			layoutTree(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tests against the on-screen rectangle, which is position plus the built-up offset, with the
	 * node's width and height.
	 */
	public final boolean hitTest(float x, float y) {
		return MathUtil.hitTest(x, y, 1.0f, 1.0f, position.x + offsetX,
				position.y + offsetY, width, height);
	}

	/**
	 * Searches this node and everything below it, but not this node's own siblings.
	 */
	public final SceneNode findChild(String nodeName) {
		// Recursively check if any of the children has the given name
		if (name != null && name.length() > 0) {
			if (name.equalsIgnoreCase(nodeName)) {
				return this;
			}
		}
		SceneNode result = null;
		if (child != null) {
			result = child.findByName(nodeName);
		}
		return result;
	}

	/**
	 * Advances this node's animation and every animation below it; this node's siblings are left
	 * alone.
	 */
	public final void update(float timeDelta) {
		if (media != null) {
			media.advance(timeDelta);
		}
		if (child != null) {
			child.updateMedia(timeDelta);
		}
	}
}
