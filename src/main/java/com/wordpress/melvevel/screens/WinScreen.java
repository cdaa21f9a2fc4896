/*
 * Win screen. show saves a new local high score, rebuilds the title and two buttons, and picks the
 * first button's label from the PlayScreen's hardcoreMode flag. Each render runs update, which
 * starts the score music on the first frame of a visit and counts the displayed score up to the
 * final one. render then draws a message block chosen by the same flag, followed by the score
 * lines. The first button resets this screen's display state and goes to the menu; Exit quits.
 */
package com.wordpress.melvevel.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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

public class WinScreen implements Screen {
    private final Game game;
    private Viewport viewport;
    private Stage stage;
    private Skin skin;
    private ShapeRenderer shapeRenderer;
    private PlayScreen state;
    private LoadingScreen loadingScreen;
    /**
     * startMusic makes update fetch and start the music once per visit, and the buttons re-arm it.
     * newHighScore is set only by show and cleared by the buttons.
     */
    private boolean startMusic = true, newHighScore, atlasPending = true;
    private Music music;
    /**
     * The score shown on screen, counted up toward state.score.
     */
    private int displayedScore;
    private GlyphLayout layout = new GlyphLayout();
    private TextureAtlas atlas;
    /**
     * The first button is built from this text, so it must be set before createButtons runs;
     * show sets it before building the buttons.
     */
    private String playButtonText = "Hardcore Mode";

    public WinScreen(Game pGame, PlayScreen playScreen, LoadingScreen screen) {
        game = pGame;
        viewport = new FitViewport(360, 740, game.camera);
        stage = new Stage(viewport);
        shapeRenderer = new ShapeRenderer();
        state = playScreen;
        loadingScreen = screen;
    }

    private void createButtons() {
        Actor playButton = new TextButton(playButtonText, skin, "default");
        // The first button sits at y 125 and is 75 tall; Exit sits at y 50 and is 50 tall. Both
        // are 250 wide from x 55.
        playButton.setPosition(55, 125);
        playButton.setSize(250, 75);
        // Event Listener
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Display state is reset so the next visit restarts the music and counts from 0;
                // the PlayScreen itself is not reset here.
                music.stop();
                startMusic = true;
                displayedScore = 0;
                newHighScore = false;
                game.setScreen(game.menuScreen);
            }
        });

        Actor exitButton = new TextButton("Exit", skin, "default");
        exitButton.setPosition(55, 50);
        exitButton.setSize(250, 50);
        // Event Listener
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                music.stop();
                startMusic = true;
                newHighScore = false;
                Gdx.app.exit();
            }
        });

        stage.addActor(playButton);
        stage.addActor(exitButton);
    }

    private void update(float delta) {
        Gdx.input.setCatchBackKey(true);
        if (startMusic) {
            music = game.assets.get("music/score.ogg", Music.class);
            // Quieter settings get a 0.4 boost: 0.3 plays at 0.7, while 0.05 and 0.8 play
            // unchanged.
            if (state.sfxVolume >= 0.1f && state.sfxVolume < 0.6f)
                music.setVolume(state.sfxVolume + 0.4f);
            else
                music.setVolume(state.sfxVolume);
            music.play();
            startMusic = false;
        }
        // Steps of 50 apply while more than 1000 short, 10 while more than 20 short, then 1; at
        // the target the music is stopped each frame. For a final score of 800 the 50-step never
        // applies: steps of 10 reach 780, then steps of 1 reach 800.
        if (displayedScore < (state.score - 1000))
            displayedScore += 50;
        else if (displayedScore < (state.score - 20))
            displayedScore += 10;
        else if (displayedScore >= state.score)
            music.stop();
        else
            displayedScore += 1;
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
        Gdx.gl.glClearColor(.65f, .77f, .87f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        update(delta);

        stage.draw();

        // hardcoreMode picks between a four-line block (y 455 down to 355) and a three-line block
        // (y 455 down to 385). The score lines sit below at 315 and 255 either way.
        game.batch.begin();

        // Text
        if (state.hardcoreMode) {
            drawCenteredText(game.batch, "Congratulations!", game.titleFont, 455);
            drawCenteredText(game.batch, "You have taken the first step ", game.defaultFont, 410);
            drawCenteredText(game.batch, "on your road to recovery.", game.defaultFont, 385);
            drawCenteredText(game.batch, "Now try Hardcore Mode!", game.titleFont, 355);
        }
        else {
            drawCenteredText(game.batch, "Congratulations!", game.titleFont, 455);
            drawCenteredText(game.batch, "You have conquered your Road Rage!", game.defaultFont, 410);
            drawCenteredText(game.batch, "Stay tuned for Insane Mode", game.defaultFont, 385);
        }
        // With a new high score, only the counted score is shown, in the score font. Otherwise the
        // stored high score and this run's score are shown in the body font.
        if (newHighScore) {
            drawCenteredText(game.batch, "New High Score!", game.scoreFont, 315);
            drawCenteredText(game.batch, "" + displayedScore, game.scoreFont, 255);
        } else {
            drawCenteredText(game.batch, "High Score: " + loadingScreen.highScore, game.bodyFont, 315);
            drawCenteredText(game.batch, "Your Score: " + displayedScore, game.bodyFont, 255);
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
        // Only a strictly higher score is written and flushed. highScore is then reread so the
        // cached value matches storage, with a missing key reading as 0.
        if (state.score > loadingScreen.highScore) {
            newHighScore = true;
            loadingScreen.preferences.putInteger("highScore", state.score);
            loadingScreen.preferences.flush();
        }
        loadingScreen.highScore = loadingScreen.preferences.getInteger("highScore");
        Gdx.input.setInputProcessor(stage);
        // Emptied each visit so the title and buttons from earlier visits are not stacked.
        stage.clear();
        skin = new Skin();
        skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));
        skin.add("default-font", game.defaultFont);
        skin.load(Gdx.files.internal("ui/uiskin.json"));

        // Display title
        Image title = new Image(atlas.findRegion("winner"));
        title.setSize(360, 270);
        // The 270-tall title sits at 740 - 270 = 470, flush with the top of the 740-unit world.
        title.setPosition(0, stage.getHeight() - 270);
        stage.addActor(title);
        this.playButtonText = state.hardcoreMode ? "Hardcore Mode" : "Play Again";
        createButtons();
    }
}
