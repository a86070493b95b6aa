/*
 * Tests SceneNode trees built from XML layouts in the game's assets: lookup by name, relative
 * positions, hit tests, alpha, text sizing, culling, visibility and includes. Nodes draw into the
 * engine's shared SpriteBatch, and assertLastQuad reads back the single quad queued after a draw.
 * load builds a whole layout at origin 0,0 with scale 1. parse instead calls the private parseNode
 * through reflection to build one element under a parent at 10,20.
 */
package com.game.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import de.prilanor.towerup.Host;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class SceneNodeTest {
	private GameActivity engine;
	private SpriteBatch batch;

	@Before
	public void startEngine() {
		engine = new Host().activity;
		batch = engine.batch;
	}

	private SceneNode load(String layout) {
		SceneNode scene = new SceneNode(engine);
		scene.load(layout, 0, 0, 1, 1);
		return scene;
	}

	/**
	 * Builds a node from one element, as a layout's parent at 10,20 would.
	 */
	private SceneNode parse(String element) throws Exception {
		// Looks up parseNode by its exact parameter list; any change to that signature makes this
		// throw NoSuchMethodException.
		Method parseNode = SceneNode.class.getDeclaredMethod("parseNode", SceneNode.class, Node.class, int.class, int.class,
				float.class, float.class, boolean.class);
		parseNode.setAccessible(true);
		Node scene = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(element))).getDocumentElement();
		SceneNode node = new SceneNode(engine);
		parseNode.invoke(node, node, scene, 10, 20, 1f, 1f, false);
		return node;
	}

	// Within a unit: the destination rect is whole units.
	private void assertLastQuad(float left, float top, float right, float bottom) {
		assertEquals(1, batch.quadCount);
		assertEquals(left, batch.quads[0], 1);
		assertEquals(top, batch.quads[1], 1);
		// Floats 16 and 17 are the corner opposite floats 0 and 1, giving the quad's right and
		// bottom.
		assertEquals(right, batch.quads[16], 1);
		assertEquals(bottom, batch.quads[17], 1);
	}

	@Test
	public void startPanelLoadsMovesHitsAndDraws() {
		SceneNode panel = load("startpanel.xml");
		SceneNode canvas = panel.findChild("startpanelCanvas");
		SceneNode rescue = panel.findChild("BUTTONRESCUE");
		SceneNode play = panel.findChild("buttonPlay");
		assertNull(panel.findChild("buttonShop"));
		// Left and top are relative to the parent: rescue sits at 59,200 inside the canvas.
		assertEquals(1076, canvas.width);
		assertEquals(280, rescue.width);
		assertEquals(59, rescue.left);
		assertEquals(200, rescue.top);
		// setPosition places rather than adds, so calling it twice still leaves the canvas at
		// 2,384.
		SceneNode.setPosition(canvas, 2, 384);
		SceneNode.setPosition(canvas, 2, 384);
		// Rescue's 280 square then covers x 61 to 340 and y 584 to 863, so the far edges at 341
		// and 864 miss.
		assertTrue(rescue.hitTest(61, 584));
		assertTrue(rescue.hitTest(340, 863));
		assertFalse(rescue.hitTest(341, 700));
		assertFalse(rescue.hitTest(200, 864));
		panel.draw(Color.WHITE);
		// Play is drawn last, at 290,1024 after the move.
		assertSame(play.image, engine.currentTexture);
		assertLastQuad(290, 1024, 290 + play.width, 1024 + play.height);
		canvas.setAlpha(.5f);
		panel.draw(new Color(1, 1, 1, .8f));
		// Node alpha .5 and color alpha .8 multiply to .4 in float 7.
		assertEquals(.5f, batch.quads[4], 1e-6f);
		assertEquals(.4f, batch.quads[7], 1e-6f);
		// Without children the canvas's own image is the last quad: 1076 wide from x 2 and 967
		// high from y 384.
		canvas.child = null;
		panel.draw(Color.WHITE);
		assertLastQuad(2, 384, 1078, 1351);
	}

	@Test
	public void textSetOffTheGlThreadAlignsOnItsMeasuredSizeAndIsMadeWhenDrawn() throws Exception {
		SceneNode credits = load("menu.xml").findChild("textCredits");
		// setText runs on a thread other than the one that draws; join makes its effects visible
		// before the checks.
		Thread ui = new Thread(() -> credits.setText("123456"));
		ui.start();
		ui.join();
		Field fontField = SceneNode.class.getDeclaredField("font");
		fontField.setAccessible(true);
		Font font = (Font)fontField.get(credits);
		// The text texture is made not by setText but by the next draw, which also uploads it.
		assertFalse(font.texts.containsKey("123456"));
		credits.draw(Color.WHITE);
		assertTrue(font.texts.get("123456").isUploaded());
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.createFromAsset(engine.getAssets(), "fonts/DejaVuSans-Bold.ttf"));
		paint.setTextSize(72);
		Rect bounds = new Rect();
		paint.getTextBounds("123456", 0, 6, bounds);
		assertEquals(bounds.width(), credits.width);
		assertEquals(bounds.height(), credits.height);
		// Centred on x 540: left is 540 minus half the measured width.
		assertEquals(540 - bounds.width() / 2, credits.left);
		assertEquals(300, credits.top);
	}

	@Test
	public void nodesOffScreenAreNotDrawnAndHiddenOnesHideTheirChildren() {
		SceneNode menu = load("menuTV.xml");
		menu.draw(Color.WHITE);
		assertSame(menu.findChild("background").image, engine.currentTexture);
		// Moving the menu 1000 units left changes which texture is bound last, because nodes now
		// off screen are not drawn.
		SceneNode.translate(menu, -1000, 0);
		menu.draw(Color.WHITE);
		assertSame(menu.findChild("buttonMore").image, engine.currentTexture);
		SceneNode over = load("gameover.xml");
		// Hiding the canvas keeps its whole subtree from drawing; the flush beforehand means a
		// count of zero shows that nothing was queued.
		over.findChild("gameoverCanvas").visible = false;
		batch.flush();
		over.draw(Color.WHITE);
		assertEquals(0, batch.quadCount);
	}

	@Test
	public void includeTakesItsNodesPlaceAndSpeedAndAGivenSizeStaysOverText() throws Exception {
		SceneNode include = parse("<include source=\"gameover.xml\" left=\"100\" top=\"40\" speed=\"0.5\" />");
		SceneNode home = include.findChild("homeButton");
		// The parent's 10,20 plus the include's 100,40 gives 110,60.
		assertEquals(110, home.left);
		assertEquals(60, home.top);
		SceneNode.translate(include, 100, 0);
		// Translating by 100 at speed 0.5 moves the offset by 50.
		assertEquals(50, home.offsetX, 0);
		SceneNode label = parse("<node font=\"fonts/DejaVuSans-Bold.ttf\" fontsize=\"72\" text=\"Tower\" width=\"400\" halign=\"center\" left=\"540\" />");
		assertEquals(400, label.width);
		// A given width of 400 is kept over the measured text; centred on 540 under a parent at
		// 10, that gives 10 + 540 − 400 / 2 = 350.
		assertEquals(350, label.left);
		assertTrue(label.height > 0);
	}
}
