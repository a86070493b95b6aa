/*
 * A tower-stacking game screen: swinging pieces are released onto a stack, trimmed when they miss,
 * and the camera scrolls up as the stack grows. load fetches textures, sounds and the two menu
 * panels and fixes HUD positions from the activity's view rect; restartGame then resets the
 * per-run state, lands a first piece on the stand and appends a second one to swing. Each frame,
 * update handles start-panel, pause and game-over input, animates clouds, stars, milestone sprites
 * and particles, and moves each piece through swinging, falling and landing before deciding
 * whether to append or release the next one. draw paints the layers back to front, shifting each
 * by the scroll value `height` times its own parallax factor, then the particles additively and
 * the HUD on top. The pieces share `stackTop`, `lastTowerPos` and the order of `towers`, whose
 * last element is the piece being swung or queued; load must run before restartGame, and
 * restartGame before the first update or draw.
 */
package de.prilanor.towerup;

import com.game.render.BlendMode;
import com.game.render.Color;
import com.game.render.ColorMath;
import com.game.render.ControllerInput;
import com.game.render.Graphics;
import com.game.render.MathUtil;
import com.game.render.Rect2;
import com.game.render.SceneNode;
import com.game.render.Screen;
import com.game.render.SoundEffect;
import com.game.render.SpriteBatch;
import com.game.render.SpriteEffects;
import com.game.render.Texture;
import com.game.render.TextureCache;
import com.game.render.Vec2;

import java.util.Iterator;
import java.util.Vector;

public final class TowerGameScene extends Screen {
	/**
	 * Source of view and screen rects, credits, touch and controller state, fonts, achievements
	 * and ads used throughout the scene.
	 */
	MainActivity activity;

	// Rects and sprites
	Texture tilesImage1;
	Texture tilesImage2;
	Rect2 tileRects[];
	Texture peopleImage;
	// Destination rect for drawing people
	Rect2 iconRect = new Rect2(0, 0, 64, 64);
		
	/**
	 * The sprite batch shared through MainActivity, captured once here and reused by every draw
	 * call in draw.
	 */
	private SpriteBatch batch;
	
	/**
	 * Only stores references; textures, sounds and panels are created later by load, and the first
	 * pieces by restartGame.
	 */
	public TowerGameScene(MainActivity activity){
		this.activity = activity;
		batch = MainActivity.spriteBatch;
	}
	
	// Number of blocks stacked in this run
	public int blockCount = 0;	
	boolean paused = false;
	// Set by a touch on the start panel's play, so that its release drops no floor.
	private boolean playTouchHeld = false;
	/**
	 * Coins earned in the current run; they are added to activity.credits only when the run ends
	 * with no lives left.
	 */
	int scoreCoins;
	/**
	 * Added to scoreCoins when a checkpoint is reached, and added a second time while doubleCoins
	 * is set.
	 */
	int milestoneBonus = 100;
	/**
	 * Added to scoreCoins each time dropsLeft reaches zero, doubled in the same way as
	 * milestoneBonus.
	 */
	int blockBonus = 20;
	
	// Background
	private float cloudSpawnTimer;
	/**
	 * restartGame copies these into skyRed/Green/Blue; update blends red and green toward 0 and
	 * blue toward skyTargetBlue over the last 2000 units below maxHeight.
	 */
	private float skyStartRed = 0.3019608f, skyStartGreen = 0.7529412f, skyStartBlue = 0.8039216f;
	private float skyTargetRed = 0.0f, skyTargetGreen = 0.0f, skyTargetBlue = 0.1f;
	/**
	 * Current clear color, written to the graphics device at the start of each update.
	 */
	private float skyRed, skyGreen, skyBlue;
	/**
	 * Scratch color holding drawColor scaled by 0.25, used to dim the distant back towers.
	 */
	private Color transform = new Color();
	/**
	 * Height at which the last star band was spawned; 0 marks that none has been spawned yet in
	 * this run.
	 */
	private float lastMilestone;
	
	/**
	 * Drifting clouds, dropped once they pass x 2500 or y 2048.
	 */
	private Vector< SpawnPoint > clouds = new Vector< SpawnPoint >();
	/**
	 * Milestone sprites; each is kept while its advance call returns true.
	 */
	private Vector< FloatingSprite > effects = new Vector< FloatingSprite >();
	/**
	 * Star bands and planets spawned high above the stand, kept under the same advance rule as
	 * effects.
	 */
	private Vector< FloatingSprite > backgroundSprites = new Vector< FloatingSprite >();
	
	// Camera
	private Rect2 cameraRect = new Rect2();
	
	// Towers
	Vector< GridLayer > towers = new Vector< GridLayer >();
	/**
	 * The targetBlocks value of the last checkpoint celebrated, so a checkpoint pays its bonus
	 * only once.
	 */
	int milestoneIndex = 0;	
	float height; // How high up the screen to draw the tower
	/**
	 * Lowered by each landed piece's height and raised again when a toppled piece is removed.
	 */
	float scrollLimit;
	/**
	 * Screen-space y of the top surface of the stack; a landing piece is snapped so its bottom
	 * sits here, then this moves up by its height.
	 */
	float stackTop = 2048.0f;
	/**
	 * Maximum piece width in columns; a bonus column is added only below this, and source x
	 * offsets are clamped to this many blocks.
	 */
	int stackCapacity = 5;
	/**
	 * Width of one column in pixels; it also serves as a block's height in several vertical
	 * offsets.
	 */
	int blockWidth = 192;
	/**
	 * Screen-y threshold: while the current piece's on-screen y is above it, update scrolls the
	 * camera up. restartGame sets it to 19% of the screen height, e.g. 205 for a 1080-pixel
	 * screen.
	 */
	private int maxHeightPx = 400;
	float groundY = 2048.0f;
	/**
	 * Left x that centres a piece of stackCapacity columns on the screen.
	 */
	private float startX;
	/**
	 * Reference height: sky blending ends here, clouds stop 500 below it, and star bands begin
	 * once height / 0.6 passes maxHeight + 8000, that is above height 16200.
	 */
	private int maxHeight = 19000;
	GridLayer currentTower = null;
	
	/**
	 * Scratch vector shared by spawning, milestone and drawing code; its contents are overwritten
	 * by whichever of them runs next.
	 */
	Vec2 tmpPos = new Vec2();
	private Vec2 startPos = new Vec2();
	private Vec2 endPos = new Vec2();
	
	// Menu
	boolean showingMenu = false;
	
	// Stands
	private Rect2 backTowerRect1 = new Rect2(0, 0, 766, 800);
	private Rect2 backTowerRect2 = new Rect2(0, 0, 766, 800);
	private Texture backTowersImage;
	private Vec2 backTowerPos1 = new Vec2(0.0f, 0.0f);
	private Vec2 backTowerPos2 = new Vec2(0.0f, 0.0f);
	private Rect2 standShadowRect = new Rect2();
	private Rect2 standRect = new Rect2();
	private Texture standImage;
	private Texture standShadowImage;
	private Rect2 groundRect;
	private Texture groundStartImage;
	
	// Sounds
	SoundEffect soundNegative;
	SoundEffect soundYeah;
	SoundEffect soundTap1;
	SoundEffect soundTap2;
	SoundEffect soundTap3;
	SoundEffect soundTap4;
	/**
	 * Played when an item button is pressed while its alpha shows it unavailable.
	 */
	private SoundEffect soundWrong;

	// Ground bushes
	private Texture groundBushImage;
	/**
	 * Three bush positions: the first two are drawn behind the stand and the towers, the third in
	 * front of the towers.
	 */
	private Vec2 bushPositions[];
	
	// Particles
	private int particlePoolSize = 50;
	private ParticleEmitter particlePool[];
	private Texture particleImage;
	/**
	 * Emitters currently in use; an emitter leaves this list when it goes inactive but stays in
	 * particlePool for reuse.
	 */
	private Vector< ParticleEmitter > activeParticles = new Vector< ParticleEmitter >();
	/**
	 * Velocity bounds passed to every emitter start: x from -200 to 200, y from -20 to 200.
	 */
	private Vec2 particleVelMax = new Vec2(200, 200);
	private Vec2 particleVelMin = new Vec2(-200, -20);
	private Texture starImage;
	private Texture planetsImage;
	
	// Start panel
	private MenuScene startPanel;
	private SceneNode startCanvas;
	private Vec2 startPanelPos = new Vec2();
	private Texture planeImage;
	private MenuScene rescueButton;
	private MenuScene startFloorButton;
	private MenuScene doubleCoinsButton;
	private MenuScene playButton;
	
	// Checkpoint sway
	private float swayPhaseX = (float)Math.PI * 0.75f;
	private float swayPhaseY = (float)Math.PI * 0.5f;
	/**
	 * Position of the checkpoint beyond the targeted one; update moves it 50 blocks higher each
	 * time it comes within 2048 px above the view.
	 */
	private Vec2 nextCheckpointPos;
	/**
	 * Position of the checkpoint currently targeted; it is drawn only while targetBlocks exceeds
	 * blockCount.
	 */
	Vec2 checkpointPos;
	Texture checkpointImage;
	/**
	 * Block count that reaches the targeted checkpoint; it starts at 0 and grows by 50 each time
	 * the next checkpoint is moved up.
	 */
	int targetBlocks = 0;
		
	// Clouds and milestone images
	private Texture cloudImage;
	private Texture planetImage;
	private Texture alienImage;
	private Texture astronautImage;	
	private Texture peoplePlanetImage;
	private Texture rocketImage;
	private Texture starsImage;
	private Texture balloonImage;
	private Texture moonImage;
	private Texture parachuteImage;
	
