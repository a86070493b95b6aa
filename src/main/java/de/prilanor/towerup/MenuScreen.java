/*
 * Runs the main menu. load builds the scene from menu.xml or menuTV.xml, finds the six buttons and
 * three labels, and loads the rate and sound images; load must run before update or draw, which
 * use those fields. Each update drives a rate button that falls from the top after a random delay,
 * shows or hides buttons by service availability, moves the highlight by controller axes, acts on
 * taps and finishes the activity on back. draw renders the scene and, while it is falling, the
 * swinging rate image.
 */
package de.prilanor.towerup;

import com.game.render.Color;
import com.game.render.ControllerInput;
import com.game.render.Rect2;
import com.game.render.SceneNode;
import com.game.render.Screen;
import com.game.render.SpriteBatch;
import com.game.render.Texture;
import com.game.render.TextureCache;
import com.game.render.Vec2;

public final class MenuScreen extends Screen {
    private MainActivity activity;
    private SpriteBatch graphics;
    private MenuScene menu;
    private MenuScene playButton;
    private MenuScene shopButton;
    private MenuScene soundButton;
    private MenuScene facebookButton;
    private MenuScene highscoreButton;
    private MenuScene moreButton;
    private Texture soundOnImage;
    private Texture soundOffImage;
    private Texture soundFxImage;
    private Texture rateImage;
    SceneNode creditsLabel;
    SceneNode lastScoreLabel;
    SceneNode highScoreLabel;
    /**
     * Seconds until the rate button next appears; it counts down only while the button is not
     * falling.
     */
    private float delay;
    /**
     * Centre of the rate image; y starts one image height above the top edge.
     */
    private Vec2 buttonPos;
    /**
     * Touch box of the rate image: x is fixed at load, while y follows buttonPos.y each frame.
     */
    private Rect2 hitRect;
    private Vec2 buttonOffset;
    /**
     * Rotation passed to draw, between -0.1 and 0.1 from the sine swing.
     */
    private float tilt;
    private float swingPhase;
    /**
     * True while the rate button is falling and drawn.
     */
    private boolean waiting;
    
    /**
     * Only prepares empty holders; the scene, buttons and images stay null until load.
     */
    MenuScreen(MainActivity mainActivity) {
        this.buttonPos = new Vec2();
        this.hitRect = new Rect2();
        this.buttonOffset = new Vec2();
        this.tilt = 0.0F;
        this.swingPhase = 0.0F;
        this.waiting = false;
        this.activity = mainActivity;
        this.graphics = MainActivity.spriteBatch;
    }

    /**
     * Maps the two mute flags to an icon: neither muted shows on, only music muted shows effects,
     * and any state with sound muted shows off.
     */
    private void updateSoundIcon() {
        if(!this.activity.soundMuted && !this.activity.musicMuted) {
            this.soundButton.setImage(this.soundOnImage);
        } else if(!this.activity.soundMuted && this.activity.musicMuted) {
            this.soundButton.setImage(this.soundFxImage);
        } else {
            this.soundButton.setImage(this.soundOffImage);
        }

    }

    /**
     * Clears active on every button, skipping a missing Facebook button, then sets the given one,
     * so exactly one highlight remains.
     */
    private void selectButton(MenuScene button) {
        this.playButton.active = false;
        this.shopButton.active = false;
        this.soundButton.active = false;
        if(this.facebookButton != null) {
            this.facebookButton.active = false;
        }

        this.highscoreButton.active = false;
        this.moreButton.active = false;
        button.active = true;
    }

