/*
 * Runs one play session of a lane-based driving shooter on a 360 by 740 world. Each render() call
 * applies any deferred life loss, calls update() to advance level setup, timers, pooled bullets,
 * enemies, debris and pickups, collision handling in checkCollisions() and spawning, and then
 * draws the road, entities, explosions and HUD. While the countdown timer is positive the player
 * dodges and shoots lane traffic. When it reaches zero, the boss phase starts with dump trucks and
 * three chasers; destroying the chasers ends the wave and moves to the next level or a win screen.
 * Filling the power meter to 100 starts a timed rampage. show() loads assets and resets state when
 * needsReset is set, and applies per-level settings when levelAdvanced is set.
 */
package com.wordpress.melvevel.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.camera.GameCamera;
import com.wordpress.melvevel.entities.AnimatedEntity;
import com.wordpress.melvevel.entities.Background;
import com.wordpress.melvevel.entities.Bouncer;
import com.wordpress.melvevel.entities.Bullet;
import com.wordpress.melvevel.entities.Debris;
import com.wordpress.melvevel.entities.Effect;
import com.wordpress.melvevel.entities.Entity;
import com.wordpress.melvevel.entities.Hazard;
import com.wordpress.melvevel.entities.Label2;
import com.wordpress.melvevel.entities.Player;
import com.wordpress.melvevel.entities.Projectile;
import com.wordpress.melvevel.entities.Scroller;
import com.wordpress.melvevel.entities.Vehicle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The game calls show(), render(), resize() and hide() on this Screen. All gameplay state sits in
 * the fields below and is shared between update(), checkCollisions(), render() and the spawn
 * helpers.
 */
public class PlayScreen implements Screen {
    // === Core dependencies ===
    private final Game game;
    /**
     * Read only in show(), which copies its musicVolume and sfxVolume into this screen on each
     * full reset.
     */
    private LoadingScreen settings;
    private GameCamera camera;
    /**
     * Fixed 360 by 740 world units fitted into the window; resize() updates it, and every draw
     * coordinate in render() uses this space.
     */
    private FitViewport viewport;

    // === Assets & visuals ===
    private TextureAtlas objectsAtlas;
    private TextureAtlas explosionAtlas;
    private Sprite roadSprite;
    private Sprite barSprite;
    private Sprite powerFillSprite;
    private Sprite powerFillDoneSprite;
    private Sprite lifeIconSprite;
    private Sprite ammoIconSprite;
    private Sprite muzzleSprite;
    private Sprite lightsSprite;
    private Sprite settingsButton;
    private Sprite timerIcon;
    private Sprite overlaySprite;
    /**
     * Drawn only in the on-hold HUD layout, at y 695 across the full 360 width.
     */
    public Sprite bannerSprite;

    // === Audio effects ===
    private Sound enemySound;
    private Sound explosionSound;
    private Sound playerSound;
    private Sound powSound;

    // === Audio music ===
    private Music level1Music;
    private Music level2Music;
    private Music level3Music;
    private Music level4Music;
    private Music level5Music;
    /**
     * Reassigned by update() whenever a level is initialized. hide(), the game-over step and the
     * music-switching code pick rampageMusic first, then bossMusic, then this track.
     */
    public Music levelMusic;
    public Music rampageMusic;
    public Music bossMusic;
    /**
     * Defaults only; show() overwrites both volumes from the settings screen during a full reset.
     */
    public float musicVolume = 0.5f;
    public float sfxVolume = 0.4f;
    /**
     * Indexed with level - 1 when a level is initialized, so level must be 1 to 5 whenever
     * needsLevelInit is handled; level 3 loads music/level3.ogg.
     */
    private Integer[] levelIndices = {1, 2, 3, 4, 5};

    // === Animation ===
    private Animation<TextureRegion> explosionAnimation;

    // === Level & state ===
    public int level = 1;
    public int score;
    public int bossHealth;
    /**
     * Seconds left in the traffic phase, starting at 60. Positive means normal play; zero or below
     * means the boss phase, where it keeps counting down until update() clamps it back to -1.
     */
    private int timer;
    public int lives;
    private int ammo;
    /**
     * Set to 125 every frame during rampage and restored from basePowerLevel afterwards; an ammo
     * pickup needs it above 160 and lowers it by 20.
     */
    private int powerLevel;
    private int basePowerLevel;
    /**
     * Doubles each time the score reaches it, so extra lives come at 500, 1000, 2000 and so on
     * points.
     */
    private int nextLevelScore = 500;
    /**
     * While set, and the boss wave is not finished, update() skips all entity movement and
     * render() dims the screen with the hold prompt.
     */
    public boolean onHold;
    public boolean bossMode;
    /**
     * Recomputed every frame: true only in boss mode with no chasers left.
     */
    public boolean bossReady;
    public boolean hardcoreMode;
    /**
     * Set only when hardcore play starts at level 1; it selects the hardcore win branch once level
     * passes 5.
     */
    private boolean hardcoreBonus;
    /**
     * Chooses where a game over leads: the menu screen when true, otherwise the watch-ad screen
     * after stopping the music. show() clears it on a full reset.
     */
    public boolean returnToMenu = true;
    public boolean gameOverPending;
    private boolean levelAdvanced;
    public boolean rampageMode;
    private boolean spawnSpecial;
    /**
     * Starts true and is set again by resetGame(); update() clears it every frame, so show()
     * reloads assets only on the first showing after a reset.
     */
    private boolean needsReset = true;
    public boolean inputLocked;

    // === Spawning & timing ===
    private int maxSpawned = 20;
    public int spawnCount;
    /**
     * Recomputed each frame in update(): 20000 - level * 200 normally and 14000 - level * 200 in
     * boss mode, so level 3 gives 19400 ms between hazard cars.
     */
    private int spawnIntervalMs = 20000;
    /**
     * Counts hazard iterations in checkCollisions(); every 11th one moves the lights sprite onto
     * the current car.
     */
    private int carCounter = 0;
    /**
     * All timestamps here are System.currentTimeMillis() values and are compared as differences in
     * milliseconds.
     */
    public long lastEnemySpawn;
    public double lastSpawnTime;
    public long lastTimerTick;
    public long lastHitTime;
    public long lastBlinkTime;
    public long lastRampageTick;

    // === Positional & spatial ===
    private Vector2 lightsPos = new Vector2(0, 0);
    /**
     * X positions of the three lanes that boss-phase bikes enter from.
     */
    private Integer[] carXs = {95, 174, 244};
    /**
     * Extra vertical gaps, 11, 22 or 33, picked at random to stagger the chasers spawned in a row.
     */
    private Integer[] yStepTable = {11, 22, 33};

    // === Animation ===
    private float screenExplosionAnimTime = 0f;
    /**
     * Both explosion animations run for 15 rendered frames, counted here; the elapsed time only
     * chooses the key frame.
     */
    private float explosionAnimTime = 0f;
    private int screenExplosionFrame = 0;
    private int explosionFrame = 0;
    /**
     * Position in shuffleOrder for the next regular enemy name.
     */
    private int shuffleIndex = 0;
    private boolean reshuffleNeeded = true;
    /**
     * Indices 0 to 2 into specialCarNames; each is drawn once and removed, and the list refills
     * when empty, so the three special cars appear in a fresh random order each round.
     */
    private Array<Integer> specialSlots = new Array<>();
    /**
     * Ranges 0 to 100. Power pickups add 10 to 20, rampage drains 10 per second, and a life loss
     * or restart sets it back to 0.
     */
    private float powerMeter = 0f;
    /**
     * Alpha for the frozen player's blinking sprite; it moves by half of pulseStep each frame and
     * reverses direction beyond 0.1 or 0.9.
     */
    private float pulseAlpha = 0.5f;
    private float pulseStep = 0.1f;

    // === Flags ===
    private boolean showLights;
    private boolean spawnPowerPickup = false;
    private boolean spawnAmmoPickup = false;
    private boolean spawnWind;
    private boolean playPowSound = false;

    // === Entity lists ===
    public Array<Integer> enemySlotsX = new Array<>();
    public Array<Integer> enemySlotsY = new Array<>();
    /**
     * Holds hazard cars, dump trucks and chasers together; getCars(), getTrucks() and getChasers()
     * filter it by type into fresh arrays.
     */
    private final Array<Entity> objects = new Array<>();
    private final Array<AnimatedEntity> effects = new Array<>();
    private final Array<Entity> windEffects = new Array<>();
    private final Array<Entity> lineObjects = new Array<>();
    private final Array<Bullet> bullets = new Array<>();
    private final Array<Projectile> enemies = new Array<>();
    private final Array<Debris> trashes = new Array<>();
    private final Array<Label2> pickups = new Array<>();