	// Have particular milestones been achieved yet?
	private boolean planeAchieved = false;
	private boolean balloonAchieved = false;
	private boolean parachuteAchieved = false;	
	private boolean moonAchieved = false;
	private boolean rocketAchieved = false;
	private boolean astronautAchieved = false;
	private boolean planetAchieved = false;
	private boolean alienAchieved = false;
	private boolean peoplePlanetAchieved = false;
	
	// States
	boolean waitingToStart = false;

	// Lives and queued start-floor drops
	private float dropTimer = 0;
	/**
	 * restartGame sets this to 0; each rescue purchase adds one, and each toppled piece consumes
	 * one instead of ending the run.
	 */
	int livesLeft = 1;
	/**
	 * Pieces still to be appended and released by the start-floor item, 20 per purchase.
	 */
	int pendingDrops = 0;
	
	// Items
	boolean doubleCoins = false;
	
	/**
	 * Set on each landing from the block count and how far the piece sits from the view centre.
	 */
	float dropSpeed = 0;
	
	// HUD
	private Texture arrowImage;
	private Vec2 arrowPos;
	private Texture coinIconImage;
	private Texture hudCoinImage;
	private Vec2 coinPos;
	private Vec2 distancePos;
	private Vec2 coinsTextPos;
	private Texture avatarBackImage;
	private Rect2 avatarRect;
	private Vec2 avatarPos;
	private Vec2 namePos;
	
	// End panel
	private MenuScene gameOverPanel;
	private Texture gameOverImage;
	private Vec2 gameOverPos;
	private MenuScene homeButton;
	private MenuScene restartButton;
	private MenuScene gameOverCanvas;
	
	// Highlight for the start panel item buttons
	private Texture buttonHoverImage;

	// Lives display
	private Texture heartImage;
	private Texture heartEmptyImage;
	private Vec2 heartPos;
	private int heartSpacing;

	/**
	 * Creates everything the scene draws or plays and computes positions relative to
	 * activity.viewRect, whose x offset is added to each horizontal position. The gameScreen and
	 * activity fields must be ready before this runs, and restartGame must follow before a run can
	 * start.
	 */
	@Override
	public final void load(TextureCache cache) {				
		// Images
		heartSpacing = 100;
		heartImage = cache.loadTexture("gfx/iconHeart0");
		heartEmptyImage = cache.loadTexture("gfx/iconHeart1");
		// Centres a row of three hearts spaced heartSpacing apart, so the row is 2 * heartSpacing
		// plus one image wide; e.g. view width 1920 and an 80-pixel heart give x = (1920 - 280) /
		// 2 = 820.
		heartPos = new Vec2(
			(activity.viewRect.width - (heartSpacing * 2 + heartEmptyImage.width)) / 2,
			activity.viewRect.height - heartEmptyImage.height - 80
		);
		heartPos.x += activity.viewRect.x;
		buttonHoverImage = cache.loadTexture("gfx/buttonItemsHover");
		
		// Sounds
		soundWrong = new SoundEffect(activity, "snd/wrong");

		// Start panel
		startPanel = new MenuScene(activity);
		// Loaded at the origin; restartGame and update later move startCanvas, the node that
		// carries the panel content.
		startPanel.load("startpanel.xml", 0, 0, 1.0f, 1.0f);
		startCanvas = startPanel.findChild("startpanelCanvas");
		// The three item buttons get the same hover highlight and offset, while play uses the
		// activity's shared hover image.
		rescueButton = (MenuScene)startPanel.findChild("buttonRescue");
		rescueButton.target = buttonHoverImage;
		rescueButton.offset.y = 30;
		startFloorButton = (MenuScene)startPanel.findChild("buttonStartFloor");
		startFloorButton.target = buttonHoverImage;
		startFloorButton.offset.y = 30;
		doubleCoinsButton = (MenuScene)startPanel.findChild("buttonDoubleCoins");
		doubleCoinsButton.target = buttonHoverImage;
		doubleCoinsButton.offset.y = 30;
		playButton = (MenuScene)startPanel.findChild("buttonPlay");
		playButton.target = activity.hoverButton;
		
		// Sounds
		soundYeah = new SoundEffect(activity, "snd/yeah");
		soundNegative = new SoundEffect(activity, "snd/negative");
		soundTap1 = new SoundEffect(activity, "snd/tap1");
		soundTap2 = new SoundEffect(activity, "snd/tap2");
		soundTap3 = new SoundEffect(activity, "snd/tap3");
		soundTap4 = new SoundEffect(activity, "snd/tap4");
		
		// HUD
		arrowImage = cache.loadTexture("gfx/iconArrowUp");
		hudCoinImage = cache.loadTexture("gfx/hudIconCoin");
		coinIconImage = cache.loadTexture("gfx/iconCoin1.png");
		arrowPos = new Vec2(activity.viewRect.x + 120, activity.viewRect.y + 100);
		coinPos = new Vec2(activity.viewRect.x + 100, arrowPos.y + 120);
		distancePos = new Vec2(coinPos.x + 130, arrowPos.y + 20);
		coinsTextPos = new Vec2(coinPos.x + 130, coinPos.y + 20);
		
		// Game over panel
		gameOverPanel = new MenuScene(activity);
		gameOverPanel.load("gameover.xml", 0, 0, 1.0f, 1.0f);
		gameOverCanvas = (MenuScene)gameOverPanel.findChild("gameoverCanvas");
		homeButton = (MenuScene)gameOverPanel.findChild("homeButton");
		restartButton = (MenuScene)gameOverPanel.findChild("restartButton");
		homeButton.target = activity.hoverButtonSmall;
		restartButton.target = activity.hoverButtonSmall;
		// Centres the home and restart buttons with a 79-pixel gap between them; e.g. a 1920
		// screen and two 300-pixel buttons give offsetX = (1920 - 679) / 2 = 620.5.
		float offsetX = (activity.screenRect.width - (homeButton.width + restartButton.width + 79)) / 2;
		float offsetY = (activity.screenRect.height - (homeButton.height + restartButton.height)) / 2;
		// The canvas offset and its children are shifted by the same amount so the drawn buttons
		// and their hit tests stay together.
		gameOverCanvas.offsetX += offsetX;
		gameOverCanvas.offsetY += offsetY;
		if (gameOverCanvas.child != null){
			SceneNode.translate(gameOverCanvas.child, offsetX, offsetY);
		}
		
		// Game over image, checkpoint and ground bushes
		gameOverImage = cache.loadTexture("gfx/gameOver");
		gameOverPos = new Vec2((activity.viewRect.width - gameOverImage.width) / 2, activity.viewRect.height / 4);
		gameOverPos.x += activity.viewRect.x;
		checkpointImage = cache.loadTexture("gfx/checkpoint");
		// Horizontally centred checkpoint; its y values are set by restartGame and moved up by
		// update.
		nextCheckpointPos = new Vec2((activity.viewRect.width - checkpointImage.width) / 2, 0);
		nextCheckpointPos.x += activity.viewRect.x;
		checkpointPos = new Vec2(nextCheckpointPos.x, 0);
		planetsImage = cache.loadTexture("gfx/planets");
		bushPositions = new Vec2[3];
		bushPositions[0] = new Vec2(activity.viewRect.x + 90, activity.viewRect.height - 300);
		bushPositions[1] = new Vec2(activity.viewRect.x + activity.viewRect.width - 90, activity.viewRect.height - 400);
		bushPositions[2] = new Vec2(activity.viewRect.x + activity.viewRect.width - 230, activity.viewRect.height - 220);
		groundBushImage = cache.loadTexture("gfx/groundBush");
		particleImage = cache.loadTexture("gfx/particle");
		starImage = cache.loadTexture("gfx/star");
		
		// Initialize the particle pool
		particlePool = new ParticleEmitter[ particlePoolSize ];
		for (int i = 0; i < particlePoolSize; ++i){
			particlePool[i] = new ParticleEmitter(activity);
		}		

		// Images
		cloudImage = cache.loadTexture("gfx/cloud");
		planetImage = cache.loadTexture("gfx/planet");
		alienImage = cache.loadTexture("gfx/alien");
		astronautImage = cache.loadTexture("gfx/astronaut");
		peoplePlanetImage = cache.loadTexture("gfx/peoplePlanet");
		rocketImage = cache.loadTexture("gfx/rocket");
		starsImage = cache.loadTexture("gfx/stars");
		balloonImage = cache.loadTexture("gfx/ballon");
		moonImage = cache.loadTexture("gfx/moon");
		parachuteImage = cache.loadTexture("gfx/parachute");
		planeImage = cache.loadTexture("gfx/plane");
		
		// Background towers
		backTowersImage = cache.loadTexture("gfx/backTowers");		
		backTowerPos1.x = activity.viewRect.x + 500;
		backTowerRect1.x = activity.viewRect.x;
		backTowerRect2.x = activity.viewRect.x + 1420;
		backTowerPos2.x = activity.viewRect.x + 1775;
		// The second position-drawn back tower sits 75 px higher than the first.
		backTowerPos1.y = activity.viewRect.height - backTowersImage.height - 250;
		backTowerPos2.y = activity.viewRect.height - backTowersImage.height - 75 - 250;
		// Chained assignment gives both rect-drawn back towers the same y, 250 px above the bottom
		// of the view.
		backTowerRect2.y = backTowerRect1.y = activity.viewRect.height - backTowerRect1.height - 250;
		
		// Ground stand
		standImage = cache.loadTexture("gfx/stand");
		standShadowImage = cache.loadTexture("gfx/standShadow");
		groundStartImage = cache.loadTexture("gfx/groundStart");
		// The ground strip spans the full screen width along the bottom of the view.
		groundRect = new Rect2(0, activity.viewRect.height - groundStartImage.height, activity.screenRect.width, groundStartImage.height);
		
		// Initialize tile mosaic
		tileRects = new Rect2[10];
		int tileIndex = 0;
		for (int x = 0; x < 4; ++x){
			tileRects[tileIndex] = new Rect2(x << 6, 0, 64, 64);
			++tileIndex;
		}
		for (int x = 0; x < 4; ++x){
			tileRects[tileIndex] = new Rect2(x << 6, 65, 64, 63);
			++tileIndex;
		}
		for (int x = 0; x < 2; ++x){
			tileRects[tileIndex] = new Rect2(x << 6, 129, 64, 63);
			++tileIndex;
		}
		tilesImage1 = cache.loadTexture("gfx/tiles1");
		tilesImage2 = cache.loadTexture("gfx/tiles2");
		peopleImage = cache.loadTexture("gfx/people");
		
		// Names
		avatarBackImage = cache.loadTexture("gfx/avatarBack");
		avatarPos = new Vec2(activity.viewRect.x + activity.viewRect.width - avatarBackImage.width, 100);
		avatarRect = new Rect2(avatarPos.x + 8, 108, 128, 128);
		namePos = new Vec2(avatarPos.x + 180, 128);
	}
	
