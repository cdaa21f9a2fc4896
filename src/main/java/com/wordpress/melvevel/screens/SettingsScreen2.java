/*
 * Runs the settings screen shown over a paused game. On show it pauses whichever of the rampage,
 * boss or level tracks is current and hides the HUD. Its plus and minus buttons step the play
 * screen's music and SFX volumes by 0.1 within 0 to 1. Continue, or the back key after a short
 * delay, resumes the same track, saves both volumes and returns to the play screen. Restart saves
 * the volumes and calls resetGame before switching. Both exits write the volumes to preferences,
 * flush, and read them back into the loading screen's fields.
 */
package com.wordpress.melvevel.screens;

import static com.badlogic.gdx.math.Interpolation.pow5Out;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.wordpress.melvevel.Game;

public class SettingsScreen2 implements Screen {

    private Skin skin;
    private TextureAtlas atlas;
    private GlyphLayout layout = new GlyphLayout();
    private boolean firstShow = true;
    /**
     * Counts render calls since the last show; the back key only acts once the count passes 10, so
     * for the first 11 frames a back key still held as the screen appears is ignored.
     */
    private int exitTimer = 0;

    private final Game game;
    private Viewport viewport;
    private Stage stage;
    private ShapeRenderer shapeRenderer;
    private PlayScreen gameState;
    private LoadingScreen store;

    /**
     * Builds only the viewport, stage and shape renderer; the skin and actors are created in show.
     */
    public SettingsScreen2(Game game, PlayScreen playScreen, LoadingScreen loadingScreen){
        this.game = game;
        viewport = new FitViewport(360,740,game.camera);
        stage = new Stage(viewport);
        shapeRenderer = new ShapeRenderer();
        this.gameState = playScreen;
        this.store = loadingScreen;
    }

