/*
 * Game-over screen. show records the score with game services and local preferences, stops the
 * PlayScreen's current music track, and rebuilds the title and three buttons. Each render then
 * runs update: on the first frame of a visit it starts the score music and the burning-car
 * animation, and on every frame it counts the displayed score up toward the final one. Play resets
 * the PlayScreen and returns to the menu, re-arming the per-visit setup; Exit quits the app and
 * Leaderboard opens the game services leaderboard.
 */
package com.wordpress.melvevel.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.wordpress.melvevel.Game;

public class LoseScreen implements Screen {
    private final Game game;
    private Viewport viewport;
    private Stage stage;
    private Skin skin;
    private ShapeRenderer shapeRenderer;
    private PlayScreen state;
    private LoadingScreen loadingScreen;
    /**
     * show only ever sets newHighScore to true; the Play and Exit buttons clear it. musicPending
     * makes update load the music and animation once per visit.
     */
    private boolean newHighScore, musicPending = true, atlasPending = true;
    /**
     * The score shown on screen, counted up toward state.score; it is separate from the real
     * score.
     */
    private int score;
    private Music music;
    private Animation<TextureRegion> carAnimation;
    private float stateTime;
    private GlyphLayout layout = new GlyphLayout();
    private TextureAtlas atlas;

    public LoseScreen(Game pGame, PlayScreen playScreen, LoadingScreen screen) {
        game = pGame;
        viewport = new FitViewport(360, 740, game.camera);
        stage = new Stage(viewport);
        shapeRenderer = new ShapeRenderer();
        state = playScreen;
        loadingScreen = screen;
    }

    private void createButtons() {
        Actor playButton = new TextButton("Play", skin, "default");
        // Buttons are stacked with Play at y 175, Leaderboard at 100 and Exit at 25, each 250 wide
        // from x 55, which centres them in the 360-wide world.
        playButton.setPosition(55, 175);
        playButton.setSize(250, 50);
        // Event Listener
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Display state is reset so the next visit counts from 0 and update reloads the
                // music and animation.
                newHighScore = false;
                music.stop();
                musicPending = true;
                score = 0;
                state.resetGame();
                state.needsLevelInit = true;
                game.setScreen(game.menuScreen);
            }
        });

        Actor exitButton = new TextButton("Exit", skin, "default");
        exitButton.setPosition(55, 25);
        exitButton.setSize(250, 50);
        // Event Listener
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                newHighScore = false;
                music.stop();
                musicPending = true;
                Gdx.app.exit();
            }
        });
        Actor leaderboardButton = new TextButton("Leaderboard", skin, "default");
        leaderboardButton.setPosition(55, 100);
        leaderboardButton.setSize(250, 50);
        // Event Listener
        leaderboardButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.services.showLeaderboard();
            }
        });
        stage.addActor(leaderboardButton);
        stage.addActor(playButton);
        stage.addActor(exitButton);
    }

    private void update(float delta) {
        if (musicPending) {
            music = game.assets.get("music/score.ogg", Music.class);
            // Quieter settings get a 0.4 boost: 0.3 plays at 0.7, while 0.05 and 0.8 play
            // unchanged.
            if (state.sfxVolume >= 0.1f && state.sfxVolume < 0.6f)
                music.setVolume(state.sfxVolume + 0.4f);
            else 
                music.setVolume(state.sfxVolume);
            music.play();
            TextureAtlas carFireAtlas = game.assets.get("img/carFire.atlas", TextureAtlas.class);
            carAnimation = new Animation<>(0.1f, carFireAtlas.getRegions());
            musicPending = false;
        }
        stateTime += Gdx.graphics.getDeltaTime();
        // Counts up fast, then slows: steps of 50 while more than 1000 short, 10 while more than
        // 20 short, then 1. For a final score of 2530 it goes from 0 to 1550 by 50, to 2510 by 10,
        // then to 2530 by 1, never overshooting. At the target the music is stopped on every
        // frame.
        if (score < state.score - 1000)
            score += 50;
        else if (score < state.score - 20)
            score += 10;
        else if (score >= state.score)
            music.stop();
        else
            score += 1;
        stage.act(delta);
        state.canRestart = false;
    }

    private void drawCenteredText(SpriteBatch spriteBatch, String message, BitmapFont font, float y) {
        layout.setText(font, message);
        font.draw(spriteBatch, layout, (360 - layout.width) / 2, y);
    }

    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
        music.dispose();
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        Gdx.input.setCatchBackKey(true);
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        update(delta);

        stage.draw();

        game.batch.begin();

        // Draw burning car animation
        game.batch.draw(carAnimation.getKeyFrame(stateTime, true), 120, 480, 64, 128);

        // Text
        if (newHighScore) {
            drawCenteredText(game.batch, "New High Score!", game.scoreFont, 340);
            drawCenteredText(game.batch, "" + score, game.scoreFont, 280);
        } else {
            drawCenteredText(game.batch, "High Score: " + loadingScreen.highScore, game.bodyFont, 340);
            drawCenteredText(game.batch, "Your Score: " + score, game.bodyFont, 280);
        }

        game.batch.end();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        if (atlasPending) {
            atlas = game.assets.get("img/objects.atlas", TextureAtlas.class);
            atlasPending = false;
        }
        // The score is submitted on every visit, before the local high-score check.
        game.services.submitScore(state.score);
        // Only a strictly higher score is saved, and flush writes the preferences to storage.
        if (state.score > loadingScreen.highScore) {
            newHighScore = true;
            loadingScreen.preferences.putInteger("highScore", state.score);
            loadingScreen.preferences.flush();
        }
        // Reread in every case so the cached highScore matches what is stored; a missing key reads
        // as 0.
        loadingScreen.highScore = loadingScreen.preferences.getInteger("highScore");
        Gdx.input.setInputProcessor(stage);
        // Emptied each visit, and the skin rebuilt, so actors from earlier visits are not stacked.
        stage.clear();
        skin = new Skin();
        skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));
        skin.add("default-font", game.defaultFont);
        skin.load(Gdx.files.internal("ui/uiskin.json"));

        // Display title
        Image title = new Image(atlas.findRegion("wreck"));
        title.setSize(360, 367);
        // With a world height of 740, the 367-tall title sits at 373, flush with the top.
        title.setPosition(0, stage.getHeight() - 367);
        stage.addActor(title);
        createButtons();
        (state.rampageMode ? state.rampageMusic : state.bossMode ? state.bossMusic : state.levelMusic).stop();
    }
}