	/**
	 * Adds a milestone sprite that drifts at 0.8 scroll speed and returns it so the caller can set
	 * its drift and wobble.
	 */
	private FloatingSprite addEffect(Texture texture, Vec2 position){
		FloatingSprite sprite = new FloatingSprite(activity, position);
		sprite.texture = texture;
		sprite.speedScale = 0.8f;
		effects.add(sprite);
		return sprite;
	}

	/**
	 * Same as addEffect, but the sprite also receives startPos and endPos, which the plane,
	 * parachute and rocket milestones use.
	 */
	private FloatingSprite addAnimatedEffect(Texture texture, Vec2 position, Vec2 startPos, Vec2 endPos){
		FloatingSprite sprite = new FloatingSprite(activity, position, startPos, endPos);
		sprite.texture = texture;
		sprite.speedScale = 0.8f;
		effects.add(sprite);
		return sprite;
	}

	/**
	 * Moves controller focus: clears all four start-panel buttons, then marks one, so exactly one
	 * of them is active afterwards.
	 */
	private void selectButton(MenuScene button){
		rescueButton.active = false;
		startFloorButton.active = false;
		doubleCoinsButton.active = false;
		playButton.active = false;
		button.active = true;
	}

	/**
	 * Linear scan returning the first inactive emitter in pool order, or null when all 50 are in
	 * use.
	 */
	private ParticleEmitter findFreeParticle(){
		for (int p = 0; p < particlePoolSize; ++p){
			ParticleEmitter particle = particlePool[p];
			if (!particle.active){
				return particle;
			}
		}
		
		return null;
	}	
	
	/**
	 * Adds a row of 1024-wide star tiles from the left edge of the view at y = -(height * 0.6 +
	 * 1024), two tiles plus a third in TV mode. For example, at height 20000 the row is placed at
	 * y -13024. The tiles scroll at 0.6, and when randomInt(100) exceeds 50 a planet at 0.65 is
	 * added at a random x from 500 left of the view to 500 past its right edge.
	 */
	private void spawnStarBand(){
		tmpPos.x = activity.viewRect.x;
		tmpPos.y = -(height * 0.60f + 1024);
				
		FloatingSprite sprite = new FloatingSprite(activity, tmpPos);
		sprite.texture = starsImage;
		sprite.speedScale = 0.6f;
		backgroundSprites.add(sprite);
		
		tmpPos.x += 1024;
		
		sprite = new FloatingSprite(activity, tmpPos);
		sprite.texture = starsImage;
		sprite.speedScale = 0.6f;
		backgroundSprites.add(sprite);
		
		if (activity.tvMode){
			tmpPos.x += 1024;
			
			sprite = new FloatingSprite(activity, tmpPos);
			sprite.texture = starsImage;
			sprite.speedScale = 0.6f;
			backgroundSprites.add(sprite);
		}
		
		if (MainActivity.randomInt(100) > 50){
			// Put a planet behind those stars
			tmpPos.x = MainActivity.randomInt(activity.viewRect.x + activity.viewRect.width + 1000) - 500;
			tmpPos.y = -(height * 0.65f + 1024);
			
			sprite = new FloatingSprite(activity, tmpPos);
			sprite.texture = planetsImage;
			sprite.speedScale = 0.65f;
			backgroundSprites.add(sprite);
		}
	}
	
	/**
	 * Plays the coin sound, takes the cost from the shared credits, then dims any item button the
	 * new balance can no longer pay for. Alpha 1.0 is what each handler checks to allow a
	 * purchase.
	 */
	private void deductCoins(int cost){
		activity.coinsAnimation.sound.play();
		activity.credits -= cost;
		
		if (activity.credits < 500){
			rescueButton.setAlpha(0.5f);
		}
		if (activity.credits < 1000){
			startFloorButton.setAlpha(0.5f);
			doubleCoinsButton.setAlpha(0.5f);
		}
	}
	
	/**
	 * Queues 20 pieces and dims itself, so it can be bought once per run; later presses only play
	 * soundWrong.
	 */
	private void onStartFloorPressed(){
		if (startFloorButton.alpha == 1.0f){
			pendingDrops = 20;
			deductCoins(1000);
			startFloorButton.setAlpha(0.5f);
		}
		else {
			soundWrong.play();
		}
	}
	
	/**
	 * Each purchase adds one life until livesLeft reaches 3 or credits fall below 500. Example:
	 * 1700 credits and 0 lives give 1200 and 1, then 700 and 2 (the 1000-credit items dim), then
	 * 200 and 3, which dims this button.
	 */
	private void onRescuePressed(){
		if (rescueButton.alpha == 1.0f){
			deductCoins(500);
			++livesLeft;
			if (livesLeft == 3){
				rescueButton.setAlpha(0.5f);
			}
		}
		else {
			soundWrong.play();
		}
	}

	/**
	 * Sets doubleCoins for the rest of the run and dims itself, so it can be bought once per run.
	 */
	private void onDoubleCoinsPressed(){
		if (doubleCoinsButton.alpha == 1.0f){
			deductCoins(1000);
			doubleCoins = true;
			doubleCoinsButton.setAlpha(0.5f);
		}
		else {
			soundWrong.play();
		}
	}

	/**
	 * Resets every per-run value, rebuilds the pieces and clouds and slides the start panel in
	 * from above. Called from load's caller, the restart button and the controller confirm on game
	 * over.
	 */
	public final void restartGame(){
		// Loads an interstitial only when ads are on, the game mode is active and the cooldown has
		// run out; update later shows it when play is pressed.
		if (activity.adsEnabled && activity.gameMode == GameMode.GMODE_GAME && activity.cooldown <= 0){
			activity.loadInterstitial();
		}
		
		paused = false;
		
		pendingDrops = 0;
		// Gives the first queued start-floor piece a 0.3-second delay after play.
		dropTimer = 0.3f;
		doubleCoins = false;
		scoreCoins = 0;
		waitingToStart = true;
		livesLeft = 0;
		// The panel is 1076 px wide, centred in the view, and starts at y -967, the hidden
		// position below which draw skips it and from which update slides it down.
		startPanelPos.x = (activity.viewRect.width - 1076) / 2;
		startPanelPos.x += activity.viewRect.x;
		startPanelPos.y = -967;
		SceneNode.setPosition(startCanvas, startPanelPos.x, startPanelPos.y);
		// Button alpha is set from current credits so purchases begin enabled only when
		// affordable: 500 for rescue and 1000 for the other two.
		if (activity.credits >= 500){
			rescueButton.setAlpha(1.0f);
		}
		else {
			rescueButton.setAlpha(0.5f);
		}
		if (activity.credits >= 1000){
			startFloorButton.setAlpha(1.0f);
			doubleCoinsButton.setAlpha(1.0f);
		}
		else {
			startFloorButton.setAlpha(0.5f);
			doubleCoinsButton.setAlpha(0.5f);
		}
		
		// With a TV or a controller, focus starts on restart for the game-over panel and on play
		// for the start panel.
		if (activity.tvMode || activity.controllers.size() > 0){
			homeButton.active = false;
			restartButton.active = true;
			selectButton(playButton);
		}
		
		milestoneIndex = 0;
		planeAchieved = false;
		balloonAchieved = false;
		parachuteAchieved = false;	
		moonAchieved = false;
		rocketAchieved = false;
		astronautAchieved = false;
		planetAchieved = false;
		alienAchieved = false;
		peoplePlanetAchieved = false;
		lastMilestone = 0;

		skyRed = skyStartRed;
		skyGreen = skyStartGreen;
		skyBlue = skyStartBlue;
		targetBlocks = 0;
		dropSpeed = 1.5f;
		// e.g. a 1080-pixel screen gives 205, since the cast truncates 205.2.
		maxHeightPx = (int)(activity.screenRect.height * 0.19f);
		// The ground line is one block above the bottom of the screen, e.g. 888 on a 1080-pixel
		// screen.
		groundY = activity.screenRect.height - blockWidth;
		dropsLeft = maxDropsPerTower;
		// The first checkpoint is placed 51 blocks above the ground, centred on its image, and
		// both checkpoint positions start equal.
		checkpointPos.y = nextCheckpointPos.y = groundY - blockWidth * 51 - checkpointImage.halfHeight;
		blockCount = 0;
		height = 0;
		showingMenu = false;
		// e.g. a 1920-pixel screen with five 192-pixel columns gives (1920 - 960) / 2 = 480.
		startX = (activity.screenRect.width - blockWidth * stackCapacity) / 2;
		
		for (Object tower : towers){
		}
		
		towers.clear();
		
		swingAngle = 0;
		scrollLimit = groundY - 350;
		stackTop = groundY;

		// Put down the stand
		standRect.height = standImage.height;
		standRect.width = 1100;
		standRect.x = (activity.viewRect.width - standRect.width) / 2;
		standRect.x += activity.viewRect.x;
		standRect.y = (int)groundY - 20;
		
		// Add the first tower
		addTower(stackCapacity);
		GridLayer tower = towers.lastElement();
		tower.landed = true;
		tower.generateCells();
		tower.offset.x = startX;
		lastTowerPos.x = tower.offset.x;
		tower.offset.y = groundY - blockWidth;
		lastTowerPos.y = tower.offset.y;
		stackTop -= tower.topDest.height;
		scrollLimit -= tower.topDest.height;
		
		// Add a second tower waiting to be dropped in
		addTower(stackCapacity);

		// Place the stand shadow
		standShadowRect.width = 2220;
		standShadowRect.height = standShadowImage.height;
		standShadowRect.x = activity.viewRect.width / 2 - 480;
		standShadowRect.x += activity.viewRect.x;
		standShadowRect.y = activity.viewRect.height - 200;
		
		// Clouds
		clouds.clear();
		effects.clear();
		backgroundSprites.clear();
		
		// Five clouds at random spots in the sky above groundY - 800.
		for (int i = 0; i < 5; ++i){
			SpawnPoint spawn = new SpawnPoint(activity, cloudImage);
			spawn.position.y = MainActivity.randomInt((int)(groundY - 800));
			spawn.position.x = MainActivity.randomInt((int)(activity.viewRect.width / 1.2f));
			clouds.add(spawn);
		}
		
		// Kill particles
		for (ParticleEmitter particle : activeParticles){
			particle.active = false;
		}
		activeParticles.clear();
	}
	
