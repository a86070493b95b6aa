/*
 * Adds the game to the engine's activity. onCreate finds gamepads, reads saved settings and
 * progress, and runs the startup task. The first surface change installs the splash screen, and
 * initGame loads the font, textures and both screens. Key events fill pendingInput and pendingBack
 * under the activity's lock, and update moves them into frameInput and backPressed once a frame,
 * so readInput and isBackPressed give one value for the whole frame. setGameMode swaps between
 * menuScreen and gameScreen and locks input briefly. Games services, ads and billing run through
 * small task objects, mostly posted to the UI thread.
 */
package de.prilanor.towerup;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.game.render.Animation;
import com.game.render.Color;
import com.game.render.ControllerInput;
import com.game.render.DailyLicence;
import com.game.render.Font;
import com.game.render.GameActivity;
import com.game.render.Rect2;
import com.game.render.SoundEffect;
import com.game.render.SpriteBatch;
import com.game.render.Texture;
import com.game.render.Vec2;
import com.game.render.XmlDocument;
import com.game.render.XmlWriter;

import com.google.android.gms.ads.e_2;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.c_2;
import com.store.billing.service.BillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * The game's start: the splash, then the menu and the runs; settings and progress; the links,
 * Play Games, ads and billing.
 */
public final class MainActivity extends GameActivity
{
	private static final String FONT = "fonts/DejaVuSans-Bold.ttf";
	private static final String PUBLISHER = "PrilaNor";
	/**
	 * onActivityResult matches this code to refresh after a purchase.
	 */
	private static final int PURCHASE_REQUEST = 1001;
	/**
	 * onActivityResult matches this code and reconnects the client when it comes back with
	 * RESULT_RECONNECT_REQUIRED.
	 */
	static final int LEADERBOARD_REQUEST = 5001;
	// The result the leaderboards screen gives when the player signed out there.
	private static final int RESULT_RECONNECT_REQUIRED = 10001;
	/**
	 * Coins per pack, in the same order as skus(), so pack index 2 gives 6000.
	 */
	private static final int[] PACK_COINS = { 1000, 3000, 6000, 10000, 50000 };

	/**
	 * Set in onCreate to the engine's batch so it can be reached statically.
	 */
	static SpriteBatch spriteBatch;
	static Random random = new Random();

	/**
	 * Created in initGame and null before it, while the splash shows.
	 */
	TowerGameScene gameScreen;
	MenuScreen menuScreen;
	GameMode gameMode = GameMode.GMODE_MENU;
	Rect2 screenRect = new Rect2();
	Rect2 viewRect = new Rect2();
	// The tile image's size in blocks.
	Vec2 sizeVector = new Vec2();

	InputLock inputLock = new InputLock();
	ArrayList<Integer> controllers = new ArrayList<Integer>();
	boolean tvMode = false;
	/**
	 * Written by key events on the UI thread and taken by update on the GL thread, both under the
	 * activity's monitor.
	 */
	private ControllerInput pendingInput = null;
	private ControllerInput frameInput = null;
	private boolean pendingBack = false;
	private boolean backPressed = false;

	Font font;
	Texture hoverButton;
	Texture hoverButtonSmall;
	Color tempColor = new Color();
	Vec2 tempPosition = new Vec2();
	CameraController camera;
	ScrollState coinsAnimation;
	MediaPlayer music = null;

	int credits = 0;
	int highScore = 0;
	boolean rated = false;
	boolean soundMuted = false;
	boolean musicMuted = false;

	com.google.android.gms.common.api.e apiClient;
	boolean signedIn = false;
	boolean signInRequested = false;
	private boolean leaderboardRequested = false;
	String localPlayerId = null;
	boolean needsScoreSubmit = false;
	/**
	 * The entry shown as the next score to beat, recomputed in every update while gameScreen
	 * exists.
	 */
	Record highlightedEntry = null;
	// The top scores, highest first.
	Vector<Record> leaderboard = new Vector<Record>();
	/**
	 * Drained and uploaded on the GL thread in update once pendingTime is above zero.
	 */
	Vector<Record> pendingEntries = new Vector<Record>();
	private float pendingTime = 0;

