package com.game.render;

import android.app.Activity;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's activity: a GL surface whose renderer runs the frame loop of the current screen
 * on a virtual screen 1920 units high, as wide as the display's aspect gives.
 */
public class GameActivity extends Activity implements GLSurfaceView.Renderer {
	public static final int VIRTUAL_HEIGHT = 1920;
	public static GameActivity instance;
	public static String resourceFolder = "";
	public static final Graphics renderer = Graphics.device;
	static Texture lastSprite;
	static QuadMesh lastMesh;
	static Rect2 lastRect;

	/**
	 * Display pixels per virtual unit.
	 */
	public float displayScale = 1;
	/**
	 * Pixels per virtual unit that textures load at: the display's up to 1, and 1/n below half.
	 */
	public float scale = 1;
	public boolean smooth = false;
	public SoundPool soundPool;
	public boolean muted = false;
	public boolean throttled = false;
	/**
	 * Seconds since a throttled sound last played.
	 */
	public float cooldown = 0;
	public SpriteBatch batch;
	public TextureCache textures;
	Texture currentTexture;
	public int viewWidth;
	public int viewHeight;
	boolean pixelPerfect;
	/**
	 * A touch counts in the frame after it goes down, and is then previousTouch for one frame.
	 */
	public final PointerState touch = new PointerState();
	public final PointerState previousTouch = new PointerState();
	private final PointerState pendingTouch = new PointerState();
	public Screen screen;
	private GLSurfaceView surface;
	private long lastFrame = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		textures = new TextureCache(this);
		batch = new SpriteBatch(this);
		soundPool = new SoundPool.Builder().setMaxStreams(8).build();
		surface = new GLSurfaceView(this);
		surface.setEGLContextClientVersion(2);
		surface.setRenderer(this);
		setContentView(surface);
	}

	@Override
	protected void onPause() {
		super.onPause();
		surface.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The frame clock starts again, so time away is not played.
		lastFrame = 0;
		surface.onResume();
	}

	public final void flush() {
		batch.flush();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		batch.init();
		textures.reload();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		displayScale = (float)height / VIRTUAL_HEIGHT;
		scale = displayScale >= 1 ? 1 : displayScale >= 0.5f ? displayScale : 1f / (int)(1 / displayScale);
		viewWidth = (int)(width / displayScale);
		viewHeight = VIRTUAL_HEIGHT;
		batch.setProjection(viewWidth, viewHeight);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		float deltaTime = lastFrame == 0 ? 0 : (now - lastFrame) / 1000.0f;
		lastFrame = now;
		cooldown += deltaTime;
		synchronized (pendingTouch) {
			copy(touch, previousTouch);
			copy(pendingTouch, touch);
			pendingTouch.flags[0] = false;
		}
		if (screen != null) {
			update(deltaTime);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			batch.begin();
			screen.draw(Color.WHITE);
			batch.flush();
		}
	}

	protected void update(float deltaTime) {
		screen.update(deltaTime);
	}

	private static void copy(PointerState from, PointerState to) {
		to.flags[0] = from.flags[0];
		to.primary[0].copyFrom(from.primary[0]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			synchronized (pendingTouch) {
				pendingTouch.flags[0] = true;
				pendingTouch.primary[0].x = event.getX() / displayScale;
				pendingTouch.primary[0].y = event.getY() / displayScale;
			}
		}
		return true;
	}
}