	/**
	 * The new piece becomes the last element of towers, which update treats as the current one to
	 * swing or release.
	 */
	void addTower(int columns){
		GridLayer tower = new GridLayer(columns, activity);
		towers.add(tower);
	}

	/**
	 * Starts a free emitter with the star image at screenPos and emits two particles; the decay
	 * time is randomInt(10) / 100, a tenth of the range spawnParticle uses. Nothing happens when
	 * the pool is exhausted.
	 */
	public final void spawnStar(Vec2 screenPos){
		ParticleEmitter particle = findFreeParticle();
		if (particle != null){
			tmpPos.x = screenPos.x;
			tmpPos.y = screenPos.y;
			startPos.x = screenPos.x + 0;
			startPos.y = screenPos.y + 0;

			float decayTime = (float)MainActivity.randomInt(10) / 100;

			particle.start(starImage, tmpPos, startPos, particleVelMax, particleVelMin, decayTime,
				1.0f, 0.8f, 0.0f, 0.0f
			);

			particle.spawnOffset = 1.0f;
			particle.emit(2);
			activeParticles.add(particle);
		}
	}

	/**
	 * Same as spawnStar but with the plain particle image, decay from randomInt(100) / 100, a
	 * different fourth color value and no spawn offset.
	 */
	public final void spawnParticle(Vec2 screenPos){
		ParticleEmitter particle = findFreeParticle();
		if (particle != null){
			tmpPos.x = screenPos.x;
			tmpPos.y = screenPos.y;
			startPos.x = screenPos.x + 0;
			startPos.y = screenPos.y + 0;

			float decayTime = (float)MainActivity.randomInt(100) / 100;

			particle.start(particleImage, tmpPos, startPos, particleVelMax, particleVelMin, decayTime,
				1.0f, 0.5f, 0.0f, 0
			);

			particle.emit(2);
			activeParticles.add(particle);
		}
	}
	
	// Tower swinging
	float swingAngle = 0;
	/**
	 * Top-left of the last piece that stayed on the stack; each landing measures its horizontal
	 * offset from this.
	 */
	Vec2 lastTowerPos = new Vec2();
	/**
	 * Column count for the next appended piece, copied from the width of the piece that just
	 * landed.
	 */
	private int selectedIndex = 5;
	
	// Clean drops needed in a row for a bonus block
	int maxDropsPerTower = 3; 
	/**
	 * Counts down on each clean drop; at zero it pays blockBonus and may widen the piece, and any
	 * miss resets it to maxDropsPerTower.
	 */
	int dropsLeft = maxDropsPerTower;
	
	/**
	 * True while the swinging piece's angle is below 2π/3 or above 5π/3.
	 */
	boolean facingLeft = true;

