/*
 * Runs the main menu on a 360 by 740 FitViewport, with Start, Settings and Exit buttons that
 * switch the shared Game to another screen or quit. Each show clears the stage and rebuilds the
 * skin, header image, logo, label and buttons. On a first run it also adds an ads notice whose two
 * buttons save the player's choice in the loading screen's preferences. Each render advances and
 * draws the stage, then draws the title and high score over it with the shared batch unless the
 * notice is up. The first hide also disposes the loading screen's logo and shape renderer.
 */
package com.wordpress.melvevel.screens;

import static com.badlogic.gdx.math.Interpolation.pow5Out;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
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
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.wordpress.melvevel.Game;

public class MenuScreen implements Screen {

    /**
     * Rebuilt on every show from the asset manager's UI atlas plus the shared default font, and
     * used by every text button on the screen.
     */
    private Skin skin;
    private TextureAtlas atlas;
    private Image logoImage;
    private Label moreLabel;
    /**
     * Raised when the loading screen reports a first run; show builds the notice from it and then
     * lowers it again.
     */
    public boolean showAds;
    private Image adsImage;
    private TextButton okButton,randomAdsButton;
    /**
     * True while the ads notice is on screen; render then skips the title and high score so they
     * are not drawn over the notice.
     */
    private boolean adsVisible;
    private GlyphLayout layout = new GlyphLayout();
    /**
     * Makes the objects atlas lookup in show happen once; later shows reuse the stored atlas.
     */
    private boolean firstShow = true;
    /**
     * Lets hide dispose the loading screen's resources on the first hide only.
     */
    private boolean needsDispose = true;

    private final Game game;
    private Viewport viewport;
    private Stage stage;
    private ShapeRenderer shapeRenderer;
    private PlayScreen gameState;
    private LoadingScreen store;

    /**
     * Stores references and builds the viewport, stage and shape renderer; the skin and all actors
     * are created later in show, from assets held by game.assets.
     */
    public MenuScreen(Game game, PlayScreen playScreen, LoadingScreen loadingScreen){
        this.game = game;
        viewport = new FitViewport(360,740,game.camera);
        stage = new Stage(viewport);
        shapeRenderer = new ShapeRenderer();
        this.gameState = playScreen;
        this.store = loadingScreen;
    }