    // Cycles through all on, effects only and all off.
    private void toggleSound() {
        // From all on it goes to all off, from effects only back to all on, and from any state
        // with sound muted to effects only.
        if(!this.activity.soundMuted && !this.activity.musicMuted) {
            this.activity.soundMuted = true;
            this.activity.musicMuted = true;
            this.activity.stopMusic();
        } else if(!this.activity.soundMuted && this.activity.musicMuted) {
            this.activity.soundMuted = false;
            this.activity.musicMuted = false;
            this.activity.playMusic();
        } else {
            this.activity.soundMuted = false;
            this.activity.musicMuted = true;
            this.activity.stopMusic();
        }

        // Each press saves the new state before the icon is refreshed.
        this.activity.saveConfig();
        this.updateSoundIcon();
    }

    /**
     * The game screen is reset before the mode switch, so play starts from a fresh round.
     */
    private void startGame() {
        this.activity.gameScreen.restartGame();
        this.activity.setGameMode(GameMode.GMODE_GAME);
    }

    @Override
    public final void update(float deltaTime) {
        boolean backPressed = false;
        // The rate prompt runs only on non-TV devices where the app is not yet rated.
        if(!this.activity.rated && !this.activity.tvMode) {
            if(!this.waiting) {
                // The delay counts down only while positive; once it crosses zero, the next delay
                // becomes 10 plus randomInt(60) seconds and the button restarts above the screen.
                if(this.delay > 0.0F) {
                    this.delay -= deltaTime;
                    if(this.delay <= 0.0F) {
                        this.delay = 10 + MainActivity.randomInt(60);
                        this.waiting = true;
                        this.buttonPos.y = -this.rateImage.height;
                    }
                }
            } else {
                // The rate button swings while drifting down the screen.
                this.swingPhase += deltaTime;
                // Subtracting 2π keeps the phase small without changing the swing, since sine
                // repeats every 2π.
                if(this.swingPhase > 6.28318548F) {
                    this.swingPhase -= 6.28318548F;
                }

                // At phase π/2 the tilt peaks at 0.1, and at 3π/2 it reaches -0.1.
                this.tilt = (float)Math.sin(this.swingPhase) * 0.1F;
                // Falls 100 units per second: a 0.016 s frame moves it 1.6.
                this.buttonPos.y += 100.0F * deltaTime;
                this.hitRect.y = (int)this.buttonPos.y;
                // Once it passes the screen height it stops drawing, and the countdown resumes
                // with the delay set above.
                if(this.buttonPos.y > this.activity.screenRect.height) {
                    this.waiting = false;
                }

                // A touch inside the box marks the app rated, saves it and opens the review link;
                // rated then keeps this block from running again.
                if(!this.activity.inputLock.isLocked() && this.activity.touch.isAnyActive() && this.hitRect.contains(this.activity.touch.getPoint(0))) {
                    this.activity.rated = true;
                    this.waiting = false;
                    this.activity.saveConfig();
                    this.activity.openReviewLink();
                }
            }
        }

        // Visibility is recomputed every frame, so these buttons appear as soon as the client or
        // billing reports ready.
        if(this.activity.hasApiClient()) {
            this.highscoreButton.visible = true;
        } else {
            this.highscoreButton.visible = false;
        }

        if(this.activity.isBillingReady()) {
            this.shopButton.visible = true;
        } else {
            this.shopButton.visible = false;
        }

        // With no controller input this frame, the whole navigation block is skipped.
        ControllerInput input = this.activity.readInput(deltaTime);
        boolean tap;
        if(input != null) {
            tap = input.confirm;
            backPressed = input.back;
            // One branch runs per frame, chosen by the active button; vertical input moves between
            // the top row (play, shop) and the bottom row, landing on play or sound.
            if(this.playButton.active) {
                if(tap) {
                    this.startGame();
                }

                // Any horizontal input moves from play to shop, but only while shop is shown.
                if(input.axisX != 0.0F && this.shopButton.visible) {
                    this.selectButton(this.shopButton);
                }

                if(input.axisY != 0.0F) {
                    this.selectButton(this.soundButton);
                }
            } else if(this.shopButton.visible && this.shopButton.active) {
                if(tap) {
                    this.activity.openShop();
                }

                if(input.axisX != 0.0F) {
                    this.selectButton(this.playButton);
                }

                if(input.axisY != 0.0F) {
                    this.selectButton(this.soundButton);
                }
            } else if(this.soundButton.active) {
                if(tap) {
                    this.toggleSound();
                }

                // Right steps to the next present button, skipping a missing Facebook or hidden
                // highscore button; left wraps round to more.
                if(input.axisX > 0.0F) {
                    if(this.facebookButton != null) {
                        this.selectButton(this.facebookButton);
                    } else if(this.highscoreButton.visible) {
                        this.selectButton(this.highscoreButton);
                    } else {
                        this.selectButton(this.moreButton);
                    }
                } else if(input.axisX < 0.0F) {
                    this.selectButton(this.moreButton);
                }

                if(input.axisY != 0.0F) {
                    this.selectButton(this.playButton);
                }
            } else if(this.facebookButton != null && this.facebookButton.active) {
                if(tap) {
                    this.activity.openFacebook();
                }

                // Right skips a hidden highscore button and goes to more.
                if(input.axisX > 0.0F) {
                    if(this.highscoreButton.visible) {
                        this.selectButton(this.highscoreButton);
                    } else {
                        this.selectButton(this.moreButton);
                    }
                } else if(input.axisX < 0.0F) {
                    this.selectButton(this.soundButton);
                }

                if(input.axisY != 0.0F) {
                    this.selectButton(this.playButton);
                }
            } else if(this.highscoreButton.visible && this.highscoreButton.active) {
                if(tap) {
                    this.activity.openLeaderboards();
                }

                // Left falls back to sound when there is no Facebook button.
                if(input.axisX > 0.0F) {
                    this.selectButton(this.moreButton);
                } else if(input.axisX < 0.0F) {
                    if(this.facebookButton != null) {
                        this.selectButton(this.facebookButton);
                    } else {
                        this.selectButton(this.soundButton);
                    }
                }

                if(input.axisY != 0.0F) {
                    this.selectButton(this.playButton);
                }
            } else if(this.moreButton.active) {
                if(tap) {
                    this.activity.openStoreLink();
                }

                // Right wraps back to sound; left steps back over a hidden highscore or missing
                // Facebook button.
                if(input.axisX > 0.0F) {
                    this.selectButton(this.soundButton);
                } else if(input.axisX < 0.0F) {
                    if(this.highscoreButton.visible) {
                        this.selectButton(this.highscoreButton);
                    } else if(this.facebookButton != null) {
                        this.selectButton(this.facebookButton);
                    } else {
                        this.selectButton(this.soundButton);
                    }
                }

                if(input.axisY != 0.0F) {
                    this.selectButton(this.playButton);
                }
            } else {
                this.playButton.active = true;
            }
        }

        // Touch works alongside the controller: only the first hit button in this order acts, and
        // hidden shop or highscore buttons cannot be hit.
        if(!this.activity.inputLock.isLocked() && this.activity.touch.isAnyActive()) {
            Vec2 touchPoint = this.activity.touch.getPoint(0);
            if(this.playButton.hitTest(touchPoint.x, touchPoint.y)) {
                this.startGame();
            } else if(this.shopButton.visible && this.shopButton.hitTest(touchPoint.x, touchPoint.y)) {
                this.activity.openShop();
            } else if(this.soundButton.hitTest(touchPoint.x, touchPoint.y)) {
                this.toggleSound();
            } else if(this.facebookButton != null && this.facebookButton.hitTest(touchPoint.x, touchPoint.y)) {
                this.activity.openFacebook();
            } else if(this.highscoreButton.visible && this.highscoreButton.hitTest(touchPoint.x, touchPoint.y)) {
                this.activity.openLeaderboards();
            } else if(this.moreButton.hitTest(touchPoint.x, touchPoint.y)) {
                this.activity.openStoreLink();
            }
        }

        // Either the activity's back state or the controller's back input closes the activity.
        if(this.activity.isBackPressed() || backPressed) {
            this.activity.finish();
        }

        // The scene updates last, after any highlight changes made this frame.
        this.menu.update(deltaTime);
    }