	// Per-frame update
	@Override
	public final void update(float deltaTime){
		// Phases in order: overlay input (pause or game over), start-panel input or queued drops,
		// pause on back, background and effects, milestones, piece physics, then releasing or
		// appending the next piece and scrolling. Several branches return early so one press is
		// not handled twice in a frame; input is null when there is no controller input.
		ControllerInput input = activity.readInput(deltaTime);
		
		// The overlay branch runs for the paused and game-over states, but not while the start
		// panel is up.
		if ((showingMenu || paused) && !waitingToStart){
			if (paused){
				if (activity.isBackPressed()){
					// Returning here matters: otherwise the pause check further down would see the
					// same back press and pause again at once.
					paused = false;
					return;
				}
			}
			else {
				if (activity.isBackPressed()){
					activity.setGameMode(GameMode.GMODE_MENU);
				}
			}

			if (input != null){
				if (paused){
					if (input.back){
						paused = false;
						return;
					}
				}
				else if (input.back){
					activity.setGameMode(GameMode.GMODE_MENU);
				}

				// Focus toggles between home and restart on any horizontal axis movement; when
				// neither has focus, restart gets it.
				if (homeButton.active){
					if (input.confirm){
						activity.setGameMode(GameMode.GMODE_MENU);
					}
					if (input.axisX != 0.0f){
						homeButton.active = false;
						restartButton.active = true;
					}
				}
				else if (restartButton.active){
					if (input.confirm){
						// Return because restartGame has replaced the state the rest of this frame
						// would use.
						restartGame();
						return;
					}
					if (input.axisX != 0.0f){
						homeButton.active = true;
						restartButton.active = false;
					}
				}
				else {
					restartButton.active = true;
				}
			}
			// Touches act only on the frame a press begins: no touch on the previous frame and one
			// now.
			if (!activity.previousTouch.isAnyActive()){
				if (activity.touch.isAnyActive()){
					Vec2 touch = activity.touch.getPoint(0);
					if (homeButton.hitTest(touch.x, touch.y)){
						activity.setGameMode(GameMode.GMODE_MENU);
					}
					else if (restartButton.hitTest(touch.x, touch.y)){
						restartGame();
						return;
					}
				}
			}
		}

		// Slide the start panel in
		if (waitingToStart){
			// Slides the panel down at 2000 px/s and clamps it at a fifth of the view height; e.g.
			// with a 1080-pixel view, from -967 to 216 takes about 0.59 s.
			if (startPanelPos.y < activity.viewRect.height / 5){
				startPanelPos.y += 2000.0f * deltaTime;
				if (startPanelPos.y > activity.viewRect.height / 5){
					startPanelPos.y = activity.viewRect.height / 5;
				}
				
				SceneNode.setPosition(startCanvas, startPanelPos.x, startPanelPos.y);
			}
			
			if (activity.isBackPressed()){
				activity.setGameMode(GameMode.GMODE_MENU);
			}
			
			if (input != null){
				if (input.back){
					activity.setGameMode(GameMode.GMODE_MENU);
				}
				// Controller focus rings left and right through rescue, start floor and double
				// coins, and any vertical movement jumps between play and the items.
				if (playButton.active){
					if (input.confirm){
						waitingToStart = false;
						if (activity.cooldown <= 0){
							activity.showInterstitial();
						}
						// Returning skips the pause check below, so the same confirm cannot also
						// release a piece this frame.
						return;
					}
					if (input.axisY != 0.0f){
						selectButton(startFloorButton);
					}
				}
				else if (rescueButton.active){
					if (input.confirm){
						onRescuePressed();
					}
					if (input.axisX < 0.0f){
						selectButton(doubleCoinsButton);
					}
					if (input.axisX > 0.0f){
						selectButton(startFloorButton);
					}
					if (input.axisY != 0.0f){
						selectButton(playButton);
					}
				}
				else if (startFloorButton.active){
					if (input.confirm){
						onStartFloorPressed();
					}
					if (input.axisX < 0.0f){
						selectButton(rescueButton);
					}
					if (input.axisX > 0.0f){
						selectButton(doubleCoinsButton);
					}
					if (input.axisY != 0.0f){
						selectButton(playButton);
					}
				}
				else if (doubleCoinsButton.active){
					if (input.confirm){
						onDoubleCoinsPressed();
					}
					if (input.axisX < 0.0f){
						selectButton(startFloorButton);
					}
					if (input.axisX > 0.0f){
						selectButton(rescueButton);
					}
					if (input.axisY != 0.0f){
						selectButton(playButton);
					}
				}
				else {
					playButton.active = true;
				}
			}
			if (!activity.previousTouch.isAnyActive()){
				if (activity.touch.isAnyActive()){
					Vec2 touch = activity.touch.getPoint(0);
					if (playButton.hitTest(touch.x, touch.y)){
						waitingToStart = false;
						// Marks this touch so the release check further down ignores its release
						// and does not drop a piece.
						playTouchHeld = true;
						if (activity.cooldown <= 0){
							activity.showInterstitial();
						}
						return;
					}
					else if (doubleCoinsButton.hitTest(touch.x, touch.y)){
						onDoubleCoinsPressed();
					}
					else if (rescueButton.hitTest(touch.x, touch.y)){
						onRescuePressed();
					}
					else if (startFloorButton.hitTest(touch.x, touch.y)){
						onStartFloorPressed();
					}
				}
			}
		}
		else {
			// Once play is chosen the panel slides back up at the same speed until it is hidden at
			// -967.
			if (startPanelPos.y > -967){
				startPanelPos.y -= 2000.0f * deltaTime;
				if (startPanelPos.y < -967){
					startPanelPos.y = -967;
				}
				
				SceneNode.setPosition(startCanvas, startPanelPos.x, startPanelPos.y);
			}

			// Every 0.3 seconds one queued piece is appended; the release check further down drops
			// each one because pendingDrops is non-zero.
			if (pendingDrops > 0 && !paused){
				if (dropTimer <= 0){
					--pendingDrops;
					addTower(stackCapacity);
					dropTimer = 0.3f;
				}
				dropTimer -= deltaTime;
			}
		}
		
		// Pause the game on back
		if (!waitingToStart && !showingMenu && !paused){
			if (activity.isBackPressed()){
				paused = true;
				return;
			}
			if (input != null){
				if (input.back){
					paused = true;
					return;
				}
			}
		}
		
		Graphics.device.setClearColor(skyRed, skyGreen, skyBlue, 1);
		
		// If we are close to the final height, interpolate the sky colors
		if (height > maxHeight - 2000 && height < maxHeight){
			float diff = height - (maxHeight - 2000);
			skyRed = skyStartRed + diff / 2000.0f * (0.0f - skyStartRed);
			skyGreen = skyStartGreen + diff / 2000.0f * (0.0f - skyStartGreen);
			skyBlue = skyStartBlue + diff / 2000.0f * (skyTargetBlue - skyStartBlue);
		}
		
		// Checkpoint sway
		swayPhaseX += 1.5f * deltaTime;
		swayPhaseY += 1.9f * deltaTime;	
			
		if (swayPhaseX > 6.2831853f){
			swayPhaseX -= 6.2831853f;
		}
		if (swayPhaseY > 6.2831853f){
			swayPhaseY -= 6.2831853f;
		}

		// Animate clouds
		for (Iterator< SpawnPoint > iter = clouds.iterator(); iter.hasNext(); ){
			SpawnPoint spawn = iter.next();
			spawn.position.x += spawn.speed * deltaTime;
			
			boolean keep = (spawn.position.x <= 2500 && (spawn.position.y <= 2048));
			if (!keep){
				iter.remove();
			}
		}
		
		// Updating background stars
		for (Iterator< FloatingSprite > iter = backgroundSprites.iterator(); iter.hasNext(); ){
			FloatingSprite star = iter.next();
			if (!star.advance(deltaTime)){
				iter.remove();
			}
		}
		
		// Updating milestone effects
		for (Iterator< FloatingSprite > iter = effects.iterator(); iter.hasNext(); ){
			FloatingSprite effect = iter.next();
			if (!effect.advance(deltaTime)){
				iter.remove();
			}
		}
		
		// Animating particles
		for (Iterator< ParticleEmitter > iter = activeParticles.iterator(); iter.hasNext(); ){
			ParticleEmitter particle = iter.next();
			particle.emitIfReady();
			particle.update(deltaTime);
			if (!particle.active){
				iter.remove();
			}
		}

		// If we are at a height lower than the milestone height, spawn clouds
		if (height < maxHeight - 500){
			cloudSpawnTimer -= deltaTime;
			if (cloudSpawnTimer <= 0){
				SpawnPoint spawn = new SpawnPoint(activity, cloudImage);
				clouds.add(spawn);
				cloudSpawnTimer = 3.0f;
			}
		}

		// Spawn stars and planets
		if (height / 0.6f > maxHeight + 8000){
			if (lastMilestone == 0){
				lastMilestone = height;
				spawnStarBand();
			}

			if (height - lastMilestone >= 1706){
				lastMilestone = height;
				spawnStarBand();
			}
		}
		
		// Move the next checkpoint
		if (height + nextCheckpointPos.y > -2048){
			targetBlocks += 50;
			checkpointPos.y = nextCheckpointPos.y;
			nextCheckpointPos.y -= (blockWidth * 50);
		}
		
		// Spawn milestone sprites
		if (!planeAchieved){
			if (height > 5000){
				activity.unlockAchievement(activity.getString(R.string.achievementplane));
				tmpPos.x = activity.viewRect.x + activity.viewRect.width;
				tmpPos.y = -(planeImage.height + height * 0.8f);
				startPos.x = activity.viewRect.x - 650;
				startPos.y = tmpPos.y;
				endPos.y = 0;
				endPos.x = 100.0f;
				addAnimatedEffect(planeImage, tmpPos, startPos, endPos).wobbleSpeed = 1.0f;
				planeAchieved = true;
			}
		}
		else if (!balloonAchieved){
			if (height > 11000){
				activity.unlockAchievement(activity.getString(R.string.achievementballon));
				tmpPos.x = activity.viewRect.x + 140;
				tmpPos.y = -(balloonImage.height + height * 0.8f);
				FloatingSprite sprite = addEffect(balloonImage, tmpPos);
				sprite.driftSpeed = 1.0f;
				sprite.wobbleSpeed = 0.5f;
				sprite.wobbleRangeX = 20.0f;
				sprite.wobbleRangeY = 10.0f;
				sprite.wobblePhase = (float)Math.PI * 0.25f;
				balloonAchieved = true;
			}
		}
		else if (!parachuteAchieved){
			if (height > 15000){
				activity.unlockAchievement(activity.getString(R.string.achievementparachute));
				tmpPos.x = activity.viewRect.x + 140;
				tmpPos.y = -(parachuteImage.height + height * 0.8f);
				startPos.x = tmpPos.x;
				startPos.y = activity.screenRect.height;
				endPos.x = 0;
				endPos.y = 100.0f;
				FloatingSprite sprite = addAnimatedEffect(parachuteImage, tmpPos, startPos, endPos);
				sprite.driftSpeed = 1.0f;
				sprite.wobbleRangeX = 30.0f;
				parachuteAchieved = true;
			}
		}
		else if (!moonAchieved){
			if (height > 20000){
				tmpPos.x = activity.viewRect.x + activity.viewRect.width - 400;
				tmpPos.y = -(moonImage.height + height * 0.8f);
				addEffect(moonImage, tmpPos);
				moonAchieved = true;
			}
		}
		else if (!rocketAchieved){
			if (height > 30000){
				activity.unlockAchievement(activity.getString(R.string.achievementrocket));
				tmpPos.x = activity.viewRect.x + activity.viewRect.width - rocketImage.width;
				tmpPos.y = -(rocketImage.height + height * 0.8f);
				startPos.x = activity.viewRect.x - rocketImage.width;
				startPos.y = tmpPos.y - 50000;
				endPos.x = 25;
				endPos.y = 50;
				addAnimatedEffect(rocketImage, tmpPos, startPos, endPos);
				rocketAchieved = true;
			}
		}
		else if (!astronautAchieved){
			if (height > 40000){
				activity.unlockAchievement(activity.getString(R.string.achievementastronaut));
				tmpPos.x = activity.viewRect.x - 20;
				tmpPos.y = -(astronautImage.height + height * 0.8f);
				FloatingSprite sprite = addEffect(astronautImage, tmpPos);
				sprite.driftSpeed = 1.0f;
				sprite.wobbleSpeed = 0.5f;
				sprite.wobbleRangeX = 20.0f;
				sprite.wobbleRangeY = 10.0f;
				sprite.wobblePhase = (float)Math.PI * 0.25f;				
				astronautAchieved = true;
			}
		}
		else if (!planetAchieved){
			if (height > 50000){
				tmpPos.x = activity.viewRect.x + activity.viewRect.width - 240;
				tmpPos.y = -(planetImage.height + height * 0.8f);
				addEffect(planetImage, tmpPos);
				planetAchieved = true;
			}
		}
		else if (!alienAchieved){
			if (height > 60000){
				activity.unlockAchievement(activity.getString(R.string.achievementalien));
				tmpPos.x = activity.viewRect.x + activity.viewRect.width - 400;
				tmpPos.y = -(alienImage.height + height * 0.8f);
				FloatingSprite sprite = addEffect(alienImage, tmpPos);
				sprite.driftSpeed = 1.0f;
				sprite.wobbleSpeed = 0.5f;
				sprite.wobbleRangeX = 20.0f;
				sprite.wobbleRangeY = 10.0f;
				alienAchieved = true;
			}
		}
		else if (!peoplePlanetAchieved){
			if (height > 70000){
				activity.unlockAchievement(activity.getString(R.string.achievementpeopleplanet));
				tmpPos.x = activity.viewRect.x + activity.viewRect.width - 400;
				tmpPos.y = -(peoplePlanetImage.height + height * 0.8f);
				addEffect(peoplePlanetImage, tmpPos);
				peoplePlanetAchieved = true;
			}
		}
		
		// Updating towers; landedWidth is only kept when the last tower visited landed this frame
		int landedWidth = -1;
		for (GridLayer tower : towers){
			currentTower = tower;
			
			// Move people back and forth
			if (tower.counts != null){
				// Both people lists per block column are walked. Each person moves between 0 and
				// blockWidth - 64 (the icon width), at `speed`, and `mirrored` flips
				// direction at each end.
				for (int r = 0; r < (tower.columns << 1); ++r){
					for (int c = 0; c < tower.counts[r]; ++c){
						RandomLayout cell = tower.cells[r][c];
						if (cell.mirrored){
							cell.offsetX += (cell.speed * deltaTime);
							// With 192-pixel blocks a person walks between x 0 and 128 within its
							// column.
							if (cell.offsetX >= cell.activity.gameScreen.blockWidth - 64){
								cell.offsetX = cell.activity.gameScreen.blockWidth - 64;
								cell.mirrored = false;
							}
						}
						else {
							cell.offsetX -= (cell.speed * deltaTime);
							if (cell.offsetX <= 0){
								cell.offsetX = 0;
								cell.mirrored = true;
							}
						}
					}
				}
			}
			
			// Cut-off piece falls and fades
			if (tower.cutFalling){
				// The cut piece falls at 1000 px/s, and all four color channels are set to red
				// minus 0.02 on each frame, fading it toward transparent black.
				tower.cutOffset += 1000 * deltaTime;
				tower.cutColor.red = tower.cutColor.green = tower.cutColor.blue = tower.cutColor.alpha
					= tower.cutColor.red - 0.02f;
			}
			
			// Landed pieces skip the motion code, and landedWidth is reset so a landing earlier in
			// the list is forgotten.
			if (tower.landed){
				landedWidth = -1;
				continue;
			}

			// A piece waiting to drop swings: its angle advances only after the start panel closes
			// and wraps at 2π, the angle picks facingLeft, and layout positions the piece.
			if (!tower.dropped){
				if (!tower.activity.gameScreen.waitingToStart){
					tower.angle += tower.swingSpeed * deltaTime;
				}
				if (tower.angle > 6.2831855f){
					tower.angle -= 6.2831855f;
				}
				
				if (tower.angle < 2.0943952f || tower.angle > 5.2359877f){
					tower.activity.gameScreen.facingLeft = true;
				}
				else {
					tower.activity.gameScreen.facingLeft = false;
				}

				tower.layout();
			}
			// Tap is pressed - drop the tower; a paused one hangs until the game resumes
			else if (!tower.activity.gameScreen.paused){
				// Falling moves only the piece's y; both draw rects follow its x.
				tower.offset.y += tower.fallSpeed * deltaTime;
				tower.topDest.x = (int)tower.offset.x;
				tower.bottomDest.x = tower.topDest.x;

				// Saved before any trim can change columns; a toppled piece's replacement is sized
				// from it.
				int cachedColumns = tower.columns;

				// Landed on the stack
				if (tower.offset.y >= tower.activity.gameScreen.stackTop - tower.topDest.height){
					tower.offset.y = tower.activity.gameScreen.stackTop - tower.topDest.height;
					tower.activity.gameScreen.scrollLimit -= tower.topDest.height;
					tower.landed = true;
					
					// If we landed to the left...
					if (tower.offset.x < tower.activity.gameScreen.lastTowerPos.x - tower.activity.gameScreen.blockWidth / 2){
						tower.activity.gameScreen.soundNegative.play();
						int loss = (int)Math.floor((tower.activity.gameScreen.lastTowerPos.x - tower.offset.x)
							/ tower.activity.gameScreen.blockWidth + 0.5f);
						
						// Capped at `columns` so `columns` never goes negative; a loss equal to
						// `columns` leaves 0, which counts as a topple further down.
						if (loss > tower.columns){
							loss = tower.columns;
						}
						
						// Trim the top sides
						tower.topSource.x += (tower.activity.gameScreen.blockWidth * loss);
						tower.bottomSource.width = (tower.activity.gameScreen.blockWidth * loss);
						tower.bottomSource.x = 0;
						
						// Make it less wide
						tower.columns -= loss;
						tower.topSource.x = (int)MathUtil.clamp(tower.topSource.x, 0,
							tower.activity.gameScreen.blockWidth * tower.activity.gameScreen.stackCapacity);
						tower.topSource.width = (tower.columns * tower.activity.gameScreen.blockWidth);
						tower.topDest.width = (tower.columns * tower.activity.gameScreen.blockWidth);
						tower.bottomDest.width = tower.activity.gameScreen.blockWidth * loss;
						// The kept part moves right by the lost width so it stays where it was
						// drawn; in the example offset.x becomes 442.
						tower.offset.x += tower.activity.gameScreen.blockWidth * loss;
						tower.cutFalling = true;
						
						tower.activity.gameScreen.dropsLeft = tower.activity.gameScreen.maxDropsPerTower;
					}
					
					// Too far to the right - lose a block
					else if (tower.offset.x > tower.activity.gameScreen.lastTowerPos.x + tower.activity.gameScreen.blockWidth / 2){
						tower.activity.gameScreen.soundNegative.play();
						int loss = (int)Math.floor((tower.offset.x - tower.activity.gameScreen.lastTowerPos.x)
							/ tower.activity.gameScreen.blockWidth + 0.5f);
						
						if (loss > tower.columns){
							loss = tower.columns;
						}
						
						// Trim the bottom sides
						tower.topSource.x -= (tower.activity.gameScreen.blockWidth * loss);
						tower.bottomSource.width = (tower.activity.gameScreen.blockWidth * loss);
						tower.bottomSource.x = ((tower.activity.gameScreen.stackCapacity) * tower.activity.gameScreen.blockWidth)
							- tower.bottomSource.width;

						// Make the piece smaller
						tower.columns -= loss;
						tower.topSource.x = (int)MathUtil.clamp(tower.topSource.x, 0,
							tower.activity.gameScreen.blockWidth * tower.activity.gameScreen.stackCapacity);
						tower.topSource.width = (tower.columns * tower.activity.gameScreen.blockWidth);
						tower.topDest.width = (tower.columns * tower.activity.gameScreen.blockWidth);
						tower.bottomDest.width = tower.activity.gameScreen.blockWidth * loss;
						tower.bottomDest.x += tower.columns * tower.activity.gameScreen.blockWidth;
						tower.cutFalling = true;
													
						tower.activity.gameScreen.dropsLeft = tower.activity.gameScreen.maxDropsPerTower;
					}
											
					// Clean drop
					else {
						// Within 19 px either way the piece snaps onto the one below and counts
						// toward the streak with rising tap sounds; from 20 px up to half a block
						// it stays off-centre, resets the streak and nothing is trimmed.
						int wobble = (int)(tower.offset.x - tower.activity.gameScreen.lastTowerPos.x);
						if (wobble > -20 && wobble < 20){							
							tower.offset.x = tower.activity.gameScreen.lastTowerPos.x;
							--tower.activity.gameScreen.dropsLeft; 
							
							if (tower.activity.gameScreen.dropsLeft == tower.activity.gameScreen.maxDropsPerTower - 1){
								tower.activity.gameScreen.soundTap2.play();
							}
							else if (tower.activity.gameScreen.dropsLeft == tower.activity.gameScreen.maxDropsPerTower - 2){
								tower.activity.gameScreen.soundTap3.play();
							}
							else if (tower.activity.gameScreen.dropsLeft == tower.activity.gameScreen.maxDropsPerTower - 3){
								tower.activity.gameScreen.soundTap4.play();
							}
						}
						else {
							tower.activity.gameScreen.soundTap1.play();
							tower.activity.gameScreen.dropsLeft = tower.activity.gameScreen.maxDropsPerTower;
						}
					}
					
					// Streak complete, e.g. three clean drops in a row: +20 coins, +40 with double
					// coins, the streak restarts, and the piece gains a column if below capacity.
					if (tower.activity.gameScreen.dropsLeft <= 0){
						tower.activity.gameScreen.scoreCoins += tower.activity.gameScreen.blockBonus;
						if (tower.activity.gameScreen.doubleCoins){
							tower.activity.gameScreen.scoreCoins += tower.activity.gameScreen.blockBonus;
						}
						tower.activity.gameScreen.dropsLeft = tower.activity.gameScreen.maxDropsPerTower;
						if (tower.columns < tower.activity.gameScreen.stackCapacity){
							++tower.columns;
							
							// The new column goes toward the side with more room in the view:
							// right when the left gap is smaller, otherwise the piece shifts one
							// block left and widens there.
							if (tower.offset.x - tower.activity.viewRect.x < (tower.activity.viewRect.x + tower.activity.viewRect.width) - (tower.offset.x + tower.topDest.width)){
								tower.topSource.width += tower.activity.gameScreen.blockWidth;
								if (tower.topSource.x + tower.topSource.width > (tower.activity.gameScreen.blockWidth
									* (tower.activity.gameScreen.stackCapacity)))
								{
									tower.topSource.x -= tower.activity.gameScreen.blockWidth;
								}
								tower.topDest.width += tower.activity.gameScreen.blockWidth;
								
								tower.wrapped = true;
								tower.wrapSource.x += tower.activity.gameScreen.blockWidth;
								tower.wrapDest.x = (int)(tower.offset.x + tower.topDest.width - tower.activity.gameScreen.blockWidth);
								tower.wrapDest.y = (int)(tower.offset.y + tower.topDest.width);
							}
							else {
								tower.offset.x -= tower.activity.gameScreen.blockWidth;
								tower.topSource.width += tower.activity.gameScreen.blockWidth;
								tower.topSource.x -= tower.activity.gameScreen.blockWidth;
								if (tower.topSource.x < 0){
									tower.topSource.x = 0;
								}
								tower.topDest.width += tower.activity.gameScreen.blockWidth;
								
								tower.wrapped = true;
								tower.wrapDest.x = (int)(tower.offset.x);
								tower.wrapDest.y = (int)(tower.offset.y + tower.topDest.width);
							}
						}
						
						// Star effects over the new row
						tower.effectPos.x = tower.offset.x + tower.activity.gameScreen.blockWidth / 2;
						tower.effectPos.y = tower.offset.y + tower.activity.gameScreen.blockWidth;
						tower.activity.gameScreen.soundYeah.play();
						tower.activity.gameScreen.spawnStar(tower.effectPos);
						
						for (int i = 1; i < tower.columns; ++i){
							tower.effectPos.x += tower.activity.gameScreen.blockWidth;
							tower.activity.gameScreen.spawnStar(tower.effectPos);
						}
					}
					
					// Zero columns left means the whole piece missed and is handled as a topple in
					// the `else` branch.
					if (tower.columns > 0){
						boolean shakeLeft = tower.activity.gameScreen.facingLeft;

						// Records the landing angle offset by -0.4 to -0.2 radians plus a random
						// part of up to about 0.2.
						tower.activity.gameScreen.swingAngle = tower.angle - 0.4f + MainActivity.randomInt(200) / 1000.0f;

						tower.activity.gameScreen.lastTowerPos.x = tower.offset.x;
						tower.activity.gameScreen.stackTop -= tower.topDest.height;
						++tower.activity.gameScreen.blockCount;

						// Celebrate new milestones
						if (tower.activity.gameScreen.milestoneIndex != tower.activity.gameScreen.targetBlocks
							&& tower.activity.gameScreen.targetBlocks <= tower.activity.gameScreen.blockCount)
						{
							tower.activity.gameScreen.milestoneIndex = tower.activity.gameScreen.targetBlocks;
							tower.activity.gameScreen.tmpPos.copyFrom(tower.activity.gameScreen.checkpointPos);
							tower.activity.gameScreen.tmpPos.y += tower.activity.gameScreen.checkpointImage.height;
							tower.activity.gameScreen.tmpPos.x += 96;
							tower.activity.gameScreen.soundYeah.play();
							tower.activity.gameScreen.scoreCoins += tower.activity.gameScreen.milestoneBonus;
							if (tower.activity.gameScreen.doubleCoins){
								tower.activity.gameScreen.scoreCoins += tower.activity.gameScreen.milestoneBonus;
							}
							for (int i = 0; i < 10; ++i){
								tower.activity.gameScreen.spawnStar(tower.activity.gameScreen.tmpPos);
								tower.activity.gameScreen.spawnParticle(tower.activity.gameScreen.tmpPos);
								tower.activity.gameScreen.tmpPos.x += 96;
							}								
						}
						
						tower.topDest.x = (int)tower.offset.x;
						// The people are regenerated for the piece's final width.
						tower.generateCells();
						
						// Swing speed grows with the block count and the distance from the center
						int dist = (int)((tower.offset.x + tower.topDest.width / 2)
							- (tower.activity.viewRect.x + tower.activity.viewRect.width / 2));
						if (dist < 0){
							dist = -dist;
						}
						float offCentre = dist / (tower.width / 2.0f);
						float speed;
						// The rate climbs linearly with the block count, e.g. 500 blocks give 0.5
						// * 2 + 1.5 = 2.5, and stays at 3 from 1000 on; it is then scaled by
						// referenceWidth / width and increased by twice the piece centre's
						// distance from the view centre in half-widths.
						if (tower.activity.gameScreen.blockCount < 1000){
							speed = (tower.activity.gameScreen.blockCount / 1000.0f) * 2.0f + 1.5f;
						}
						else {
							speed = 3.0f;
						}
						speed *= (tower.referenceWidth / tower.width);
						tower.activity.gameScreen.dropSpeed = speed + offCentre * 2;

						tower.effectPos.x = tower.offset.x + tower.activity.gameScreen.blockWidth / 2;
						tower.effectPos.y = tower.offset.y + tower.activity.gameScreen.blockWidth;
						tower.activity.gameScreen.spawnParticle(tower.effectPos);
						
						for (int i = 1; i < tower.columns; ++i){
							tower.effectPos.x += tower.activity.gameScreen.blockWidth;
							tower.activity.gameScreen.spawnParticle(tower.effectPos);
						}

						// Trim the tower below where the cut-off piece overhangs it
						if (tower.cutFalling){
							// Find the tower below
							GridLayer below = null;
							for (GridLayer alt : tower.activity.gameScreen.towers){
								if (alt == tower){
									break;
								}
								below = alt;
							}
							
							if (below != null){
								float dleft = (tower.topDest.x - below.topDest.x);
								float dright =  (below.topDest.x + below.topDest.width)
									- (tower.topDest.x + tower.topDest.width);
								
								// Chooses the tile column for the trimmed block and whether people
								// on the uncovered column are removed; only set 0 removes them.
								int blockSet = (MainActivity.randomInt(100) > 50) ? 0 : 1;
								
								// The top tower hung to the left
								if (dright > tower.activity.gameScreen.blockWidth  / 2){
									below.bottomSprite =  new Rect2(
										below.offset.x + below.topDest.width - tower.activity.gameScreen.blockWidth,
										below.offset.y,
										tower.activity.gameScreen.blockWidth,
										tower.activity.gameScreen.blockWidth
									);
									
									below.topDest.width -= tower.activity.gameScreen.blockWidth;
									below.topSource.width -= tower.activity.gameScreen.blockWidth;
									
									if (blockSet == 0){
										// Remove the people on the rightmost column
										int latestColumn = (below.columns << 1) - 2;
										for (int i = 0; i < below.counts[latestColumn]; ++i){
											below.cells[latestColumn][i] = null;
										}
										below.counts[latestColumn] = 0;
									}
								}
								
								// The top tower hung to the right
								else if (dleft > tower.activity.gameScreen.blockWidth / 2){
									if (blockSet == 0){
										// Remove the people on the leftmost column
										int latestColumn = 0;
										for (int i = 0; i < below.counts[latestColumn]; ++i){
											below.cells[latestColumn][i] = null;
										}
										below.counts[latestColumn] = 0;
									}
									below.bottomSprite = new Rect2(
										below.offset.x,
										below.offset.y,
										tower.activity.gameScreen.blockWidth,
										tower.activity.gameScreen.blockWidth
									);
									
									below.topDest.width -= tower.activity.gameScreen.blockWidth;
									below.topSource.width -= tower.activity.gameScreen.blockWidth;
									below.topDest.x += tower.activity.gameScreen.blockWidth;
									below.topSource.x = (int)MathUtil.clamp(below.topSource.x + tower.activity.gameScreen.blockWidth, 0,
										tower.activity.gameScreen.blockWidth * tower.activity.gameScreen.stackCapacity);
								}
								
								// Source for the separate block: one block square inset by 1 px,
								// in the second tile row, at the first or second column depending
								// on blockSet.
								below.topSprite = new Rect2(
									1 + ((blockSet == 0) ? 0 : tower.activity.gameScreen.blockWidth),
									1 + tower.activity.gameScreen.blockWidth,
									tower.activity.gameScreen.blockWidth - 1,
									tower.activity.gameScreen.blockWidth - 1
								);
							}
						}
						
						// The continue skips the reset at the end of the loop, so this width
						// survives only when this piece is the last one.
						landedWidth = tower.columns;
						continue;
					}
					// Tower completely toppled
					else {
						// With a life left, the piece is removed and replaced by a new one a
						// column wider than before the trim, capped at stackCapacity; e.g. 2
						// columns before the miss give 3.
						if (tower.activity.gameScreen.livesLeft > 0){
							--tower.activity.gameScreen.livesLeft;
							tower.activity.gameScreen.scrollLimit += tower.topDest.height;
							tower.activity.gameScreen.towers.remove(tower);

							// `cachedColumns` holds the width from before the trim set `columns` to 0.
							int columns = cachedColumns + 1;
							if (columns > tower.activity.gameScreen.stackCapacity){
								columns = tower.activity.gameScreen.stackCapacity;
							}
							tower.activity.gameScreen.addTower(columns);
							tower.activity.gameScreen.currentTower = tower.activity.gameScreen.towers.lastElement(); 
							// The list has changed; the towers after this one move on next frame.
							landedWidth = -1;
							// Leaving the loop is required: iterating a Vector further after
							// removing from it throws ConcurrentModificationException.
							break;
						}
						else {
							// No lives left: the run's coins go into credits, progress is saved
							// and the leaderboard is updated; showingMenu then makes the camera
							// scroll back down.
							tower.activity.gameScreen.showingMenu = true;
							tower.activity.gameScreen.activity.credits += tower.activity.gameScreen.scoreCoins;
							tower.activity.gameScreen.activity.saveProgress();									
							
							tower.activity.gameScreen.activity.updateLeaderboard();
						}
					}
				}
			}
			landedWidth = -1;
		}

		// Dropping time
		if (!showingMenu && !waitingToStart && !paused){
			// A width is left only when the last piece landed this frame; the next piece is
			// appended at that width unless queued drops are appending them.
			if (landedWidth != -1){
				if (pendingDrops == 0){
					// Drop the next one at the same width
					selectedIndex = landedWidth;
					addTower(selectedIndex);
				}
			}
			else {
				// Release the current tower
				if (pendingDrops != 0 || (input != null && input.confirm) || (!playTouchHeld && activity.previousTouch.isAnyActive() && !activity.touch.isAnyActive())){
					currentTower.dropped = true;
				}
			}
			// Cleared only after the release check, so the play touch's own release is skipped.
			if (!activity.touch.isAnyActive()){
				playTouchHeld = false;
			}
			
			if (currentTower != null){
				// Scrolls up at 600 units/s while the current piece's on-screen y is above
				// maxHeightPx.
				if (currentTower.offset.y + height < maxHeightPx){
					height += 600 * deltaTime;
				}
			}
		}
		// Scroll back down
		else {
			// On game over, pause or the start panel the view scrolls back toward the ground at
			// 200 units/s and stops at 0.
			if (height > 0){
				height -= 200 * deltaTime;
				if (height < 0){
					height = 0;
				}
			}
		}		
	}
	