    /**
     * Pooled bullets are recycled in update() once their fired flag is cleared. The factory reads
     * the player's position and texture, so it relies on the player created in the constructor;
     * fire() sets the real start point.
     */
    private final Pool<Bullet> bulletPool = new Pool<Bullet>() {
        @Override
        protected Bullet newObject() {
            return new Bullet(game, objectsAtlas, "bullet",
                player.position.cpy().add(player.texture.getWidth() / 2f - 1, player.texture.getHeight() - 5));
        }
    };

    /**
     * New pooled enemies take their velocity from the level at creation time. At level 2 the
     * vertical speed is drawn from -206 to -198 and the horizontal speed from -1.6 to 1.6.
     */
    private final Pool<Projectile> enemyPool = new Pool<Projectile>() {
        @Override
        protected Projectile newObject() {
            return new Projectile(
                game, objectsAtlas, nextCarName(),
                new Vector2(60, 790), // default spawn, real position set in activate()
                new Vector2(MathUtils.random(-1.6f, 1.6f), MathUtils.random(-200f - level * 3, -192f - level * 3)), // initial velocity
                PlayScreen.this
            );
        }
    };

    /**
     * Debris starts off screen; spawnTrash() moves each obtained piece to its launch point.
     */
    private final Pool<Debris> trashPool = new Pool<Debris>() {
        @Override
        protected Debris newObject() {
            return new Debris(game, PlayScreen.this, objectsAtlas, "trash", new Vector2(333, 333));
        }
    };

    /**
     * The fall speed is -(180 + level * 3) when the object is created, so -183 at level 1. show()
     * on the obtained object sets its position and kind.
     */
    private final Pool<Label2> pickupPool = new Pool<Label2>() {
        @Override
        protected Label2 newObject() {
            return new Label2(
                game,
                objectsAtlas,
                "r",
                new Vector2(444, 333),                  // position (offscreen)
                new Vector2(0, -(180 + level * 3)),// speed.
                PlayScreen.this);
        }
    };

    // Explosion rendering state
    private float explosionTime = 0f;
    /**
     * A small explosion at the player's position, set on each damaging hit and drawn by render()
     * for 15 frames.
     */
    private boolean explosionActive;
    private float explosionX;        // position X where explosion last occurred
    private float explosionY;        // position Y where explosion last occurred
    /**
     * Requests the full-screen explosion that marks the start of the boss phase or the end of
     * rampage.
     */
    private boolean playExplosionAnim = false;
    /**
     * Set by loseLife(). render() performs the actual lives decrement once, before the next
     * update().
     */
    private boolean pendingLifeLoss;

    // Text
    private String scoreText;         // cached score text
    private GlyphLayout glyphLayout = new GlyphLayout();
    /**
     * Lane lines sit 66 apart, at x 114, 180 and 246; spawnLines() advances this value, so callers
     * reset it to 114 before each row.
     */
    private int lineStartX = 114;           // starting x-position for lane lines
    private float linesY;
    public float scrollSpeed;
    public boolean levelReady;
    /**
     * When set, update() loads the level music, resets the player and entities, spawns a fresh
     * wave and rebuilds the lane lines.
     */
    boolean needsLevelInit = true;                  // flag if the level needs initialization
    /**
     * Counts frames spent on hold; the BACK handling in update() needs more than 10 before it
     * opens the pause screen.
     */
    private int backPressCount = 0;
    /**
     * Both no-death achievement flags are cleared by any life loss and set again by resetGame().
     */
    private boolean unlockNoDeathAchievement = true;
    private boolean unlockNoDeathHardcoreAchievement = true;
    boolean canRestart = true;
    /**
     * True only while the timer is above 59, that is during the first second of a level; the
     * on-hold HUD layout is skipped while it is set.
     */
    public boolean showHud;

    // === Positions and coordinates ===
    private Vector2 lastHitPos = new Vector2(0, 0);

    // === Class references ===
    private final Player player;

    // Car names
    private String[] carNames = {
        "landcruiser", "landcruiser2", "raptor", "van3", "pickup",
        "bike", "bike2", "bmw", "bmw2", "bmw3",
        "camaro", "camaro2", "challenger2", "challenger3", "convertible",
        "figo", "figo2", "gwagon", "gwagon2", "lancer",
        "lancer2", "landcruiser3", "lexus", "lexus2", "lexus3",
        "mini", "mustang2", "mustang3", "patrol", "patrol2",
        "pickup2", "pickup3", "porsche", "raptor2", "sunny",
        "suv", "taxi", "taxi2", "tida", "tida2",
        "tida3", "tow_truck", "tow_truck3", "truck2", "truck3",
        "van", "van2", "wrangler", "wrangler2", "wrangler3", "wrangler4"
    };

    private String[] specialCarNames = {
        "lambo", "lambo2", "tow_truck2"
    };
    // Shuffled order of car names to ensure variety without repetition
    private Integer[] shuffleOrder;

    /**
     * Sets up the camera viewport, the player at (75, 125) and the starting counters. Atlases,
     * sprites, sounds and music are loaded later, in show().
     */
    public PlayScreen(Game game, LoadingScreen settings) {
        this.game = game;
        this.settings = settings;

        camera = game.camera;
        viewport = new FitViewport(360, 740, camera);

        // === Level & lives ===
        basePowerLevel = 350;         // initial base power level
        powerLevel = basePowerLevel;  // current power level
        lives = 3;                    // starting life count

        // === Player instance ===
        player = new Player(game, new Vector2(75, 125), new Vector2(0, 0), this, camera);

        // === Scoring ===
        this.score = 0;
        this.scoreText = "Score: 0";  // initial score display string

        // === Gameplay resources ===
        ammo = 1;                     // starting ammo
    }

    /**
     * Advances one frame of game logic. Level setup runs before collisions, collisions before
     * spawning, and dead pooled objects are returned to their pools before the surviving entities
     * move.
     */
    private void update(float delta) {

        // Tells the platform to pass the Android back key to the game instead of closing the app;
        // this is repeated every frame.
        Gdx.input.setCatchBackKey(true);

        // back = pause
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            // backPressCount only grows while the game is on hold (see the onHold branch
            // below). Pausing therefore needs more than 10 frames on hold before BACK takes
            // effect, and the count restarts after each pause.
            if (backPressCount > 10) {
                game.setScreen(game.pauseScreen);
                backPressCount = 0;
            }
        }

        // after playing death animation
        if (gameOverPending && System.currentTimeMillis() - lastHitTime >= 950) {
            // return each car to its start
            for (Projectile e : new Array.ArrayIterator<>(enemies)) {
                e.reset();
            }
            for (Debris e : new Array.ArrayIterator<>(trashes)) {
                e.reset();
            }
            // respawn enemies
            for (int i = 0; i < 5; i++) {
                spawnEnemy();
            }
            // Rampage music takes priority over boss music, which takes priority over level music;
            // this matches hide().
            Music music = rampageMode ? rampageMusic : bossMode ? bossMusic : levelMusic;
            if (returnToMenu) {
                game.setScreen(game.menuScreen);
            } else {
                music.stop();
                game.setScreen(game.watchAdScreen);
            }
        }
        // car spawn delay
        spawnIntervalMs = (bossMode ? 14000 - level * 200 : 20000 - level * 200);

        // initializing new level
        if (needsLevelInit) {
            levelReady = false;

            levelMusic = game.assets.get("music/level" + levelIndices[level - 1] + ".ogg", Music.class);
            levelMusic.setVolume(musicVolume);
            levelMusic.play();

            // Hardcore play earns the hardcore win branch only when it starts from level 1.
            if (hardcoreMode && level == 1) hardcoreBonus = true;

            // reset player and surroundings
            player.position.x = 75;
            player.position.y = 125;
            player.hidden = false;
            player.frozen = false;
            player.setVelocity(0, 0);
            for (Debris e : new Array.ArrayIterator<>(trashes)) {
                e.reset();
            }
            for (Label2 l : new Array.ArrayIterator<>(pickups)) {
                l.reset();
            }
            for (Bullet b : new Array.ArrayIterator<>(bullets)) {
                b.reset();
            }
            // Five enemies take their positions from the slot lists, so no two of them share a
            // lane or a height until the lists refill.
            for (int i = 0; i < 5; i++) {
                spawnEnemy();
            }

            // reset line positions
            lineObjects.clear();
            for (int i = 0; i < 2; i++) {
                lineStartX = 114;
                spawnLines();
                linesY = 740;
            }
            linesY = 0;
            lineStartX = 114;
            needsLevelInit = false;
        }

