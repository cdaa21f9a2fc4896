/*
 * Builds the state that screens share when libGDX calls create: one sprite batch, one asset
 * manager, one camera, seven scaled copies of the built-in font, and one instance of each screen,
 * then shows the loading screen. Each screen receives this game in its constructor, and some also
 * receive the play, loading or menu screen, so construction order matters. The static flags are
 * visible to code that holds no Game reference. pause and resume keep paused in step with the app
 * lifecycle before the base class passes the event on to the current screen.
 */
package com.wordpress.melvevel;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.wordpress.melvevel.camera.GameCamera;
import com.wordpress.melvevel.screens.LevelCompleteScreen;
import com.wordpress.melvevel.screens.LoadingScreen;
import com.wordpress.melvevel.screens.LoseScreen;
import com.wordpress.melvevel.screens.MenuScreen;
import com.wordpress.melvevel.screens.PlayScreen;
import com.wordpress.melvevel.screens.SettingsScreen;
import com.wordpress.melvevel.screens.SettingsScreen2;
import com.wordpress.melvevel.screens.WatchAdScreen;
import com.wordpress.melvevel.screens.WinScreen;

/**
 * Holds what every screen shares (batch, assets, camera, fonts, platform services) and the one
 * instance of each screen; starts on the loading screen, which hands on to the menu.
 */
public class Game extends com.badlogic.gdx.Game {
    /**
     * These flags are static, so every Game instance in one process shares them, and a new launch
     * does not reset them.
     */
    public static boolean paused, awaitingTouch, extraLifeGranted;

    /**
     * This is set once at construction. The desktop launcher passes its own implementation, and
     * the tests pass a recorder.
     */
    public final PlayServices services;
    public SpriteBatch batch;
    public AssetManager assets;
    public GameCamera camera;
    public BitmapFont titleFont, defaultFont, font, bigFont, smallFont, scoreFont, bodyFont;

    public MenuScreen menuScreen;
    public PlayScreen playScreen;
    public SettingsScreen settingsScreen;
    public SettingsScreen2 pauseScreen;
    public LevelCompleteScreen levelScreen;
    public WinScreen winScreen;
    public WatchAdScreen watchAdScreen;
    public LoseScreen gameOverScreen;

    public Game(PlayServices services) {
        this.services = services;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        assets = new AssetManager();
        camera = new GameCamera();
        // This runs before any screen is built below, so no screen sees the camera before its
        // viewport is set.
        camera.resetViewport();

        // libGDX's built-in font, scaled per use.
        titleFont = scaledFont(2f);
        defaultFont = scaledFont(1.1f);
        font = scaledFont(1.3f);
        bigFont = scaledFont(2f);
        smallFont = scaledFont(1f);
        scoreFont = scaledFont(3f);
        bodyFont = scaledFont(1.6f);

        // Each constructor takes screens built above it, so the loading screen must come first,
        // the play screen before the menu, and the menu before settings.
        LoadingScreen loadingScreen = new LoadingScreen(this);
        playScreen = new PlayScreen(this, loadingScreen);
        menuScreen = new MenuScreen(this, playScreen, loadingScreen);
        settingsScreen = new SettingsScreen(this, menuScreen);
        pauseScreen = new SettingsScreen2(this, playScreen, loadingScreen);
        levelScreen = new LevelCompleteScreen(this, playScreen);
        winScreen = new WinScreen(this, playScreen, loadingScreen);
        watchAdScreen = new WatchAdScreen(this, playScreen);
        gameOverScreen = new LoseScreen(this, playScreen, loadingScreen);
        setScreen(loadingScreen);
    }

    /**
     * Each call makes a new BitmapFont, so the seven fields hold separate objects and scaling one
     * leaves the others unchanged.
     */
    private BitmapFont scaledFont(float scale) {
        BitmapFont bitmapFont = new BitmapFont();
        bitmapFont.getData().setScale(scale);
        return bitmapFont;
    }

    @Override
    public void pause() {
        // The flag is set before super.pause, so the current screen's pause already sees it.
        paused = true;
        super.pause();
    }

    @Override
    public void resume() {
        // The flag is cleared before super.resume, so the screen's resume sees play as running.
        paused = false;
        super.resume();
    }
}