    /**
     * Continue fades in and slides from y 150 down to 130 like the menu buttons; Restart at y 50
     * has no action and stays where it is placed.
     */
    private void createButtons() {

        Actor continueButton = new TextButton("Continue", skin,"default");
        continueButton.setPosition(55,150);
        continueButton.setSize(250,50);
        continueButton.addAction(Actions.sequence(alpha(0),parallel(fadeIn(.5f), Actions.moveBy(0,-20,.5f, pow5Out))));
        continueButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The track is picked in the same rampage, boss, level order that show used to
                // pause it, so the track resumed is the one that was paused.
                if(gameState.rampageMode) {
                    gameState.rampageMusic.setVolume(gameState.musicVolume);
                    gameState.rampageMusic.play();
                }else if (gameState.bossMode){
                    gameState.bossMusic.setVolume(gameState.musicVolume);
                    gameState.bossMusic.play();
                }else {
                    gameState.levelMusic.setVolume(gameState.musicVolume);
                    gameState.levelMusic.play();
                }
                // The volumes are written and flushed, then read back into the loading screen's
                // fields, so those fields match what was just saved.
                store.preferences.putFloat("musicVolume", gameState.musicVolume);
                store.preferences.putFloat("sfxVolume", gameState.sfxVolume);
                store.preferences.flush();
                store.sfxVolume = store.preferences.getFloat("sfxVolume");
                store.musicVolume = store.preferences.getFloat("musicVolume");

                gameState.levelReady = false;
                game.setScreen(game.playScreen);
            }
        });

        Actor restartButton = new TextButton("Restart", skin,"default");
        restartButton.setPosition(55,50);
        restartButton.setSize(250,50);
        restartButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                store.preferences.putFloat("musicVolume", gameState.musicVolume);
                store.preferences.putFloat("sfxVolume", gameState.sfxVolume);
                store.preferences.flush();
                store.sfxVolume = store.preferences.getFloat("sfxVolume");
                store.musicVolume = store.preferences.getFloat("musicVolume");
                // Unlike Continue, Restart resumes no music track here and leaves levelReady
                // alone; it calls resetGame before handing over to the play screen.
                gameState.resetGame();
                game.setScreen(game.playScreen);
            }
        });

        stage.addActor(restartButton);
        stage.addActor(continueButton);
    }

    /**
     * Runs each frame before the stage is drawn. The back key path repeats Continue's steps in
     * order: resume the matching track, save and reload both volumes, clear levelReady and switch
     * screens.
     */
    private void handleInput(float delta) {
        Gdx.input.setCatchBackKey(true);
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && exitTimer > 10) {
            if(gameState.rampageMode) {
                gameState.rampageMusic.setVolume(gameState.musicVolume);
                gameState.rampageMusic.play();
            }else if (gameState.bossMode){
                gameState.bossMusic.setVolume(gameState.musicVolume);
                gameState.bossMusic.play();
            }else {
                gameState.levelMusic.setVolume(gameState.musicVolume);
                gameState.levelMusic.play();
            }

            store.preferences.putFloat("musicVolume", gameState.musicVolume);
            store.preferences.putFloat("sfxVolume", gameState.sfxVolume);
            store.preferences.flush();
            store.sfxVolume = store.preferences.getFloat("sfxVolume");
            store.musicVolume = store.preferences.getFloat("musicVolume");
            gameState.levelReady = false;
            game.setScreen(game.playScreen);
            // show also zeroes the counter, so the 10-frame guard applies on every entry to this
            // screen.
            exitTimer = 0;
        }
        // The stage is advanced here rather than in render, so button fades and slides progress
        // only through this call.
        exitTimer++;
        stage.act(delta);
    }

    /**
     * Uses the same centering as the menu: x = (360 - text width) / 2, so a 120-wide string starts
     * at x 120.
     */
    private void drawCentered(SpriteBatch batch, String str, BitmapFont font, float y){
        layout.setText(font, str);
        font.draw(batch, layout, (360 - layout.width)/2, y);
    }


    /**
     * Places a 25 by 25 button that fades in and slides 20 units down, and wires it to add
     * musicInc to the music volume and sfxInc to the SFX volume. show passes 0.1 or -0.1 for one
     * of them and 0 for the other. Each sum is clamped to [0, 1]: 0.95 plus 0.1 gives 1.05, which
     * becomes 1, and 0.05 minus 0.1 gives -0.05, which becomes 0.
     */
    private void addVolumeButton(TextButton button, float x, float y, final float musicInc, final float sfxInc){
        button.setPosition(x,y);
        button.setSize(25,25);
        button.addAction(sequence(alpha(0),parallel(fadeIn(.5f), Actions.moveBy(0,-20,.5f, pow5Out))));
        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Float steps of 0.1 may leave values such as 0.70000005 or 0.79999995. The display
                // rounds, so 0.79999995 shows as 8.
                gameState.musicVolume += musicInc;
                if(gameState.musicVolume > 1){
                    gameState.musicVolume = 1;
                }
                if(gameState.musicVolume < 0){
                    gameState.musicVolume = 0;
                }
                gameState.sfxVolume += sfxInc;
                if(gameState.sfxVolume > 1){
                    gameState.sfxVolume = 1;
                }
                if(gameState.sfxVolume < 0){
                    gameState.sfxVolume = 0;
                }

            }
        });
        stage.addActor(button);
    }
    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();

    }

    @Override
    public void hide() {
        // Detaching input keeps this stage from receiving touches after another screen takes over.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(.22f, .22f, .77f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        handleInput(delta);

        // The stage is drawn first so the headings and volume numbers appear on top of the image
        // and buttons.
        stage.draw();

        game.batch.begin();
        drawCentered(game.batch, "Settings", game.titleFont, 420);
        drawCentered(game.batch, "Music Volume: ", game.titleFont, 365);
        // Shows the volume on a 0 to 10 scale, rounded to the nearest step.
        drawCentered(game.batch, "" + Math.round(gameState.musicVolume*10), game.titleFont, 325);
        drawCentered(game.batch, "SFX Volume: ", game.titleFont, 285);
        drawCentered(game.batch, "" + Math.round(gameState.sfxVolume*10), game.titleFont, 245);
        game.batch.end();

    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width,height);
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        if(firstShow){
            atlas = game.assets.get("img/objects.atlas", TextureAtlas.class);
            firstShow = false;
        }
        exitTimer = 0;
        // The HUD flag is cleared on every show while this screen covers the game.
        gameState.showHud = false;

        Gdx.input.setInputProcessor(stage);
        stage.clear();
        // As on the menu, the regions and the default-font entry are added before load so that the
        // JSON's named references resolve.
        skin = new Skin();
        skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));
        skin.add("default-font",game.defaultFont);
        skin.load(Gdx.files.internal("ui/uiskin.json"));

        Actor tmdPump = new Image(atlas.findRegion("tmdPump"));
        tmdPump.setSize(360, 256);
        // On the 740-high stage this puts the image at y 434; with a height of 256 its top edge
        // sits at 690, leaving 50 units above it.
        tmdPump.setPosition(0,stage.getHeight()-306);
        stage.addActor(tmdPump);

        createButtons();

        // The minus buttons at x 60 and the plus buttons at x 275 (right edge 300) bracket the
        // centered numbers. The music pair starts at y 320 and the SFX pair at y 240, and each
        // slides down to 300 and 220.
        TextButton downMusicButton = new TextButton("-",skin,"default");
        addVolumeButton(downMusicButton, 60,320,-.1f,0);

        TextButton upMusicButton = new TextButton("+",skin,"default");
        addVolumeButton(upMusicButton, 275,320,.1f,0);

        TextButton downSFXButton = new TextButton("-",skin,"default");
        addVolumeButton(downSFXButton, 60,240,0,-.1f);

        TextButton upSFXButton = new TextButton("+",skin,"default");
        addVolumeButton(upSFXButton, 275,240,0,.1f);

        // Only one track is paused, chosen in the order rampage, boss, then level; the Continue
        // and back key paths resume in that same order.
        if(gameState.rampageMode){
            gameState.rampageMusic.pause();
        }else if(gameState.bossMode){
            gameState.bossMusic.pause();
        }else{
            gameState.levelMusic.pause();
        }
    }
}