        // Clearing this every frame means show() reloads assets only on its first call after
        // resetGame() sets the flag again.
        needsReset = false;
        levelAdvanced = false;

        // boss wave cleared once every chaser is destroyed
        if (bossMode && bossHealth == 0) {
            bossReady = true;
        } else {
            bossReady = false;
        }

        game.batch.setProjectionMatrix(camera.combined); // Link batch to camera

        // === Unfreeze player
        if (player.hidden && System.currentTimeMillis() - lastBlinkTime >= 3000) {
            player.hidden = false;
            player.frozen = true;
            player.position.x = 75;
            player.position.y = 125;
            pulseAlpha = 0.2f;
            lastBlinkTime = System.currentTimeMillis();
        }

        // === Level progression & lives ===
        if (score >= nextLevelScore) {
            nextLevelScore *= 2;
            lives++;
            if (lives >= 4) lives = 4;
        }

        // === Achievement checks ===
        if (score >= 1000) {
            try {
                game.services.unlockAchievement(3);
            } catch (NullPointerException e) {
                System.out.println("Not connected to Google");
            }
        }
        if (score >= 2500) {
            try {
                game.services.unlockAchievement(4);
            } catch (NullPointerException e) {
                System.out.println("Not connected to Google");
            }
        }
        if (score >= 5000) {
            try {
                game.services.unlockAchievement(5);
            } catch (NullPointerException e) {
                System.out.println("Not connected to Google");
            }
        }

        // === Player logic ===
        player.update();
        checkCollisions();

        // === Shooting logic ===
        if (player.shotFired) {
            // Spawn bullet
            Bullet bullet = bulletPool.obtain();
            bullet.fire(player.position.x + player.texture.getWidth() / 2f - 1, player.position.y + player.texture.getHeight() - 5);
            bullets.add(bullet);
        }

        // === Bullets update logic ===
        for (int i = bullets.size; --i >= 0; ) {
            Bullet b = bullets.get(i);
            if (!b.fired) {
                bullets.removeIndex(i);
                bulletPool.free(b);
            }
        }

        for (int i = pickups.size; --i >= 0; ) {
            Label2 l = pickups.get(i);
            if (!l.visible) {
                pickups.removeIndex(i);
                pickupPool.free(l);
            }
        }

        for (int i = enemies.size; --i >= 0; ) {
            Projectile e = enemies.get(i);
            if (!e.active) {
                enemies.removeIndex(i);
                enemyPool.free(e);
            }
        }
        // === Spawning ===
        if (System.currentTimeMillis() - lastEnemySpawn >= 450 - level * 25) {
            if (!bossMode && spawnCount < maxSpawned && !onHold) {

                spawnEnemy();
                if (rampageMode) spawnEnemy();

                lastEnemySpawn = System.currentTimeMillis();
            }
        }

        for (int i = trashes.size; --i >= 0; ) {
            Debris trash = trashes.get(i);
            if (!trash.active) {
                trashes.removeIndex(i);
                trashPool.free(trash);
            }
        }

        // === Update shared entities if not paused ===
        if (onHold && !bossReady) {
            backPressCount++;
        } else {
            for (Entity object : new Array.ArrayIterator<>(lineObjects)) object.update(delta);
            for (Entity object : new Array.ArrayIterator<>(objects)) object.update(delta);
            for (Entity object : new Array.ArrayIterator<>(windEffects)) object.update(delta);
            for (AnimatedEntity object : new Array.ArrayIterator<>(effects)) object.update();
            for (Bullet object : new Array.ArrayIterator<>(bullets)) object.update(delta);

            // Update entities (Projectile) if not in boss mode
            if (!bossMode) {
                for (Projectile enemy : new Array.ArrayIterator<>(enemies)) {
                    enemy.update(delta);
                }
                for (Label2 pickup : new Array.ArrayIterator<>(pickups)) pickup.update(delta);
            }

            if (bossMode) for (Debris trash : new Array.ArrayIterator<>(trashes)) trash.update(delta);

            // === Timer logic (live mode) ===
            if (System.currentTimeMillis() - lastTimerTick >= 1000) {
                if (!rampageMode) {
                    timer--;

                    if (timer == 30) {
                        spawnSpecial = true; // set flag to trigger special spawn later
                    }
                    lastTimerTick = System.currentTimeMillis();
                }
            }
            // === Vehicle spawn logic (post-level 1) ===
            if (level > 1 && timer < 50) {
                if (System.currentTimeMillis() - lastSpawnTime >= spawnIntervalMs) {
                    spawnCar();
                    lastSpawnTime = System.currentTimeMillis();
                }
            }
        }

        // reset bitmaps once all frames have been iterated
        for (Effect effect : new Array.ArrayIterator<>(getExplosions())) {
            if (effect.frame < 15) {
                effect.frame++;
            } else {
                // stop drawing the animation effects
                effects.removeValue(effect, false);
                effect.frame = 0;
            }
        }

        // === Spawn bonus pickups ===
        if (spawnPowerPickup) {
            Label2 pickup = pickupPool.obtain();
            pickup.show(lastHitPos.x, lastHitPos.y, "r");
            pickups.add(pickup);
            spawnPowerPickup = false;
        }

        if (spawnAmmoPickup) {
            Label2 pickup = pickupPool.obtain();
            pickup.show(lastHitPos.x, lastHitPos.y, "bullet_pickup");
            pickups.add(pickup);
            spawnAmmoPickup = false;
        }

        // === Special bonus car
        if (spawnSpecial) {
            spawnSpecialCar();
            spawnSpecial = false; // reset flag
        }

        // play power up sound when collecting pickups
        if (playPowSound) {
            powSound.play(sfxVolume);
        }
        playPowSound = false;

        // reset timer
        if (timer < -15 && !onHold) {
            timer = -1;
        }
        // Two wind layers start at x 0 and 720 and drift left at 2 per update; the pair is created
        // once per request, and show() requests it only on level 4.
        if (spawnWind) {
            float startX = 0;
            for (int i = 0; i < 2; i++) {
                Background wind = new Background(game, objectsAtlas, "wind",
                    new Vector2(startX, 0),     // position
                    new Vector2(-2, 0), this);            // speed.
                windEffects.add(wind);
                startX = 720;
            }
            spawnWind = false;
        }

        // === Freeze status effect ===
        if (player.frozen) {
            pulseAlpha += pulseStep / 2f;

            if (pulseAlpha > 0.9f || pulseAlpha < 0.1f) {
                pulseStep = -pulseStep;
            }

            player.sprite.setAlpha(pulseAlpha);
            player.sprite.setPosition(player.position.x, player.position.y);

            if (System.currentTimeMillis() - lastBlinkTime >= 3000) {
                player.frozen = false;
                lastBlinkTime = System.currentTimeMillis();
            }
        } else {
            player.sprite.setAlpha(1f);
        }