    /**
     * Each button starts fully transparent at its set position, then over half a second fades in
     * while sliding 20 units down with a pow5Out ease, so Start settles at y 235, Settings at 175
     * and Exit at 115. An x of 55 with width 250 leaves 55 units on each side of the 360-wide
     * view.
     */
    private void createButtons() {

        Actor startButton = new TextButton("Start", skin,"default");
        startButton.setPosition(55,255);
        startButton.setSize(250,65);
        startButton.addAction(sequence(alpha(0),parallel(fadeIn(.5f), Actions.moveBy(0,-20,.5f, pow5Out))));
        startButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(game.playScreen);
            }
        });

        Actor exitButton = new TextButton("Exit", skin,"default");
        exitButton.setPosition(55,135);
        exitButton.setSize(250,45);
        exitButton.addAction(Actions.sequence(alpha(0),parallel(fadeIn(.5f), Actions.moveBy(0,-20,.5f, pow5Out))));
        exitButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.exit();
            }
        });

        Actor settingsButton = new TextButton("Settings", skin,"default");
        settingsButton.setPosition(55,195);
        settingsButton.setSize(250,45);
        settingsButton.addAction(Actions.sequence(alpha(0),parallel(fadeIn(.5f), Actions.moveBy(0,-20,.5f, pow5Out))));
        settingsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.setScreen(game.settingsScreen);
            }
        });

        stage.addActor(startButton);
        stage.addActor(exitButton);
        stage.addActor(settingsButton);
    }

    /**
     * Called every frame from render, so canRestart on the play screen stays false for as long as
     * the menu is shown.
     */
    private void updateStage(float delta) {
        stage.act(delta);
        gameState.canRestart = false;
    }

    /**
     * Centers on the 360-unit world width: x = (360 - text width) / 2, so a string 200 units wide
     * starts at x 80.
     */
    private void drawCentered(SpriteBatch batch, String str, BitmapFont font, float y){
        layout.setText(font, str);
        font.draw(batch, layout, (360 - layout.width)/2, y);
    }
    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();

    }

    @Override
    public void hide() {
        // Detaching input keeps the hidden stage from receiving touches while another screen is
        // active.
        Gdx.input.setInputProcessor(null);
        // Once needsDispose is cleared, later hides skip this block. An IllegalArgumentException
        // from either dispose is printed, and the second dispose still runs.
        if (needsDispose) {
            try{
                store.logo.dispose();
            }catch (java.lang.IllegalArgumentException except){
                System.out.println("already disposed");
            }
            try{
                store.shapeRenderer.dispose();
            }catch (java.lang.IllegalArgumentException except){
                System.out.println("already disposed");
            }
            System.out.println("loading screen disposed");
            needsDispose = false;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        // With the back key caught, the Android back button is not passed on to the system while
        // the menu is shown.
        Gdx.input.setCatchBackKey(true);
        Gdx.gl.glClearColor(.8f, .88f, .98f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        updateStage(delta);
        // The stage is drawn before the batch text, so the title and high score land on top of the
        // header image and buttons.
        stage.draw();

        game.batch.begin();
        if(!adsVisible) {
            drawCentered(game.batch, "ROAD TO RAGE", game.titleFont, 680);
            drawCentered(game.batch, "High Score: " + store.highScore, game.titleFont, 350);
        }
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
        // isFirstRun stays true until one of the notice buttons is pressed, so a player who leaves
        // the menu without pressing either one gets the notice again on the next show.
        if(store.isFirstRun){
            showAds = true;
        }
        if(firstShow){
            atlas = game.assets.get("img/objects.atlas", TextureAtlas.class);
            firstShow = false;
        }


        Gdx.input.setInputProcessor(stage);
        // Clearing first makes repeated shows replace the old actors rather than stack a second
        // set.
        stage.clear();
        // The atlas regions and the default-font entry are added before load so that the JSON's
        // named references can resolve against them.
        skin = new Skin();
        skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));
        skin.add("default-font",game.defaultFont);
        skin.load(Gdx.files.internal("ui/uiskin.json"));

        Actor startImage = new Image(atlas.findRegion("startImage"));
        startImage.setSize(360, 373);
        // Top-aligns the 373-tall image: on the 740-high stage it sits at y 367 and reaches the
        // top edge.
        startImage.setPosition(0,stage.getHeight()-373);
        stage.addActor(startImage);

        logoImage = new Image(game.assets.get("img/tmd.png", Texture.class));
        logoImage.setPosition(80,0);
        logoImage.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://studio.example");
            }
        });
        moreLabel = new Label("More From Example Games",new Label.LabelStyle(game.defaultFont, Color.BLACK));
        moreLabel.setWidth(200);
        moreLabel.setAlignment(Align.center);
        moreLabel.setPosition(80,15);
        stage.addActor(moreLabel);
        // The logo is added after the label, so it is drawn over the label and gets touches first
        // where the two overlap.
        stage.addActor(logoImage);
        createButtons();

        // These actors are added after the menu buttons, so the notice image and its two buttons
        // are drawn on top and take touches wherever they cover the menu.
        if(showAds){
            adsVisible = true;

            adsImage = new Image(game.assets.get("img/adsMsg.png", Texture.class));
            stage.addActor(adsImage);

            okButton = new TextButton("OK, GOT IT",skin,"default");
            okButton.setSize(150,75);
            okButton.setPosition(105,100);
            okButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Both choices close the notice and clear isFirstRun. They differ only in
                    // the saved "randomAds" value, which is flushed at once so it outlasts a
                    // restart.
                    adsVisible = false;
                    store.isFirstRun = false;
                    store.preferences.putBoolean("randomAds",false);
                    store.preferences.flush();

                    okButton.remove();
                    randomAdsButton.remove();
                    adsImage.remove();
                }
            });

            stage.addActor(okButton);

            randomAdsButton = new TextButton("RANDOM ADS",skin,"default");
            randomAdsButton.setSize(150,40);
            randomAdsButton.setPosition(105,25);
            randomAdsButton.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    adsVisible = false;
                    store.isFirstRun = false;
                    store.preferences.putBoolean("randomAds",true);
                    store.preferences.flush();

                    okButton.remove();
                    randomAdsButton.remove();
                    adsImage.remove();
                }
            });

            stage.addActor(randomAdsButton);
            // Lowering the flag means the notice is built once for each time showAds is raised.
            showAds = false;
        }
    }
}
