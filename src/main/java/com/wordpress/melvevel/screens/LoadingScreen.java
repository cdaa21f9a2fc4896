/*
 * Boot screen that queues the game's atlases, textures, sounds and music on the shared asset
 * manager, then switches to the menu screen once they are loaded. While loading it draws an eased
 * progress bar under the logo. The constructor opens the preferences store, marks a first run and
 * passes the stored ads flag to the services object. show then reads the high score and volumes,
 * resets progress and queues assets, and each render call advances loading before drawing, so show
 * must run before the first frame.
 */
package com.wordpress.melvevel.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.wordpress.melvevel.Game;

public class LoadingScreen implements Screen {

    //class specific game objects

    private final Game game;
    /**
     * Draws the progress bar; show sets its projection from the game camera.
     */
    public ShapeRenderer shapeRenderer;

    public Preferences preferences;
    /**
     * Read in show, defaulting to 0.5 for music and 0.4 for effects when nothing is stored.
     */
    public float musicVolume;
    public float sfxVolume;
    /**
     * Set true only when the constructor finds the marker key absent; otherwise stays false.
     */
    public boolean isFirstRun;

    public int highScore;

    /**
     * Displayed fraction from 0 to 1, which trails the asset manager's real progress instead of
     * jumping to it.
     */
    private float loadProgress;

    public Texture logo;

    public LoadingScreen(final Game g) {

        preferences = Gdx.app.getPreferences("game preferences");
        logo = new Texture(Gdx.files.internal("img/logo.png"));

        this.game = g;
        shapeRenderer = new ShapeRenderer();

        // The marker is written and flushed on the first launch, so later launches find it and
        // leave isFirstRun false.
        if (!preferences.contains("randomAds22234")) {
            isFirstRun = true;
            preferences.putBoolean("randomAds22234", false);
            preferences.flush();
        }

        // Defaults to true when the randomAds key has never been stored.
        game.services.setRandomAds(preferences.getBoolean("randomAds", true));

    }

    private void loadAssets(){

        //TextureAtlas for all textures
        game.assets.load("img/objects.atlas", TextureAtlas.class);
        game.assets.load("img/explosion.atlas", TextureAtlas.class);
        game.assets.load("img/mustangSide.atlas", TextureAtlas.class);
        game.assets.load("img/carFire.atlas", TextureAtlas.class);
        game.assets.load("ui/uiskin.atlas", TextureAtlas.class);



        game.assets.load("img/tmd.png", Texture.class);
        game.assets.load("img/adsMsg.png", Texture.class);

        game.assets.load("img/pkBanner.png", Texture.class);

        game.assets.load("snd/explosion.ogg", Sound.class);
        game.assets.load("snd/enemy.ogg", Sound.class);
        game.assets.load("snd/player.ogg", Sound.class);
        game.assets.load("snd/pow.ogg", Sound.class);
        game.assets.load("snd/shot.ogg", Sound.class);

        // Queues level1.ogg to level5.ogg, since the bound 6 is exclusive.
        for(int i = 1; i < 6; i++)
            game.assets.load("music/level" + i + ".ogg", Music.class);

        game.assets.load("music/rampage.ogg", Music.class);
        game.assets.load("music/boss_fight.ogg", Music.class);
        game.assets.load("music/exhaust.ogg", Music.class);
        game.assets.load("music/score.ogg", Music.class);
    }

    private void updateLoading(float delta) {

        // Covers 10% of the remaining gap each frame: from 0 toward a real progress of 0.5 it goes
        // to 0.05, then 0.095, so the bar eases in.
        loadProgress = MathUtils.lerp(loadProgress, game.assets.getProgress(), 0.1f);

        // update() loads a slice and returns true once the queue is empty; the switch also waits
        // until the eased bar is within 0.001 of the real value, so the bar visibly fills before
        // leaving.
        if(game.assets.update()) {
            if (loadProgress >= game.assets.getProgress() - 0.001f) {

                game.setScreen(game.menuScreen);
            }
        }
    }

    @Override
    public void show() {
        // Gives 0 when no high score has been stored.
        highScore = preferences.getInteger("highScore");

        musicVolume = preferences.getFloat("musicVolume", 0.5f);
        sfxVolume = preferences.getFloat("sfxVolume", 0.4f);

        shapeRenderer.setProjectionMatrix(game.camera.combined);

        // Reset before queuing so the bar starts empty each time the screen is shown.
        loadProgress = 0f;
        loadAssets();


    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(.9f,.48f,.31f,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        updateLoading(delta);


        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(Color.BLACK);

            // Black track spanning the viewport width minus 10-unit margins; the yellow fill is
            // scaled by loadProgress, so a 360-wide viewport at 0.5 gives a 170-wide fill.
            shapeRenderer.rect(10, 250, game.camera.viewportWidth - 20, 7);

            shapeRenderer.setColor(Color.YELLOW);
            shapeRenderer.rect(10, 250, (game.camera.viewportWidth - 20) * loadProgress, 7);

        shapeRenderer.end();


        game.batch.begin();

            game.batch.draw(logo, 0, 259, 360, 225);

        game.batch.end();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

        // Clears the global input processor when the screen is left.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {

    }
}