	com.google.android.gms.ads.i interstitialAd;
	e_2 adRequest;
	String adUnitId = "interstitial";
	boolean adsEnabled = true;
	// Seconds until an interstitial may show again; GameActivity's cooldown is the sound throttle.
	float cooldown = 0;
	boolean interstitialLoaded = false;

	BillingService billingService = null;
	BillingServiceConnection billingConnection = null;
	Store store = Store.EMARKET_ANDROID;
	boolean useDefaultLinks = false;
	String sku1000Coins = "coins1000";
	String sku3000Coins = "coins3000";
	String sku6000Coins = "coins6000";
	String sku10000Coins = "coins10000";
	String sku50000Coins = "coins50000";
	String coinsLabel1 = "1000 Coins";
	String coinsLabel2 = "3000 Coins";
	String coinsLabel3 = "6000 Coins";
	String coinsLabel4 = "10000 Coins";
	String coinsLabel5 = "50000 Coins";
	String buyLabel1 = "";
	String buyLabel2 = "";
	String buyLabel3 = "";
	String buyLabel4 = "";
	String buyLabel5 = "";

	String platform = "android";
	/**
	 * Language code of the default locale, read when the activity is constructed.
	 */
	String language = Locale.getDefault().getLanguage();
	boolean firstStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Follows super.onCreate, which creates the batch.
		spriteBatch = batch;
		tvMode = ((UiModeManager)getSystemService(UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
		for(int id : InputDevice.getDeviceIds())
		{
			// Counts a device only when all of the gamepad source bits are set.
			if((InputDevice.getDevice(id).getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
				controllers.add(id);
		}
		camera = new CameraController(this);
		loadSettings();
		DailyLicence.loadState(this);
		DailyLicence.checkDaily();
		apiClient = new com.google.android.gms.common.api.e(this, () -> onSignInChanged());
		new StartupTask(this).run();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses rather than releases, so onResume can start the same player again.
		stopMusic();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Only restarts a player that already exists, so music does not begin before initGame
		// creates it.
		if(music != null)
			playMusic();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		super.onSurfaceCreated(gl, config);
		// The rivals' avatars died with the old GL context; loading the top scores makes them again.
		if(signedIn && !leaderboard.isEmpty())
			runOnUiThread(new LoadTopScoresTask(this));
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		super.onSurfaceChanged(gl, width, height);
		screenRect.width = viewRect.width = viewWidth;
		screenRect.height = viewRect.height = viewHeight;
		// Only on the first surface; later size changes keep the current screen.
		if(screen == null)
		{
			screen = new SplashScreen(this);
			screen.load(textures);
		}
	}

	@Override
	protected void update(float deltaTime)
	{
		synchronized(this)
		{
			// Takes this frame's input and clears the pending slots under one lock, so a key
			// pressed during the frame waits for the next one.
			frameInput = pendingInput;
			pendingInput = null;
			backPressed = pendingBack;
			pendingBack = false;
		}
		// Counts down in real time and keeps going below zero until something resets it.
		cooldown -= deltaTime;
		MenuScene.advancePhase(deltaTime);
		// pendingTime acts only as a flag here and is discarded. The uploads run in update because
		// it is called on the GL thread.
		if(pendingTime > 0)
		{
			pendingTime = 0;
			while(!pendingEntries.isEmpty())
				pendingEntries.remove(0).texture.uploadToGpu(true);
		}
		if(gameScreen != null)
		{
			// The next score to beat is the lowest of the higher ones.
			Record next = null;
			// With scores 500, 300, 200 in that order and blockCount 250, the loop ends on 300,
			// the last entry above 250. When no entry is higher, next stays null.
			for(Record entry : leaderboard)
			{
				if(entry.score > gameScreen.blockCount)
					next = entry;
			}
			highlightedEntry = next;
		}
		if(gameMode == GameMode.GMODE_MENU && menuScreen != null)
		{
			// initGame sets gameScreen before menuScreen, so gameScreen is not null here.
			menuScreen.creditsLabel.setText(Integer.toString(credits));
			menuScreen.lastScoreLabel.setText(Integer.toString(gameScreen.blockCount));
			menuScreen.highScoreLabel.setText(Integer.toString(highScore));
		}
		// The current screen updates last, after input, the leaderboard target and the labels are
		// ready.
		super.update(deltaTime);
	}

	final void initGame()
	{
		font = textures.loadFont(FONT);
		font.size = 64;
		hoverButton = textures.loadTexture("gfx/buttonHover");
		hoverButtonSmall = textures.loadTexture("gfx/buttonHoverSmall");
		coinsAnimation = new ScrollState(new SoundEffect(this, "snd/coins"));
		gameScreen = new TowerGameScene(this);
		gameScreen.load(textures);
		// Image size in blocks: a 512-pixel-wide image with 64-pixel blocks gives 8.
		sizeVector.x = gameScreen.tilesImage1.width / gameScreen.blockWidth;
		sizeVector.y = gameScreen.tilesImage1.height / gameScreen.blockWidth;
		menuScreen = new MenuScreen(this);
		menuScreen.load(textures);
		playMusic();
		runOnUiThread(new UpdateTask(this));
	}

	/**
	 * Shows the current mode's screen: the menu after the splash, the run again when an
	 * interstitial has closed.
	 */
	final void startMenu()
	{
		setGameMode(gameMode);
	}

	final void setGameMode(GameMode mode)
	{
		gameMode = mode;
		screen = mode == GameMode.GMODE_MENU ? menuScreen : gameScreen;
		// Starts the short lock so the input that switched modes does not also act on the new
		// screen.
		inputLock.lock();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is only flagged here; the screen reads it on the next frame through isBackPressed.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			synchronized(this)
			{
				pendingBack = true;
			}
			return true;
		}
		synchronized(this)
		{
			// Reuses input not yet taken, so keys pressed within one frame combine, and a later
			// arrow on the same axis overwrites an earlier one.
			ControllerInput input = pendingInput == null ? new ControllerInput() : pendingInput;
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_DPAD_LEFT:
				input.axisX = -1;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				input.axisX = 1;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				input.axisY = -1;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				input.axisY = 1;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				input.confirm = true;
				break;
			case KeyEvent.KEYCODE_BUTTON_B:
				input.back = true;
				break;
			default:
				// Other keys go to default handling and leave pendingInput unchanged.
				return super.onKeyDown(keyCode, event);
			}
			pendingInput = input;
		}
		return true;
	}

	/**
	 * The controller keys pressed since the last frame, or null.
	 */
	final ControllerInput readInput(float deltaTime)
	{
		// deltaTime is not used.
		return frameInput;
	}

	final boolean isBackPressed()
	{
		return backPressed;
	}

	static int randomInt(int range)
	{
		// nextFloat is below 1, so the result runs from 0 to range − 1; randomBetween(3, 7) gives
		// 3 to 6.
		return (int)(random.nextFloat() * range);
	}

	static int randomBetween(int min, int max)
	{
		return min + randomInt(max - min);
	}

	private XmlDocument openSaved(String name)
	{
		// Null when the file is absent, so a first start keeps the field defaults.
		return getFileStreamPath(name).exists() ? Animation.openXml(name) : null;
	}

	private void loadSettings()
	{
		XmlDocument config = openSaved("config.xml");
		if(config != null)
		{
			Element root = Animation.getRootElement(config);
			soundMuted = Animation.getBoolAttr(root, "soundMuted");
			musicMuted = Animation.getBoolAttr(root, "musicMuted");
			rated = Animation.getBoolAttr(root, "rated");
			Animation.closeXml(config);
		}
		// The engine's mute flag follows the sound setting.
		muted = soundMuted;
		XmlDocument progress = openSaved("progress.xml");
		if(progress != null)
		{
			Element root = Animation.getRootElement(progress);
			credits = Animation.getIntAttr(root, "credits");
			highScore = Animation.getIntAttr(root, "highScore");
			Animation.closeXml(progress);
		}
	}

	final void saveConfig()
	{
		muted = soundMuted;
		XmlWriter writer = Animation.createXmlWriter("config");
		Animation.writeAttribute(writer, "soundMuted", Boolean.toString(soundMuted));
		Animation.writeAttribute(writer, "musicMuted", Boolean.toString(musicMuted));
		Animation.writeAttribute(writer, "rated", Boolean.toString(rated));
		Animation.saveXml(writer, "config.xml", "config");
	}

	/**
	 * Keeps the last run's height when it beats the high score, then writes credits and high
	 * score.
	 */
	final void saveProgress()
	{
		if(gameScreen != null && gameScreen.blockCount > highScore)
		{
			highScore = gameScreen.blockCount;
			// Marks the new best so updateLeaderboard sends it once signed in.
			needsScoreSubmit = true;
		}
		XmlWriter writer = Animation.createXmlWriter("progress");
		Animation.writeAttribute(writer, "credits", Integer.toString(credits));
		Animation.writeAttribute(writer, "highScore", Integer.toString(highScore));
		Animation.saveXml(writer, "progress.xml", "progress");
	}

	final void playMusic()
	{
		// While muted, no player is created or started.
		if(musicMuted)
			return;
		try
		{
			if(music == null)
			{
				// Built only on the first call; later calls start the same looping player again.
				AssetFileDescriptor descriptor = getAssets().openFd("snd/music.wav");
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				descriptor.close();
				player.setLooping(true);
				player.prepare();
				music = player;
			}
			music.start();
		}
		catch(Exception e){Log.e("GameStudio", "error playMusic: " + e.getMessage());}
	}

	final void stopMusic()
	{
		if(music != null)
			music.pause();
	}

	final void openFacebook()
	{
		openLink("https://www.facebook.com/" + PUBLISHER);
	}

	final void openStoreLink()
	{
		openLink("market://search?q=pub:" + PUBLISHER);
	}

	final void openReviewLink()
	{
		openLink("market://details?id=" + getPackageName());
	}

	private void openLink(String address)
	{
		try
		{
			// Any failure, such as no app able to open the address, is only logged.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
		}
		catch(Exception e){Log.e("GameStudio", "error openLink: " + e.getMessage());}
	}

	final boolean hasApiClient()
	{
		return apiClient != null;
	}

	private void onSignInChanged()
	{
		signedIn = apiClient.e();
		if(signedIn)
		{
			new LoadTopScoresTask(this).run();
			// A leaderboard request made while signed out is carried out once sign-in succeeds.
			if(leaderboardRequested)
			{
				leaderboardRequested = false;
				runOnUiThread(new LeaderboardIntentTask(this));
			}
		}
	}

	final void showSignInScreen()
	{
		runOnUiThread(new SignInCheckTask(this));
	}

	/**
	 * Opens the leaderboards, signing in first when needed.
	 */
	final void openLeaderboards()
	{
		if(signedIn)
			runOnUiThread(new LeaderboardIntentTask(this));
		else
		{
			// onSignInChanged reads this flag and opens the leaderboards after sign-in.
			leaderboardRequested = true;
			showSignInScreen();
		}
	}

	/**
	 * Submits the high score when the board lacks it and loads the top scores.
	 */
	final void updateLeaderboard()
	{
		if(!signedIn)
			return;
		if(needsScoreSubmit)
		{
			c_2.f_3.a(apiClient, getString(R.string.leaderboard), highScore);
			// Cleared after sending, so each new best is sent once.
			needsScoreSubmit = false;
		}
		c_2.f_3.a(apiClient, getString(R.string.leaderboard), 2, 0, 25, true).a(new LeaderboardCallback(this));
	}

	final void onLeaderboardLoaded(SparseArray<Bundle> scores)
	{
		Vector<Record> rivals = new Vector<Record>();
		for(int i = 0; i < scores.size(); i++)
		{
			Bundle score = scores.valueAt(i);
			Record record = new Record(score.getLong("score"));
			record.label = score.getString("name");
			if(score.containsKey("icon"))
				ImageManager.a(this).a(new ImageLoadCallback(record, this), Uri.parse(score.getString("icon")));
			rivals.add(record);
		}
		// Built in a new vector and swapped in whole, so the frame loop iterating the old list
		// never sees it half filled.
		Collections.sort(rivals, new CacheComparator(this));
		leaderboard = rivals;
	}

	/**
	 * Time owed to the GL thread: the avatars queued in pendingEntries are uploaded on the next
	 * frame.
	 */
	final void accumulateTime(float seconds)
	{
		pendingTime += seconds;
	}

	final void unlockAchievement(String achievementId)
	{
		// Does nothing while signed out.
		if(signedIn)
			c_2.g_3.a(apiClient, achievementId);
	}

	final void loadInterstitial()
	{
		runOnUiThread(new AdRunnable(this));
	}

	final void showInterstitial()
	{
		runOnUiThread(new InterstitialShowTask(this));
	}

	final boolean isBillingReady()
	{
		return billingService != null;
	}

	private String[] skus()
	{
		// Same order as PACK_COINS and the shop labels, so index i means the same pack everywhere.
		return new String[] { sku1000Coins, sku3000Coins, sku6000Coins, sku10000Coins, sku50000Coins };
	}

	final void openShop()
	{
		final String[] skus = skus();
		final String[] labels = { coinsLabel1 + "  " + buyLabel1, coinsLabel2 + "  " + buyLabel2,
				coinsLabel3 + "  " + buyLabel3, coinsLabel4 + "  " + buyLabel4, coinsLabel5 + "  " + buyLabel5 };
		// The dialog must be built on the UI thread; the chosen row's index picks the sku.
		runOnUiThread(() -> new AlertDialog.Builder(this).setItems(labels, (dialog, which) -> buy(skus[which])).show());
	}

	private void buy(String sku)
	{
		try
		{
			Bundle result = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", "");
			// Launches the purchase screen only when the response code is 0.
			if(result.getInt("RESPONSE_CODE") == 0)
				startIntentSenderForResult(((PendingIntent)result.getParcelable("BUY_INTENT")).getIntentSender(), PURCHASE_REQUEST, new Intent(), 0, 0, 0);
		}
		catch(Exception e){Log.e("GameStudio", "error buy: " + e.getMessage());}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// After a purchase the update task runs whatever the result code.
		if(requestCode == PURCHASE_REQUEST)
			runOnUiThread(new UpdateTask(this));
		else if(requestCode == LEADERBOARD_REQUEST && resultCode == RESULT_RECONNECT_REQUIRED)
			apiClient.d();
	}

	/**
	 * Credits and consumes every purchase billing reports as paid.
	 */
	final void restorePurchases()
	{
		if(!isBillingReady())
			return;
		try
		{
			Bundle owned = billingService.getPurchases(3, getPackageName(), "inapp", null);
			// Each entry is a JSON string that holds productId and purchaseToken.
			for(String purchase : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
			{
				JSONObject json = new JSONObject(purchase);
				// Products not in skus() give −1 and are skipped; "coins3000" gives index 1 and so
				// 3000 coins.
				int pack = Arrays.asList(skus()).indexOf(json.getString("productId"));
				// Coins are added only when consumePurchase returns 0.
				if(pack >= 0 && billingService.consumePurchase(3, getPackageName(), json.getString("purchaseToken")) == 0)
					credits += PACK_COINS[pack];
			}
			// Saved once after the loop. An exception inside the loop skips the save, so credits
			// already added stay in memory only.
			saveProgress();
		}
		catch(Exception e){Log.e("GameStudio", "error restorePurchases: " + e.getMessage());}
	}
}
