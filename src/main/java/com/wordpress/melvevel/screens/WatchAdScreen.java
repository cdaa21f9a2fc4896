/*
 * Offer screen shown after the player loses: it pauses the play screen's current music, shows a
 * two-line prompt under an image, and offers a rewarded ad or a move to game over. A successful ad
 * sets the game's extra-life flag, reports the reward to services, resumes the track chosen by the
 * play screen's rampage and boss flags, restarts the level and returns to play. A failed ad turns
 * the prompt and button into a retry. hide restores the default prompt so the next visit starts
 * fresh.
 */
package com.wordpress.melvevel.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.wordpress.melvevel.Game;

public class WatchAdScreen implements Screen {
    private Skin skin;
    /**
     * Fetched on the first show only, so the objects atlas must be loaded before this screen first
     * appears.
     */
    private TextureAtlas atlas;

    private GlyphLayout layout = new GlyphLayout();
    /**
     * Starts true so the first act after showing pauses the music once; both click handlers set it
     * back to true for the next visit.
     */
    private boolean shouldPauseMusic = true;

    private boolean firstShow = true;

    /**
     * Drawn at y=390 and y=310; replaced when an ad fails and reset in hide.
     */
    private String messageLine1;
    private String messageLine2;

    //class specific game objects
    private final Game game;
    private Viewport viewport;
    private Stage stage;
    private ShapeRenderer shapeRenderer;

    /**
     * Kept to read the play screen's music tracks and mode flags and to restart its level.
     */
    private PlayScreen gameScreen;

    public WatchAdScreen(final Game game, PlayScreen gameScreen){

        messageLine1 = "Watch ad for ";
        messageLine2 = "an extra life?";

        this.game = game;

        //Game width 360, height 740
        viewport = new FitViewport(360, 740, game.camera);

        stage = new Stage(viewport);

        shapeRenderer = new ShapeRenderer();

        this.gameScreen = gameScreen;

    }

    /**
     * Watch Ad is 75 tall at y=150, larger than Game Over, which is 50 tall at y=50.
     */
    private void addButtons(){

        TextButton watchAdButton = new TextButton("Watch Ad", skin, "default");
        watchAdButton.setPosition(55, 150);
        watchAdButton.setSize(250, 75);
        watchAdButton.addAction(sequence(alpha(0f), parallel(fadeIn(.5f), moveBy(0, -20, .5f, Interpolation.pow5Out))));


        watchAdButton.addListener(new ClickListener(){

            @Override
                public void clicked(InputEvent event, float x, float y) {

                // The boolean from showRewardedAd picks the branch: true grants the life and
                // returns to play, false keeps the player here with a retry message.
                if(game.services.showRewardedAd()) {
                    Game.extraLifeGranted = true;
                    game.services.setAdRewarded(true);
                    //resume whichever track was playing
                    (gameScreen.rampageMode ? gameScreen.rampageMusic : gameScreen.bossMode ? gameScreen.bossMusic : gameScreen.levelMusic).play();
                    gameScreen.restartLevel();
                    // Rearmed so the music is paused again the next time this screen is shown.
                    shouldPauseMusic = true;
                    game.setScreen(game.playScreen);
                }else {
                    messageLine1 = "Unable to load ad";
                    messageLine2 = "";
                    // Only the text changes; the listener stays, so another click retries the ad.
                    watchAdButton.setText("Try Again");
                }
            }
        });

        TextButton gameOverButton = new TextButton("Game Over", skin, "default");
        gameOverButton.setPosition(55, 50);
        gameOverButton.setSize(250, 50);
        gameOverButton.addAction(sequence(alpha(0f), parallel(fadeIn(.5f), moveBy(0, -20, .5f, Interpolation.pow5Out))));

        gameOverButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {

                shouldPauseMusic = true;
                game.setScreen(game.gameOverScreen);
            }
        });

        stage.addActor(watchAdButton);
        stage.addActor(gameOverButton);

        // Adding an actor already on this stage moves it to the end of the draw order, so the
        // Watch Ad button ends up drawn and hit-tested last.
        stage.addActor(gameOverButton);
        stage.addActor(watchAdButton);

    }

    private void actStage(float delta){

        Gdx.input.setCatchBackKey(true);

        // Pauses once per visit, choosing rampage music if rampageMode is set, otherwise boss
        // music if bossMode is set, otherwise level music; the Watch Ad handler resumes by the
        // same rule.
        if(shouldPauseMusic){
            (gameScreen.rampageMode ? gameScreen.rampageMusic : gameScreen.bossMode ? gameScreen.bossMusic : gameScreen.levelMusic).pause();
            shouldPauseMusic = false;
        }

        // Cleared every frame while this screen is active, so both flags are false whenever the
        // player goes back to play.
        gameScreen.returnToMenu = false;
        gameScreen.gameOverPending = false;

        stage.act(delta);
    }

    private void drawCenteredText(SpriteBatch batch, String s, BitmapFont f, float y ){
        layout.setText(f, s);
        f.draw(batch, layout, (360f - layout.width) / 2, y);

    }

    @Override
    public void dispose()
    {
        stage.dispose();
        shapeRenderer.dispose();
    }

    @Override
    public void hide() {

        // Restores the default prompt in case an ad failure replaced it.
        messageLine1 = "Watch ad for ";
        messageLine2 = "an extra life?";

        Gdx.input.setInputProcessor(null);

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void render(float delta)
    {
        Gdx.gl.glClearColor(.22f, .22f, .77f, 1);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);



        //update stage
        actStage(delta);
        stage.draw();

        game.batch.begin();
            drawCenteredText(game.batch, messageLine1, game.titleFont, 390);
            drawCenteredText(game.batch, messageLine2, game.titleFont, 310);
        game.batch.end();

    }

    @Override
    public void resize(int width, int height)
    {

        viewport.update(width, height);

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void show() {

        // The atlas lookup happens once; later shows reuse the stored reference.
        if(firstShow){
            atlas = game.assets.get("img/objects.atlas", TextureAtlas.class);
            firstShow = false;
        }

        // Hides the play screen's HUD while the offer is shown.
        gameScreen.showHud = false;

        Gdx.input.setInputProcessor(stage);
        // Removes the last visit's image and buttons before rebuilding them.
        stage.clear();

        skin = new Skin();

        skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));

        skin.add("default-font", game.defaultFont);

        skin.load(Gdx.files.internal("ui/uiskin.json"));

        Image titleImage = new Image(atlas.findRegion("tmdPump"));
        titleImage.setSize(360, 256);
        // Puts the top of the 256-tall image 50 units below the stage's top: on the 740-high stage
        // it sits at y=434, so its top is at 690.
        titleImage.setPosition(0, stage.getHeight() - 306);

        stage.addActor(titleImage);

        addButtons();

    }
}