    @Override
    public final void draw(Color tintColor) {
        // Flushes pending batched sprites before the scene draws over them.
        this.graphics.flush();
        this.menu.draw(tintColor);
        if(this.waiting) {
            // Rotates by tilt around buttonOffset, whose x is half the image width, at scale 1.
            this.graphics.draw(this.rateImage, this.buttonPos, null, tintColor, this.tilt, this.buttonOffset, 1.0F, 0);
        }
    }

    @Override
    public final void load(TextureCache textureCache) {
        this.menu = new MenuScene(this.activity);
        if(this.activity.tvMode) {
            this.menu.load("menuTV.xml", 0, 0, 1.0F, 1.0F);
            // In TV mode the background child gets dontScaleOrigin; that child must exist, or this
            // throws.
            this.menu.findChild("background").dontScaleOrigin = true;
        } else {
            this.menu.load("menu.xml", 0, 0, 1.0F, 1.0F);
        }

        // The first rate prompt waits 10 plus randomInt(30) seconds.
        this.delay = 10.0F + MainActivity.randomInt(30);
        this.rateImage = textureCache.loadTexture("gfx/buttonRate.png");
        // buttonPos.x is the image centre and hitRect.x steps back half a width: viewRect x 0 and
        // width 200 give centre 150, with the hit box from 50.
        this.buttonPos.x = this.activity.viewRect.x + this.rateImage.halfWidth + 50;
        // Starting one image height above the top keeps the button out of view until it falls.
        this.buttonPos.y = -this.rateImage.height;
        this.hitRect.x = (int)this.buttonPos.x - this.rateImage.halfWidth;
        this.hitRect.y = (int)this.buttonPos.y;
        this.hitRect.width = this.rateImage.width;
        this.hitRect.height = this.rateImage.height;
        this.buttonOffset.x = this.rateImage.halfWidth;
        this.soundOnImage = textureCache.loadTexture("gfx/buttonSoundOn.png");
        this.soundFxImage = textureCache.loadTexture("gfx/buttonSoundFx.png");
        this.soundOffImage = textureCache.loadTexture("gfx/buttonSoundOff.png");
        this.creditsLabel = this.menu.findChild("textCredits");
        this.lastScoreLabel = this.menu.findChild("textLastScore");
        this.highScoreLabel = this.menu.findChild("textHighScore");
        // The casts rely on the scene's node factory, which makes every child a MenuScene.
        this.playButton = (MenuScene)this.menu.findChild("buttonPlay");
        this.playButton.target = this.activity.hoverButton;
        this.shopButton = (MenuScene)this.menu.findChild("buttonShop");
        this.shopButton.target = this.activity.hoverButtonSmall;
        this.soundButton = (MenuScene)this.menu.findChild("buttonSound");
        this.soundButton.target = this.activity.hoverButtonSmall;
        // Facebook is the only button allowed to be missing; every other lookup is used without a
        // null check.
        this.facebookButton = (MenuScene)this.menu.findChild("buttonFacebook");
        if(this.facebookButton != null) {
            this.facebookButton.target = this.activity.hoverButtonSmall;
        }

        this.highscoreButton = (MenuScene)this.menu.findChild("buttonHighscore");
        this.highscoreButton.target = this.activity.hoverButtonSmall;
        this.moreButton = (MenuScene)this.menu.findChild("buttonMore");
        this.moreButton.target = this.activity.hoverButtonSmall;
        // TV mode starts with play highlighted; elsewhere the first controller input sets it
        // through update's fallback branch.
        if(this.activity.tvMode) {
            this.playButton.active = true;
        }

        // Sets the sound icon from the current mute flags once the button exists.
        this.updateSoundIcon();
    }
}