        // === Rampage Mode ===
        if (rampageMode) {
            // Rampage forces power level 125 every frame. The meter drains 10 per second while not
            // on hold, so a full meter of 100 lasts about 10 s. When it empties, the lane is
            // cleared with a full-screen explosion and six new enemies are queued.
            setPowerLevel(125);

            if (powerMeter <= 0) {
                rampageMusic.stop();
                levelMusic.play();
                setPowerLevel(basePowerLevel);

                for (Projectile enemy : new Array.ArrayIterator<>(enemies)) enemy.reset();

                playExplosionAnim = true;
                explosionSound.play(sfxVolume);

                rampageMode = false;
                for (int i = 0; i < 6; i++) spawnEnemy();
            }

            for (Label2 pickup : new Array.ArrayIterator<>(pickups)) {
                pickup.reset();
            }

            if (!onHold && System.currentTimeMillis() - lastRampageTick >= 1000) {
                powerMeter -= 10;
                lastRampageTick = System.currentTimeMillis();
            }
        }
        // === Hide hud panel ===
        if (timer > 59) {
            showHud = true;
        } else {
            showHud = false;
        }
    }

    // Set the current power level
    private void setPowerLevel(int power) {
        this.powerLevel = power;
    }

    // Draw text horizontally centered on screen
    private void drawCentered(SpriteBatch batch, String text, BitmapFont f, float y) {
        glyphLayout.setText(f, text); // Measure text dimensions
        f.draw(batch, glyphLayout, ((360 - glyphLayout.width) / 2), y); // Centered X
    }

    // spawn a trash hazard at the given position
    private void spawnTrash(Vector2 basePos) {
        Debris trash = trashPool.obtain();
        trash.launch(basePos.x, basePos.y);
        trashes.add(trash);
    }

    /**
     * Runs enemy, pickup and hazard checks, then boss-phase truck, chaser and debris checks, and
     * finally bullet hits. It starts the boss phase once the timer runs out outside rampage, and
     * ends the boss wave.
     */
    private void checkCollisions() {
        // === Projectile (enemy logic) ===
        if (!bossMode) {
            for (Projectile enemy : new Array.ArrayIterator<>(enemies)) {
                // crush cars
                if (timer > 0 || rampageMode) {
                    // car to car collision
                    if (!bossMode) {
                        // Every ordered pair of overlapping enemies is handled. a is reset if it
                        // sits above y 765, or if the full bounds touch while it is below 790;
                        // otherwise it swerves left and takes b's vertical speed.
                        for (int i = 0; i < enemies.size; i++) {
                            Projectile a = enemies.get(i);
                            for (int j = 0; j < enemies.size; j++) {
                                if (i == j) continue; // Skip self-check
                                Projectile b = enemies.get(j);

                                if (a.getHitbox().overlaps(b.getHitbox())) {
                                    if (a.position.y > 765) a.reset();
                                    if (a.getBounds().overlaps(b.getBounds())) {
                                        if (a.position.y < 790) {
                                            a.reset();
                                            if (a.position.y < 740) {
                                                lastHitPos = new Vector2(a.position.x, a.position.y);
                                                effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                                            }
                                            break;
                                        }
                                    }

                                    a.movingLeft = true;

                                    // The upper car of the pair falls 6 slower than b and the
                                    // lower one 6 faster. With b's speed at -200, a gets -194 when
                                    // its centre is above b and -206 when below.
                                    a.leftFallSpeed = a.getCenter().y > b.getCenter().y
                                        ? b.velocity.y + 6
                                        : b.velocity.y - 6;

                                    a.fallSpeed = b.velocity.y;
                                    a.velocity.y = b.velocity.y;
                                }
                            }
                        }
                    }

                    // An enemy whose hitbox overlaps the player's is pushed sideways a bit more
                    // each frame, away from the player. At level 2 the push grows by 0.39 per
                    // frame; it drops to 0 as soon as they separate.
                    if (enemy.getHitbox().overlaps(player.getHitbox()) && !onHold) {
                        enemy.freeDriftX = enemy.position.x < player.position.x
                            ? enemy.freeDriftX + (level * 0.1f + 0.19f)
                            : enemy.freeDriftX - (level * 0.1f + 0.19f);
                    } else {
                        enemy.freeDriftX = 0.0f;
                    }

                    // Player crash
                    if (enemy.getBounds().overlaps(player.getBounds())) {
                        enemySound.play(sfxVolume);
                        lastHitPos = new Vector2(enemy.position.x, enemy.position.y);
                        effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));

                        // A frozen player loses no life, but the enemy is still reset and the
                        // explosion still plays.
                        if (!player.frozen) {
                            explosionActive = true;
                            explosionX = player.position.x;
                            explosionY = player.position.y;

                            lastBlinkTime = System.currentTimeMillis();
                            player.hidden = true;
                            playerSound.play(sfxVolume);
                            // With lives left, loseLife() queues the decrement for render(). At 0
                            // lives the hit ends the game after the 950 ms delay in update().
                            if (lives > 0) {
                                loseLife();
                            } else {
                                gameOverPending = true;
                            }
                        }
                        enemy.reset();
                        lastHitTime = System.currentTimeMillis();
                    }

                    // === Hazard (car logic) ===
                    // detect collision with hazards
                    for (Hazard car : new Array.ArrayIterator<>(getCars())) {
                        if (enemy.getBounds().overlaps(car.getHitbox()) && !bossMode) {
                            car.flying = true;
                            enemy.movingRight = true;
                            car.speedX -= 11f;
                            car.speedY -= 0.8f;
                            if (car.getPosition().x < enemy.getPosition().x) {
                                enemy.fallSpeed += 0.8f;
                                enemy.driftX += 3.0f;
                                enemy.freeDriftX = 3.0f;
                            }

                            if (enemy.getBounds().overlaps(car.getBounds())) {
                                enemySound.play(sfxVolume);
                                lastHitPos = new Vector2(enemy.position.x, enemy.position.y);
                                effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                                enemy.reset();
                            }
                        } else {
                            if (car.position.x < 50) {
                                car.speedX = 20;
                            } else {
                                car.speedX = 0;
                            }
                            car.speedY = MathUtils.random(24, 32);
                            car.flying = false;
                        }
                    }
                    // end of crush cars
                } else {
                    // begin boss fight
                    levelMusic.stop();
                    bossMusic.setVolume(musicVolume);
                    bossMusic.setLooping(true);
                    bossMusic.play();
                    spawnDumptrucks();
                    spawnLandcruisers();
                    bossMode = true;
                    for (Projectile e : new Array.ArrayIterator<>(enemies)) {
                        e.reset();
                    }
                    playExplosionAnim = true;
                    explosionSound.play(sfxVolume);
                    break;
                }
            }

            // === Pickups ===
            for (Label2 pickup : new Array.ArrayIterator<>(pickups)) {
                if (rampageMode) pickup.reset();

                if (pickup.getBounds().overlaps(player.getBounds()) && !rampageMode) {
                    // A power pickup saves the current power as the base value and adds 10 to 20
                    // to the meter. At 100 the meter is capped and rampage music replaces the
                    // level music; render() then sets rampageMode.
                    if (pickup.text.equals("r")) {
                        basePowerLevel = powerLevel;
                        powerMeter += MathUtils.random(10, 20);
                        if (powerMeter >= 100) {
                            powerMeter = 100.0f;
                            levelMusic.pause();
                            rampageMusic.setVolume(musicVolume);
                            rampageMusic.play();
                        }
                    } else if (pickup.text.equals("bullet_pickup")) {
                        // Once the timer has run out, collecting an ammo pickup clears every other
                        // pickup on screen.
                        if (timer <= 0) {
                            for (Label2 p : new Array.ArrayIterator<>(pickups)) p.reset();
                        }
                        // Example: at 350 power with one round, the pickup gives a second round
                        // and drops power to 330. Rounds stop at 9, or when power is no longer
                        // above 160.
                        if (ammo < 9 && powerLevel > 160) {
                            ammo++;
                            try {
                                game.services.unlockAchievement(10);
                            } catch (NullPointerException e) {
                                System.out.println("Not connected to Google");
                            }
                            setPowerLevel(powerLevel - 20);
                        }
                    }
                    playPowSound = true;
                    score += 2;

                    scoreText = "Score: " + score;
                    pickup.reset();
                }
            }
        }

        // === hazards (car logic) ===
        for (Hazard car : new Array.ArrayIterator<>(getCars())) {
            if (!bossMode) {
                carCounter++;
                // The lights sprite is placed 16 left of and 60 above a car every 11th pass, and
                // render() shows it for a single frame.
                if (carCounter > 10) {
                    showLights = true;
                    lightsPos = new Vector2(car.position.x - 16, car.position.y + 60);
                    carCounter = 0;
                }
            }

            if (car.position.y > 745) {
                objects.removeValue(car, false);
            }

            if (car.getBounds().overlaps(player.getBounds())) {
                enemySound.play(sfxVolume);
                lastHitPos = new Vector2(car.position.x, car.position.y);
                effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                objects.removeValue(car, false);
                if (!player.frozen) {
                    explosionActive = true;
                    explosionX = player.position.x;
                    explosionY = player.position.y;
                    lastBlinkTime = System.currentTimeMillis();
                    player.hidden = true;
                    playerSound.play(sfxVolume);

                    if (lives > 0) {
                        loseLife();
                    } else {
                        gameOverPending = true;
                    }
                }
                lastHitTime = System.currentTimeMillis(); // record the time
            }
        }


        // === Truck logic ===
        if (bossMode) {
            for (Vehicle car : new Array.ArrayIterator<>(getTrucks())) {
                if (car.spawnReady) {
                    // Each ready truck drops one piece of debris per level. The pieces are
                    // scattered around a point a third of the truck's size from its corner, ±7 in
                    // x and ±11 in y.
                    for (int i = 0; i < level; i++) {
                        Vector2 basePos = car.position.cpy();
                        float x = car.spriteSize.x;
                        float y = car.spriteSize.y;
                        Vector2 finalPos = basePos.add(
                            MathUtils.random(x / 3 - 7f, x / 3f + 7f),//sliding  left to right
                            MathUtils.random(y / 3 - 11, y / 3 + 11));//sliding up and down
                        spawnTrash(finalPos);
                    }
                }

                // Truck contact triggers the same hit sequence as the other collisions, with the
                // check on player.frozen left out.
                if (car.getBounds().overlaps(player.getBounds())) {
                    explosionActive = true;
                    explosionX = player.position.x;
                    explosionY = player.position.y;
                    lastBlinkTime = System.currentTimeMillis();
                    player.hidden = true;
                    playerSound.play(sfxVolume);
                    lastHitTime = System.currentTimeMillis(); // record the time
                    if (lives > 0) {
                        loseLife();
                    } else {
                        gameOverPending = true;
                    }
                }

                // boss wave ends once a truck leaves with every chaser destroyed
                if (car.position.y > 790 && bossHealth == 0 || timer > 0) {
                    objects.removeAll(getCars(), false);
                    objects.removeAll(getTrucks(), false);
                    for (Debris t : new Array.ArrayIterator<>(trashes)) t.reset();
                    effects.clear();

                    bossMusic.setLooping(false);
                    bossMusic.stop();
                    // Finishing a wave gives 200 points and a fresh 60-second timer. levelAdvanced
                    // is set only when the finished level was below 5, so show() adjusts speed
                    // only for real level-ups.
                    score += 200;
                    scoreText = "Score: " + score;
                    timer = 60;
                    if (level < 5) {
                        levelAdvanced = true;
                    }
                    level++;

                    // achievement logic checks
                    if (level == 2) {
                        if (lives >= 3) {
                            try {
                                game.services.unlockAchievement(2);
                            } catch (NullPointerException e) {
                                System.out.println("Not connected to Google");
                            }
                        }
                        try {
                            game.services.unlockAchievement(1);
                        } catch (NullPointerException e) {
                            System.out.println("Not connected to Google");
                        }
                    }

                    // Finishing level 5 in normal play switches to hardcore and restarts at level
                    // 1 before the win screen. Finishing it in hardcore from level 1 resets the
                    // game instead; any other case goes to the level screen.
                    if (level > 5 && !hardcoreMode) {
                        try {
                            game.services.unlockAchievement(6);
                        } catch (NullPointerException e) {
                            System.out.println("Not connected to Google");
                        }
                        if (unlockNoDeathAchievement) {
                            try {
                                game.services.unlockAchievement(11);
                            } catch (NullPointerException e) {
                                System.out.println("Not connected to Google");
                            }
                        }
                        hardcoreMode = true;
                        startHardcore();
                        game.setScreen(game.winScreen);
                    } else if (level > 5 && hardcoreBonus) {
                        try {
                            game.services.unlockAchievement(7);
                        } catch (NullPointerException e) {
                            System.out.println("Not connected to Google");
                        }
                        if (unlockNoDeathHardcoreAchievement) {
                            try {
                                game.services.unlockAchievement(12);
                            } catch (NullPointerException e) {
                                System.out.println("Not connected to Google");
                            }
                        }
                        resetGame();
                        game.setScreen(game.winScreen);
                    } else {
                        game.setScreen(game.levelScreen);
                    }

                    windEffects.clear();
                    canRestart = true;
                    bossMode = false;
                    // The loop stops here because the trucks it iterates were just removed from
                    // objects.
                    break;
                }

                // trucks crush cars in their way
                for (Hazard hazard : new Array.ArrayIterator<>(getCars())) {
                    if (hazard.getBounds().overlaps(car.getBounds())) {
                        enemySound.play(sfxVolume);
                        lastHitPos = new Vector2(hazard.position.x, hazard.position.y);
                        effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                        objects.removeValue(hazard, false);
                    }
                }
            }

            // === Bouncer (Landcruiser logic) ===
            for (Bouncer car : new Array.ArrayIterator<>(getChasers())) {
                for (int i = 0; i < getChasers().size; i++) {
                    Bouncer a = getChasers().get(i);
                    a.falling = false;
                    for (int j = 0; j < getChasers().size; j++) {
                        if (i == j) continue; // Skip self-check
                        Bouncer b = getChasers().get(j);

                        if (a.getHitbox().overlaps(b.getHitbox())) {
                            a.falling = true;
                            a.speedX = a.getCenter().x > b.getCenter().x ? 14f : -14f;
                        }
                    }
                }
                // detect collision with Hazards
                for (Hazard hazard : new Array.ArrayIterator<>(getCars())) {
                    if (car.getBounds().overlaps(hazard.getBounds())) {
                        enemySound.play(sfxVolume);
                        lastHitPos = new Vector2(hazard.position.x, hazard.position.y);
                        effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                        objects.removeValue(hazard, false);
                    }
                }
            }

            // === Trash logic ===
            for (Debris trash : new Array.ArrayIterator<>(trashes)) {
                if (trash.getBounds().overlaps(player.getBounds())) {
                    lastHitPos = new Vector2(trash.position.x, trash.position.y);
                    effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                    trash.reset();
                    if (!player.frozen) {
                        explosionActive = true;
                        explosionX = player.position.x;
                        explosionY = player.position.y;
                        lastBlinkTime = System.currentTimeMillis();
                        player.hidden = true;
                        playerSound.play(sfxVolume);

                        if (lives > 0) {
                            loseLife();
                        } else {
                            gameOverPending = true;
                        }
                    }
                    lastHitTime = System.currentTimeMillis(); // record the time
                }
            }
        }

        // === Bullet to enemy (projectile) collision ===

        for (Bullet bullet : new Array.ArrayIterator<>(bullets)) {
            if (!bossMode) {
                for (Projectile enemy : new Array.ArrayIterator<>(enemies)) {
                    if (enemy.getBounds().overlaps(bullet.getBounds())) {
                        enemy.hitPoints--;
                        if (enemy.hitPoints <= 0) {
                            lastHitPos = new Vector2(enemy.position.x, enemy.position.y);
                            effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                            enemy.reset();
                            bullet.fired = false;
                            enemySound.play(sfxVolume);
                            // Kills outside rampage score 1, or 1 + level in hardcore; rampage
                            // kills score 5, or 5 + level. A hardcore rampage kill at level 3
                            // gives 8.
                            score += rampageMode ? hardcoreMode ? 5 + level : 5 : hardcoreMode ? 1 + level : 1;
                            scoreText = "Score: " + score;
                            if (!rampageMode && timer > 5) {
                                // random(0, 9) > 7 holds for 8 or 9, a 20% chance, and the pickup
                                // is then power or ammo with equal odds. No pickups drop in
                                // rampage or in the last 5 seconds.
                                if (MathUtils.random(0, 9) > 7) {
                                    if (MathUtils.random(0, 1) > 0) {
                                        spawnPowerPickup = true;
                                    } else {
                                        spawnAmmoPickup = true;
                                    }
                                }
                            }
                        } else {
                            bullet.fired = false;
                        }
                    }
                }
            } else {
                // Trucks absorb bullets without taking damage; only chasers and debris can be
                // destroyed in the boss phase.
                for (Vehicle vehicle : new Array.ArrayIterator<>(getTrucks())) {
                    if (vehicle.getBounds().overlaps(bullet.getBounds())) {
                        bullet.fired = false;
                    }
                }
                for (Bouncer chaser : new Array.ArrayIterator<>(getChasers())) {
                    if (chaser.getBounds().overlaps(bullet.getBounds())) {
                        // The final hit removes the chaser and lowers bossHealth, which the wave-end
                        // check needs to reach 0.
                        chaser.hitPoints--;
                        if (chaser.hitPoints <= 0) {
                            lastHitPos = new Vector2(chaser.position.x, chaser.position.y);
                            effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                            objects.removeValue(chaser, false);
                            bullet.fired = false;
                            enemySound.play(sfxVolume);
                            score += 5;
                            scoreText = "Score: " + score;
                            bossHealth--;
                            try {
                                game.services.unlockAchievement(8);
                            } catch (NullPointerException e) {
                                System.out.println("Not connected to Google");
                            }
                        } else {
                            bullet.fired = false;
                        }
                    }
                }

                // Shooting a piece of debris destroys it for 1 point.
                for (Debris trash : new Array.ArrayIterator<>(trashes)) {
                    if (trash.getBounds().overlaps(bullet.getBounds())) {
                        lastHitPos = new Vector2(trash.position.x, trash.position.y);
                        effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                        trash.reset();
                        bullet.fired = false;
                        enemySound.play(sfxVolume);
                        score += 1;
                        scoreText = "Score: " + score;
                    }
                }
            }

            // === Bullet to car collision ===
            for (Hazard car : new Array.ArrayIterator<>(getCars())) {
                if (bullet.getBounds().overlaps(car.getBounds())) {
                    car.hitPoints--;
                    if (car.hitPoints <= 0) {
                        // Trigger sound
                        enemySound.play(sfxVolume);
                        lastHitPos = new Vector2(car.position.x, car.position.y);
                        effects.add(new Effect(game, game.assets.get("img/explosion.atlas", TextureAtlas.class), new Vector2(lastHitPos.x, lastHitPos.y), explosionTime));
                        objects.removeValue(car, false);
                        bullet.fired = false;
                        score += rampageMode ? hardcoreMode ? 5 + level : 5 : hardcoreMode ? 1 + level : 1;
                        scoreText = "Score: " + score;
                        if (!rampageMode && timer > 5) {
                            // Here random(0, 9) < 7 holds for 0 to 6, so a destroyed hazard car
                            // drops a pickup 70% of the time.
                            if (MathUtils.random(0, 9) < 7) {
                                if (MathUtils.random(0, 1) > 0) {
                                    spawnPowerPickup = true;
                                } else {
                                    spawnAmmoPickup = true;
                                }
                            }
                        }
                    } else {
                        bullet.fired = false;
                    }
                }
            }
        }
    }

    /**
     * Adds one row of three scrolling lane lines at linesY, spaced 66 apart and moving down at
     * scrollSpeed. lineStartX is left 198 further right, so callers set it back to 114 before each
     * row.
     */
    private void spawnLines() {
        for (int i = 0; i < 3; i++) {
            lineObjects.add(new Scroller(game, objectsAtlas, "lines",
                new Vector2(lineStartX, linesY),     // position
                new Vector2(0, -scrollSpeed),       // just speed
                this));
            lineStartX += 66;
        }
    }

    // for safely iterating over chasers
    private Array<Bouncer> getChasers() {
        Array<Bouncer> chasers = new Array<>();
        for (Entity obj : new Array.ArrayIterator<>(objects)) {
            if (obj instanceof Bouncer) {
                chasers.add((Bouncer) obj);
            }
        }
        return chasers;
    }

    /**
     * Same filtering as getChasers(), for dump trucks.
     */
    private Array<Vehicle> getTrucks()
    {
        Array<Vehicle> trucks = new Array<>();
        for (Entity obj : new Array.ArrayIterator<>(objects)) {
            if (obj instanceof Vehicle) {
                trucks.add((Vehicle) obj);
            }
        }
        return trucks;
    }

    /**
     * Restarts at hardcore level 1 with base speed, power and ammo, hides the player, and adds 100
     * points per remaining life; 3 lives give 300.
     */
    private void startHardcore() {
        scrollSpeed = 600f;
        ammo = 1;
        setPowerLevel(350);
        powerMeter = 0.0f;
        player.hidden = true;
        player.frozen = false;
        level = 1;
        needsLevelInit = true;
        score += lives * 100;
    }

    /**
     * Used by show() on a level advance: the player stays hidden until update() brings it back
     * after the 3 s delay.
     */
    private void resetPlayer() {
        player.hidden = true;
        player.frozen = false;
    }

    /**
     * Clears both no-death achievement flags, resets ammo to 1, power to 350 and the meter to 0,
     * and ends any rampage with a full-screen explosion. The lives decrement itself is left to
     * render().
     */
    private void loseLife() {
        unlockNoDeathAchievement = false;
        unlockNoDeathHardcoreAchievement = false;
        pendingLifeLoss = true;
        ammo = 1;
        setPowerLevel(350);
        powerMeter = 0.0f;
        if (rampageMode) {
            for (Projectile e : new Array.ArrayIterator<>(enemies)) e.reset();
            playExplosionAnim = true;
            explosionSound.play(sfxVolume);
            rampageMode = false;
            rampageMusic.stop();
            levelMusic.play();
        }
    }

    /**
     * Outside boss mode, with more than 5 seconds left, one of the first three car names enters at
     * x 50. In boss mode a bike enters in a random lane. Otherwise nothing spawns.
     */
    private void spawnCar() {
        Hazard car;
        if (!bossMode && timer > 5) {
            // === randomly selects car asset name
            int randomIndex = MathUtils.random(0, 2);
            // === random vertical speed
            float ySpeed = MathUtils.random(30, 36);
            car = new Hazard(game, objectsAtlas, carNames[randomIndex] ,
                new Vector2(50, MathUtils.random(-222, -111)),     // position
                new Vector2(0, ySpeed), this);            // speed.

        } else if (bossMode) {
            // Both branches start the car 111 to 222 units below the screen, moving up at 30 to
            // 36.
            int randomIndex = MathUtils.random(0, 2);
            float ySpeed = MathUtils.random(30, 36);
            car = new Hazard(game, objectsAtlas, "bike",
                new Vector2(carXs[randomIndex], MathUtils.random(-222, -111)),     // position
                new Vector2(0, ySpeed), this);            // speed.
        } else {
            return;
        }

        addObject(car);
    }

    /**
     * Adds six heights above the screen, from 790 to 1290 in steps of 100; show() and spawnEnemy()
     * call it only when the list is empty or being reset.
     */
    private void refillSlots() {
        int yPos = 790;
        for (int i = 0; i < 6; i++) {
            enemySlotsY.add(yPos);
            yPos += 100;
        }
    }

    /**
     * Three chasers start at x 70, 155 and 240, entering from y 1295 or higher and moving down at
     * 222 to 228. Each one raises bossHealth by 1, and only their destruction brings it back down.
     */
    private void spawnLandcruisers() {
        float xPos = 70;
        float yPos = 1295;
        for (int i = 0; i < 3; i++) {
            float ySpeed = MathUtils.random(222, 228);
            Bouncer landcruiser = new Bouncer(game, objectsAtlas, "landcruiser",
                new Vector2(xPos, yPos),     // position
                new Vector2(0, -ySpeed), this);           // speed.
            addObject(landcruiser);
            xPos += 85;
            yPos += yStepTable[MathUtils.random(0, 2)];
            bossHealth++;
        }
    }

    /**
     * Needs both slot lists non-empty; show() fills them. The X list holds four lanes, 60 to 270,
     * and the Y list six heights, so up to four spawns in a row use different lanes.
     */
    private void spawnEnemy() {
        spawnCount++;

        Projectile projectile = enemyPool.obtain();
        // Randomly choose X and Y slots
        int xIndex = MathUtils.random(0, enemySlotsX.size - 1);
        int yIndex = MathUtils.random(0, enemySlotsY.size - 1);
        projectile.activate(enemySlotsX.get(xIndex), enemySlotsY.get(yIndex), this.nextCarName());
        enemies.add(projectile);
        enemySlotsX.removeIndex(xIndex);
        enemySlotsY.removeIndex(yIndex);

        if (enemySlotsX.size < 1) enemySlotsX.addAll(new Integer[] {60, 130, 200, 270});
        if (enemySlotsY.size < 1) refillSlots();
    }

    /**
     * Special cars always enter at (60, 795) and take their name from the shuffled specialSlots.
     */
    private void spawnSpecialCar() {
        spawnCount++;

        Projectile projectile = enemyPool.obtain();
        // Randomly choose Car
        int xIndex = MathUtils.random(0, specialSlots.size - 1);
        projectile.activate(60, 795, specialCarNames[specialSlots.get(xIndex)]);
        enemies.add(projectile);
        specialSlots.removeIndex(xIndex);
        if (specialSlots.size < 1) specialSlots.addAll(new Integer[] {0, 1, 2});
    }

    /**
     * Clears all hazard cars and places four trucks side by side at x 40, 115, 190 and 265,
     * starting at y 890 and moving down 64.
     */
    private void spawnDumptrucks() {
        objects.removeAll(getCars(), false); // remove all the remaining enemies
        float xPos = 40;
        float yPos = 890;
        float ySpeed = -64.0f;
        for (int i = 0; i < 4; i++) {
            Vehicle dumptruck = new Vehicle(game, objectsAtlas, "dumptruck",
                new Vector2(xPos, yPos),     // position
                new Vector2(0, ySpeed), this);           // speed.
            addObject(dumptruck);
            xPos += 75;
        }
    }

    /**
     * Used after a hardcore win. The score is submitted, if signed in, before the 100-per-life
     * bonus is added. needsReset and needsLevelInit make the next show() and update() rebuild the
     * session.
     */
    public void resetGame() {
        unlockNoDeathAchievement = true;
        unlockNoDeathHardcoreAchievement = true;
        scrollSpeed = 600f;
        levelMusic.setLooping(false);
        levelMusic.stop();
        bossMusic.setLooping(false);
        bossMusic.stop();
        rampageMusic.stop();
        objects.clear();
        for (Label2 pickup : new Array.ArrayIterator<>(pickups)) pickup.reset();
        windEffects.clear();
        player.hidden = true;
        player.frozen = false;
        needsReset = true;
        needsLevelInit = true;
        if (level > 3 || hardcoreMode) {
            if (game.services.isSignedIn()) {
                game.services.submitScore(score);
            }
        }
        hardcoreMode = false;
        hardcoreBonus = false;
        score += lives * 100;

        // return all cars to pool
        for (Projectile e : new Array.ArrayIterator<>(enemies)) {
            e.reset();
        }
    }

    /**
     * Hazards, trucks and chasers go into objects through here, which is what the type filters
     * later read.
     */
    public void addObject(Entity obj) {
        objects.add(obj);
    }

    /**
     * Arrays.asList is backed by shuffleOrder, so Collections.shuffle permutes the array itself.
     * The index rolls over and a new shuffle happens after index 49.
     */
    public String nextCarName() {
        if (shuffleIndex > 49) {
            reshuffleNeeded = true;
            shuffleIndex = 0;
        }
        if (reshuffleNeeded) {
            shuffleOrder = new Integer[carNames.length];
            for (int i = 0; i < shuffleOrder.length; i++) shuffleOrder[i] = i;

            // Shuffle using plain Java collection shuffle
            List<Integer> list = Arrays.asList(shuffleOrder);
            Collections.shuffle(list);
            reshuffleNeeded = false;
        }

        return carNames[shuffleOrder[++shuffleIndex]];
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    /**
     * Returns a new array of the Effect entries, so update() can remove finished effects from
     * effects while iterating it.
     */
    public Array<Effect> getExplosions() {
        Array<Effect> explosions = new Array<>();
        for (AnimatedEntity obj : new Array.ArrayIterator<>(effects)) {
            if (obj instanceof Effect) {
                explosions.add((Effect) obj);
            }
        }
        return explosions;
    }

    /**
     * Fields loaded in show() are still null if the screen was never shown. The
     * NullPointerException catch ends disposal at the first such field.
     */
    @Override
    public void dispose() {

        try {

            objectsAtlas.dispose();
            explosionAtlas.dispose();

            enemySound.dispose();
            explosionSound.dispose();
            playerSound.dispose();
            powSound.dispose();

            levelMusic.dispose();
            bossMusic.dispose();
            rampageMusic.dispose();

            level1Music.dispose();
            level2Music.dispose();
            level3Music.dispose();
            level4Music.dispose();
            level5Music.dispose();

            player.shotSound.dispose();
            player.texture.dispose();

        } catch (NullPointerException e) {
            System.out.println("PlayScreen not initialized");
        }
    }

    // for safely iterating over Cars
    public Array<Hazard> getCars() {
        Array<Hazard> cars = new Array<>();
        for (Entity obj : new Array.ArrayIterator<>(objects)) {
            if (obj instanceof Hazard) {
                cars.add((Hazard) obj);
            }
        }
        return cars;
    }

    public int getTimer() {
        return timer;
    }

    /**
     * Rebuilds the lane lines and clears bullets, enemies, debris and hazard cars. Setting
     * lastSpawnTime to now makes the next hazard car wait a full spawn interval.
     */
    public void restartLevel() {
        lineObjects.clear();
        for (int i = 0; i < 2; i++) {
            lineStartX = 114;
            spawnLines();
            linesY = 740;
        }
        linesY = 0;
        lineStartX = 114;
        ammo = 1;
        setPowerLevel(350);
        powerMeter = 0.0f;
        for (Bullet p : new Array.ArrayIterator<>(bullets)) p.reset();
        for (Projectile e : new Array.ArrayIterator<>(enemies)) e.reset();
        for (Debris t : new Array.ArrayIterator<>(trashes)) t.reset();
        objects.removeAll(getCars(), false);
        lastSpawnTime = System.currentTimeMillis();

        if (rampageMode) {
            for (Projectile e : new Array.ArrayIterator<>(enemies)) e.reset();
            rampageMode = false;
            rampageMusic.stop();
        }
    }

    /**
     * Pauses, rather than stops, the current phase's music.
     */
    @Override
    public void hide() {
        Music bgMusic = (rampageMode ? rampageMusic : bossMode ? bossMusic : levelMusic);
        bgMusic.pause();
    }

    @Override
    public void pause() {
    }

    /**
     * Each frame: clear to grey, apply a pending life loss, update, then draw back to front. That
     * order is road, lanes, bullets, pickups and enemies, other objects, player, effects,
     * explosions, muzzle flash, wind, HUD and hold overlay.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(117 / 255f, 115 / 255f, 117 / 255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Applying the loss here, before update(), keeps it to one decrement per hit, and the HUD
        // drawn this frame already shows it.
        if (pendingLifeLoss) {
            lives--;
            pendingLifeLoss = false;
        }

        update(delta);

        game.batch.begin();

        // draw an asphalt road
        game.batch.draw(roadSprite, -50f, -50f, 460f, 840f);

        for (Entity xObject : new Array.ArrayIterator<>(lineObjects)) {
            xObject.draw(delta);
        }

        for (Bullet xObject : new Array.ArrayIterator<>(bullets)) {
            xObject.draw(delta);
        }
        if (!bossMode) {
            for (Label2 xObject : new Array.ArrayIterator<>(pickups)) {
                xObject.draw(delta);
            }
        }
        if (!bossMode) {
            for (Projectile projectile : new Array.ArrayIterator<>(enemies)) {
                projectile.draw(delta);
            }
        }

        for (Entity xObject : new Array.ArrayIterator<>(objects)) {
            xObject.draw(delta);
        }

        if (bossMode) {
            for (Debris trash : new Array.ArrayIterator<>(trashes)) trash.draw(delta);
        }

        player.draw();

        // draw lights over a passing car
        if (showLights && !onHold) {
            // Cleared after drawing, so the lights show for one frame each time checkCollisions()
            // sets them.
            game.batch.draw(lightsSprite, lightsPos.x, lightsPos.y);
            showLights = false;
        }

        for (AnimatedEntity effect : new Array.ArrayIterator<>(effects)) {
            effect.draw();
        }

        // explosion animation
        if (playExplosionAnim) {
            if (screenExplosionFrame < 15) {
                screenExplosionAnimTime += Gdx.graphics.getDeltaTime(); // gets delta time
                game.batch.draw(explosionAnimation.getKeyFrame(screenExplosionAnimTime, true), 0, 0, 360, 740);
                screenExplosionFrame++;
            } else {
                playExplosionAnim = false;
                screenExplosionFrame = 0;
            }
        }

        if (explosionActive) {
            if (explosionFrame < 15) {
                explosionAnimTime += Gdx.graphics.getDeltaTime(); // gets delta time
                game.batch.draw(explosionAnimation.getKeyFrame(explosionAnimTime, true), explosionX, explosionY, 32, 32);
                explosionFrame++;
            } else {
                explosionActive = false;
                explosionFrame = 0;
            }
        }

        // flash muzzle on shot
        if (player.shotFired) {
            float muzzleX = player.position.x + player.texture.getWidth() / 2f - muzzleSprite.getWidth() / 2f;
            float muzzleY = player.position.y + player.texture.getHeight();
            game.batch.draw(muzzleSprite, muzzleX, muzzleY - 5);
        }

        // Draw wind effects
        for (Entity xObject : new Array.ArrayIterator<>(windEffects)) {
            xObject.draw(delta);
        }

        // Power meter
        float powerRatio = powerMeter / 100f;
        if (powerRatio >= 1f) {
            try {
                game.services.unlockAchievement(9);
            } catch (NullPointerException e) {
                System.out.println("Not connected to Google");
            }
            rampageMode = true;
            powerRatio = 1f;
        }
        float fillWidth = powerRatio * barSprite.getWidth();
        float ammoX = 339f;

        // =========== in-game overlays ===========
        if (onHold && !bossReady && !showHud) {
            bannerSprite.draw(game.batch);
            game.batch.draw(powerRatio < 1f && !rampageMode ? powerFillSprite : powerFillDoneSprite, 220f, 620f, fillWidth, barSprite.getHeight() + 4);
            game.batch.draw(barSprite, 220f, 620f, 130, 30);
            float lifeX = 10f;
            // Life icons are spaced by the player texture width plus 5; ammo icons run leftwards
            // from x 339 in steps of 15.
            for (int i = 0; i < lives; i++) {
                game.batch.draw(lifeIconSprite, lifeX, 605);
                lifeX += player.texture.getWidth() + 5;
            }
            for (int i = 0; i < ammo; i++) {
                game.batch.draw(ammoIconSprite, ammoX, 585f);
                ammoX -= 15;
            }
            game.font.draw(game.batch, scoreText, 10f, 591);

            // A positive timer shows its seconds next to the timer icon. In the boss phase "BOSS"
            // appears only on even timer values, so it blinks once per second.
            if (timer > 0) {
                game.batch.draw(timerIcon, 150, 585);
                drawCentered(game.batch, "    0:" + timer, game.font, 600);
            } else if (timer % 2 == 0) {
                drawCentered(game.batch, "BOSS", game.bigFont, 606);
            }

            if (hardcoreMode) {
                drawCentered(game.batch, "HC Lvl: " + level, game.bigFont, 626);
            } else {
                drawCentered(game.batch, "Level: " + level, game.font, 626);
            }
            game.batch.draw(settingsButton, 155, 636);
        } else {
            game.batch.draw(powerRatio < 1f && !rampageMode ? powerFillSprite : powerFillDoneSprite, 220f, 700f, fillWidth, barSprite.getHeight() + 4);
            game.batch.draw(barSprite, 220f, 700f, 130, 30);
            float lifeX = 10f;
            for (int i = 0; i < lives; i++) {
                game.batch.draw(lifeIconSprite, lifeX, 685);
                lifeX += player.texture.getWidth() + 5;
            }
            for (int i = 0; i < ammo; i++) {
                game.batch.draw(ammoIconSprite, ammoX, 665f);
                ammoX -= 15;
            }
            game.font.draw(game.batch, scoreText, 10f, 676);

            if (timer > 0) {
                game.batch.draw(timerIcon, 150, 665);
                drawCentered(game.batch, "    0:" + timer, game.font, 680);
            } else if (timer % 2 == 0) {
                drawCentered(game.batch, "BOSS", game.bigFont, 686);
            }

            if (hardcoreMode) {
                drawCentered(game.batch, "HC Lvl: " + level, game.bigFont, 706);
            } else {
                drawCentered(game.batch, "Level: " + level, game.font, 706);
            }
            game.batch.draw(settingsButton, 155, 716);
        }

        // The overlay stays while on hold, and the hold prompt follows the player's height, 33
        // above its position.
        if (onHold && !bossReady) {
            // this black sprite dims the screen until the player touches it
            game.batch.draw(overlaySprite, -50, -50, 460, 840);
            drawCentered(game.batch, "HOLD TO PLAY", game.smallFont, player.position.y + 33.0f);
        }

        game.batch.end();
    }

    /**
     * Refreshes the batch projection and camera, then refits the 360 by 740 viewport to the new
     * window, keeping it centred.
     */
    @Override
    public void resize(int width, int height) {
        game.batch.setProjectionMatrix(camera.combined); // updates sprite drawing
        camera.resetViewport();
        viewport.update(width, height, true);
    }


    @Override
    public void resume() {
    }

    /**
     * After a reset, loads every sprite, sound and track and restores the starting values: 60 s,
     * level 1, 3 lives, 1 round, 350 power, spawn slots refilled. A level advance instead raises
     * scrollSpeed by level * 10, so 600 becomes 620 at level 2, and queues level setup.
     */
    @Override
    public void show() {
        if (needsReset) {
            objectsAtlas = game.assets.get("img/objects.atlas", TextureAtlas.class);
            scrollSpeed = 600f;
            gameOverPending = false;
            returnToMenu = false;
            musicVolume = settings.musicVolume;
            sfxVolume = settings.sfxVolume;

            roadSprite = new Sprite(objectsAtlas.findRegion("road"));
            roadSprite.setScale(1.2f, 1.2f);
            barSprite = new Sprite(objectsAtlas.findRegion("bar"));
            powerFillSprite = new Sprite(objectsAtlas.findRegion("yellow"));
            powerFillDoneSprite = new Sprite(objectsAtlas.findRegion("coral"));
            lifeIconSprite = new Sprite(objectsAtlas.findRegion("mustang"));
            ammoIconSprite = new Sprite(objectsAtlas.findRegion("bullet_full"));
            muzzleSprite = new Sprite(objectsAtlas.findRegion("muzzle"));
            lightsSprite = new Sprite(objectsAtlas.findRegion("lights"));
            settingsButton = new Sprite(objectsAtlas.findRegion("settingsButton"));
            timerIcon = new Sprite(objectsAtlas.findRegion("timer"));
            overlaySprite = new Sprite(objectsAtlas.findRegion("black"));
            overlaySprite.setScale(1.2f, 1.2f);

            bannerSprite = new Sprite(game.assets.get("img/pkBanner.png", Texture.class));
            bannerSprite.setBounds(0, 0, 360, 45);
            bannerSprite.setPosition(0, 695);

            explosionAtlas = game.assets.get("img/explosion.atlas", TextureAtlas.class);
            explosionAnimation = new Animation<>(0.033333335f, explosionAtlas.getRegions());

            explosionSound = game.assets.get("snd/explosion.ogg", Sound.class);
            powSound = game.assets.get("snd/pow.ogg", Sound.class);
            enemySound = game.assets.get("snd/enemy.ogg", Sound.class);
            playerSound = game.assets.get("snd/player.ogg", Sound.class);

            level1Music = game.assets.get("music/level1.ogg", Music.class);
            level2Music = game.assets.get("music/level2.ogg", Music.class);
            level3Music = game.assets.get("music/level3.ogg", Music.class);
            level4Music = game.assets.get("music/level4.ogg", Music.class);
            level5Music = game.assets.get("music/level5.ogg", Music.class);

            rampageMusic = game.assets.get("music/rampage.ogg", Music.class);
            bossMusic = game.assets.get("music/boss_fight.ogg", Music.class);

            timer = 60;
            level = 1;
            score = 0;
            scoreText = "Score: " + score;
            basePowerLevel = 350;
            powerLevel = basePowerLevel;
            lives = 3;
            ammo = 1;
            nextLevelScore = 500;
            powerMeter = 0.0f;
            bossMode = false;
            bossHealth = 0;
            explosionActive = false;
            playExplosionAnim = false;

            specialSlots.clear();
            specialSlots.addAll(new Integer[] {0, 1, 2});

            enemySlotsX.clear();
            enemySlotsY.clear();
            enemySlotsX.addAll(new Integer[] {60, 130, 200, 270});
            refillSlots();
        }
        if (levelAdvanced) {
            resetPlayer();
            // adjust scrollspeed per level
            if (level > 1) {
                scrollSpeed += (level * 10);
            }
            // spawn wind effect on level 4
            if (level == 4) spawnWind = true;
            // reset timer
            timer = 60;
            needsLevelInit = true;
        }
    }
}