	// Renders the scene
	@Override
	public final void draw(Color drawColor) {
		// Layers are drawn back to front, and each adds height times its own factor to its y: 0.5
		// and 0.6 for the back towers, each cloud's scale, 0.8 for the ground and 1.0 for the
		// stand, bushes, pieces and checkpoint, so nearer layers move faster as the stack grows.
		batch.begin();

		// Distant towers are drawn with a dimmed color
		ColorMath.scale(drawColor, transform, 0.25f);

		tmpPos.copyFrom(backTowerPos1);
		tmpPos.y += height * 0.5f;
		batch.draw(backTowersImage, tmpPos, transform);
		tmpPos.copyFrom(backTowerPos2);
		tmpPos.y += height * 0.5f;
		batch.draw(backTowersImage, tmpPos, transform);
		
		cameraRect.copyFrom(backTowerRect1);
		cameraRect.y += height * 0.6f;
		batch.draw(backTowersImage, cameraRect, drawColor);
		cameraRect.copyFrom(backTowerRect2);
		cameraRect.y += height * 0.6f;
		batch.draw(backTowersImage, cameraRect, drawColor);
		
		for (SpawnPoint spawn : clouds){
			tmpPos.copyFrom(spawn.position);
			tmpPos.y += height * spawn.scale;
			
			batch.draw(spawn.frame, tmpPos, null, drawColor, 0, Vec2.ZERO, spawn.scale, 0);
		}
		
		for (FloatingSprite star : backgroundSprites){
			// Only drawn between 1024 px above the screen and its bottom edge.
			if (star.position.y > -1024 && star.position.y < activity.screenRect.height){
				batch.draw(star.texture, star.position, drawColor);
			}
		}

		for (FloatingSprite effect : effects){
			if (effect.position.y > -1024 && effect.position.y < activity.screenRect.height){
				batch.draw(effect.texture, effect.position, drawColor);
			}
		}
		
		cameraRect.copyFrom(groundRect);
		cameraRect.y += height * 0.8f;
		batch.draw(groundStartImage, cameraRect, drawColor);
		
		// Draw shadow under the towers
		cameraRect.copyFrom(standShadowRect);
		cameraRect.y += height;
		batch.draw(standShadowImage, cameraRect, drawColor);

		// Draw grass in front
		if (bushPositions[0].x < standRect.x){
			tmpPos.copyFrom(bushPositions[0]);
			tmpPos.y += height;
			batch.draw(groundBushImage, tmpPos, drawColor);
		}
		
		tmpPos.copyFrom(bushPositions[1]);
		tmpPos.y += height;
		batch.draw(groundBushImage, tmpPos, drawColor);

		// Draw stands
		cameraRect.copyFrom(standRect);
		cameraRect.y += height;
		batch.draw(standImage, cameraRect, drawColor);
		
		// Draw the main towers
		for (GridLayer tower : towers) {
			// A piece's screen y is its stored y plus the scroll; it is skipped when below the
			// screen or more than 500 px above it.
			tower.bottomDest.y = tower.topDest.y = (int)(tower.offset.y + tower.activity.gameScreen.height);
			if (tower.topDest.y > tower.activity.screenRect.height || tower.topDest.y < -500){
				continue;
			}
		
			if (tower.wrapped){
				tower.wrapDest.y = tower.topDest.y + tower.activity.gameScreen.blockWidth;
				MainActivity.spriteBatch.draw(tower.activity.gameScreen.tilesImage2, tower.wrapDest, tower.wrapSource, drawColor, 0, Vec2.ZERO, 0);
			}
			
			// A piece still swinging or falling is drawn from bottomDest and bottomSource in the
			// second tile sheet; a landed one draws its falling cut piece, until it passes y 2000,
			// and its top strip from the first sheet when columns remain.
			if (!tower.landed){
				MainActivity.spriteBatch.draw(tower.activity.gameScreen.tilesImage2, tower.bottomDest, tower.bottomSource, drawColor, 0, Vec2.ZERO, 0);
			}
			else {			
				if (tower.cutFalling){
					tower.bottomDest.y += tower.cutOffset;
					if (tower.bottomDest.y > 2000){
						tower.cutFalling = false;
					}
					MainActivity.spriteBatch.draw(tower.activity.gameScreen.tilesImage2, tower.bottomDest, tower.bottomSource, tower.cutColor, 0, Vec2.ZERO, 0);
				}
				
				if (tower.columns > 0){
					MainActivity.spriteBatch.draw(tower.activity.gameScreen.tilesImage1, tower.topDest, tower.topSource, drawColor, 0, Vec2.ZERO, 0);
				}
			}
			
			// A block trimmed from under an overhang is drawn using topSprite as its source.
			if (tower.bottomSprite != null){
				tower.bottomSprite.y = (int)(tower.offset.y + tower.activity.gameScreen.height);
				MainActivity.spriteBatch.draw(tower.activity.gameScreen.tilesImage2, tower.bottomSprite, tower.topSprite, drawColor, 0, Vec2.ZERO, 0);
			}
			
			// People
			if (tower.counts != null){				
				for (int c = 0; c < (tower.columns << 1); c += 2){
					for (int i = 0; i < tower.counts[c]; ++i){
						// A person's x is its column's left edge plus its walk offset, and it is
						// flipped while mirrored, which is when offsetX is increasing.
						tower.activity.gameScreen.iconRect.x = (int)(tower.offset.x + (c / 2) * tower.activity.gameScreen.blockWidth);
						tower.activity.gameScreen.iconRect.x += tower.cells[c][i].offsetX;
						tower.activity.gameScreen.iconRect.y = (int)(tower.offset.y + 30 + tower.activity.gameScreen.height);
						MainActivity.spriteBatch.draw(
							tower.activity.gameScreen.peopleImage,
							tower.activity.gameScreen.iconRect,
							tower.cells[c][i].tile,
							drawColor,
							0,
							Vec2.ZERO,
							(tower.cells[c][i].mirrored) ? SpriteEffects.FLIP_HORIZONTAL : 0
						);
					}
					
					for (int i = 0; i < tower.counts[c + 1]; ++i){
						tower.activity.gameScreen.iconRect.x = (int)(tower.offset.x + (c / 2) * tower.activity.gameScreen.blockWidth);
						tower.activity.gameScreen.iconRect.x += tower.cells[c + 1][i].offsetX;
						tower.activity.gameScreen.iconRect.y = (int)(tower.offset.y + 120 + tower.activity.gameScreen.height);
						MainActivity.spriteBatch.draw(
							tower.activity.gameScreen.peopleImage,
							tower.activity.gameScreen.iconRect,
							tower.cells[c + 1][i].tile,
							drawColor,
							0,
							Vec2.ZERO,
							(tower.cells[c + 1][i].mirrored) ? SpriteEffects.FLIP_HORIZONTAL : 0
						);
					}
				}
			}
		}
		
		// Draw the targeted checkpoint
		tmpPos.copyFrom(checkpointPos);
		tmpPos.y += height;
		tmpPos.x += Math.cos(swayPhaseX) * 20.0;
		tmpPos.y += Math.sin(swayPhaseY) * 10.0;
		// The checkpoint is drawn only while not yet reached and not more than 1024 px above the
		// screen.
		if (tmpPos.y > -1024 && targetBlocks > blockCount){
			batch.draw(checkpointImage, tmpPos, drawColor);
		}

		// Draw front grass
		tmpPos.copyFrom(bushPositions[2]);
		tmpPos.y += height;
		batch.draw(groundBushImage, tmpPos, drawColor);
		
		// Have all particle systems render for this layer
		batch.begin(BlendMode.Additive);
		for (ParticleEmitter particle : activeParticles){
			particle.render(drawColor);
		}
		
		batch.begin();
		
		// Draw HUD
		batch.draw(arrowImage, arrowPos, drawColor);
		// On the start panel the HUD shows total credits with one coin icon; during play it shows
		// this run's coins with another.
		if (waitingToStart){
			batch.draw(coinIconImage, coinPos, drawColor);
		}
		else {
			batch.draw(hudCoinImage, coinPos, drawColor);
		}
		batch.drawString(activity.font, Integer.toString(blockCount), distancePos, drawColor);
		batch.drawString(activity.font, Integer.toString((waitingToStart) ? activity.credits: scoreCoins), coinsTextPos, drawColor);
		
		// Shows the highlighted leaderboard entry when there is one, otherwise the high score
		// while the block count is still below it.
		if (activity.highlightedEntry != null){
			batch.draw(avatarBackImage, avatarPos, drawColor);
			if (activity.highlightedEntry.texture != null){
				batch.draw(activity.highlightedEntry.texture, avatarRect, drawColor);
			}
			batch.drawString(activity.font, Long.toString(activity.highlightedEntry.score), namePos, drawColor);
		}
		else if (blockCount < activity.highScore){
			batch.draw(avatarBackImage, avatarPos, drawColor);
			batch.drawString(activity.font, Long.toString(activity.highScore), namePos, drawColor);
		}
		
		// Overlays
		if (showingMenu || paused){
			// The game-over image appears only when the run has ended; the button panel is drawn
			// for both pause and game over.
			if (!paused){
				batch.draw(gameOverImage, gameOverPos, drawColor);
			}
			
			gameOverPanel.draw(drawColor);
		}
		
		// Drawn while any part of its slide is below the hidden position.
		if (startPanelPos.y > -967){
			startPanel.draw(drawColor);
		}

		// Draw lives
		batch.draw(heartImage, heartPos, drawColor);
		tmpPos.copyFrom(heartPos);
		tmpPos.x += heartSpacing;
		batch.draw(heartImage, tmpPos, drawColor);
		tmpPos.x += heartSpacing;
		batch.draw(heartImage, tmpPos, drawColor);
		tmpPos.copyFrom(heartPos);
		for (int heart = 0; heart < livesLeft; ++heart){
			batch.draw(heartEmptyImage, tmpPos, drawColor);
			tmpPos.x += heartSpacing;
		}
	}	
}
