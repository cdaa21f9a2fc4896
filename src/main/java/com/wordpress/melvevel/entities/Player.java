/*
 * Player ship that clamps itself to the 360x740 world, follows touches and toggles a hold state
 * shared with the play screen. Each update clamps the position and, unless on hold, plays the
 * current music and moves by velocity. A touch clears hold, and where it lands chooses between a
 * top button that returns to the menu, opening a web page, or steering and firing. Releasing the
 * screen pauses the music, sets onHold and resets the screen's timers, unless frozen or bossReady
 * is set. game.assets must hold the shot sound by the first visible update.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.camera.GameCamera;
import com.wordpress.melvevel.screens.PlayScreen;

public class Player {
    public Vector2 position;
    public Vector2 velocity;
    public Texture texture;
    public Sprite sprite;
    public boolean frozen;
    private long lastShotTime;
    public Sound shotSound;
    public boolean shotFired;
    private final Game game;
    private final GameCamera camera;
    public boolean hidden;
    private final PlayScreen state;
    /**
     * Touch band for the top button, measured down from y 740; update moves it to 50..150 while
     * on hold.
     */
    private float touchBottom, touchTop = 50;
    private boolean powered, firstFrame = true, canOpenLink = true;

    public Player(Game world, Vector2 position, Vector2 velocity, PlayScreen state, GameCamera camera) {
        this.game = world;
        this.state = state;
        this.position = position;
        this.velocity = velocity;
        this.camera = camera;
        texture = new Texture(Gdx.files.internal("img/mustang.png"));
        sprite = new Sprite(texture);
    }

    /**
     * All six screen timers get the same time, so each interval counts from the moment of release.
     */
    private void resetTimers(long time) {
        state.lastSpawnTime = time;
        state.lastEnemySpawn = time;
        state.lastBlinkTime = time;
        state.lastRampageTick = time;
        state.lastHitTime = time;
        state.lastTimerTick = time;
    }

    public Rectangle getBounds() {
        return new Rectangle(position.x, position.y, texture.getWidth(), texture.getHeight());
    }

    /**
     * velocity is stored already scaled by the frame delta, so update adds it to position
     * directly.
     */
    public void setVelocity(float x, float y) {
        velocity.set(x, y);
        velocity.scl(Gdx.graphics.getDeltaTime());
    }

    public Rectangle getHitbox() {
        // The hitbox extends 88 left of the sprite, adds 99 to its width and 275 to its height.
        return new Rectangle(position.x - 88.0f, position.y, texture.getWidth() + 99, texture.getHeight() + 275);
    }

    public Vector2 getPosition() {
        return position;
    }

    public void draw() {
        sprite.setPosition(position.x, position.y);
        sprite.draw(game.batch);
    }

    public void update() {
        // While hidden, the player stays parked at x -500 with zero velocity and no input is read.
        if(hidden) {
            position.x = -500.0f;
            velocity.x = 0.0f;
            velocity.y = 0.0f;
            return;
        }

        // The sound is fetched on the first visible update, so the asset must be loaded by then.
        if (firstFrame) shotSound = game.assets.get("snd/shot.ogg", Sound.class);
        firstFrame = false;
        shotFired = false;
        // The power level is used as the minimum number of milliseconds between shots.
        int shotDelay = state.getPowerLevel();

        // Example with a 40x40 texture: x is kept within 60..260 and y within 40..640.
        if (position.x < texture.getWidth() * 1.5f) position.x = texture.getWidth() * 1.5f;
        if (position.y < texture.getHeight()) position.y = texture.getHeight();

        if (position.x > 360.0f - texture.getWidth() * 2.5f)
            position.x = 360.0f - texture.getWidth() * 2.5f;
        if (position.y > 740.0f - texture.getHeight() * 2.5f)
            position.y = 740.0f - texture.getHeight() * 2.5f;

        if(!state.onHold) {
            ((state.rampageMode) ? state.rampageMusic : (state.bossMode) ?
                    state.bossMusic : state.levelMusic).play();
            position.add(velocity);
        }

        // Touch band of the screen button, measured down from the top edge
        if(state.onHold) {
            // On hold the button band is y 590..690, otherwise 690..740; powered records that this
            // frame began on hold, which the web-page branch requires.
            powered = true;
            touchTop = 150.0f;
            touchBottom = 50.0f;
        } else {
            powered = false;
            touchTop = 50.0f;
            touchBottom = 0;
        }

        if (Gdx.input.isTouched()) {
            // Any touch ends the hold before the touch is routed, so the next frame begins
            // unpowered.
            state.onHold = false;
            if(Game.awaitingTouch) Game.awaitingTouch = false;
            // Pixel coordinates go through the camera's inverse matrix to become world
            // coordinates.
            Vector2 touchPos = camera.screenToWorld(Gdx.input.getX(), Gdx.input.getY());

            // Button area: x between 80 and 280 and y inside the band; it sets levelReady and
            // switches to the menu screen.
            if(touchPos.y > 740.0f - touchTop && touchPos.y <
                    740.0f - touchBottom && touchPos.x > 80 && touchPos.x < 280) {
                state.levelReady = true;
                game.setScreen(game.menuScreen);
            } else if(touchPos.y > 692.0f && canOpenLink && powered &&
                    state.getTimer()  < 60) {
                // Requires a frame that began on hold, a timer under 60 and a touch above y 692;
                // clearing canOpenLink keeps a held touch from opening it again until a touch
                // lands in the steering zone.
                Gdx.net.openURI("https://studio.example");
                canOpenLink = false;
            } else if(touchPos.y < 740.0f - touchTop - 100) {
                // Steering zone: y below 590 normally or 490 on hold; a touch here also re-arms
                // canOpenLink.
                canOpenLink = true;
                if (!hidden) {
                    Vector2 initialPos = new Vector2(position.x, position.y - 25);
                    Vector2 initialDest = new Vector2(touchPos.x + texture.getWidth() / 3.0f, touchPos.y + texture.getHeight() / 3.0f);
                    // Velocity aims at the touch from a point 25 below the ship, times 3, or 1.5
                    // when frozen or bossReady, then scaled by delta. Example: a touch 100 to the
                    // right at delta 0.016 gives 100 * 3 * 0.016 = 4.8 per frame.
                    float posDiffX = touchPos.x - position.x;
                    float posDiffY = touchPos.y - (position.y - 25);
                    if (initialDest != initialPos) {
                        if (frozen || state.bossReady)
                            setVelocity(posDiffX * 1.5f, posDiffY * 1.5f);
                        else setVelocity(posDiffX * 3, posDiffY * 3);
                    }
                    // Shots are throttled by shotDelay; shotFired is true only for the frame of
                    // the shot, since update clears it at the start.
                    if (System.currentTimeMillis() - lastShotTime >= shotDelay) {
                        shotSound.play(0.1f * state.sfxVolume);
                        shotFired = true;
                        lastShotTime = System.currentTimeMillis();
                    }
                }
            }
         } else {
            // A release while neither frozen nor bossReady pauses the current track and enters
            // hold.
            if (!frozen) {
                if(!state.bossReady) {
                    ((state.rampageMode) ? state.rampageMusic : (state.bossMode) ?
                            state.bossMusic : state.levelMusic).pause();
                    state.onHold = true;
                    resetTimers(System.currentTimeMillis());
                }
            }
        }
    }
}
