/*
 * Settings menu built from scene2d buttons on a 360x740 fit viewport. show builds a skin from the
 * loaded UI atlas and the game's default font, clears the stage and adds seven buttons, each of
 * which fades in and slides down. Clicks go to the game's services object for leaderboard,
 * achievements, sign-out and sign-in, open external web pages, or return to the menu screen.
 * render advances and draws the stage, then draws a centred title with the shared sprite batch.
 * The stage receives input only between show and hide, and show needs the UI atlas already loaded.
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
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.wordpress.melvevel.Game;

public class SettingsScreen implements Screen {
    /**
     * Rebuilt on every show from the loaded atlas and the JSON file.
     */
    private Skin skin;

    /**
     * Reused to measure text for centring, so no layout object is created per draw.
     */
    private GlyphLayout layout = new GlyphLayout();

    //class specific game objects
    private final Game game;
    private Viewport viewport;
    private Stage stage;
    private ShapeRenderer shapeRenderer;

    public SettingsScreen(final Game game, MenuScreen screen){

        this.game = game;

        //Game width 360, height 740
        viewport = new FitViewport(360, 740, game.camera);

        // The stage uses the fit viewport, so button coordinates below are in the 360x740 virtual
        // space and resize only needs to update the viewport.
        stage = new Stage(viewport);

        shapeRenderer = new ShapeRenderer();

    }

    /**
     * Buttons stack from y=540 down to y=60 in 80-unit steps, all 250 wide at x=55, which leaves
     * 55 on each side of the 360-wide area.
     */
    private void addButtons(){

        TextButton leaderBoardButton = new TextButton("Leaderboard", skin, "default");
        leaderBoardButton.setPosition(55, 540);
        leaderBoardButton.setSize(250, 55);
        // Each button starts fully transparent, then fades in over 0.5 s while moving 20 units
        // down with a fast-then-slow ease, so it settles 20 units below the position set above.
        leaderBoardButton.addAction(sequence(alpha(0f), parallel(fadeIn(.5f), moveBy(0, -20, .5f, Interpolation.pow5Out))));

        leaderBoardButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Hands off to the platform services object; nothing here checks the outcome.
                game.services.showLeaderboard();
            }
        });
        stage.addActor(leaderBoardButton);


        TextButton achievementsButton = new TextButton("Achievements", skin, "default");
        achievementsButton.setPosition(55, 460);
        achievementsButton.setSize(250, 55);
        achievementsButton.addAction(sequence(alpha(0f), parallel(fadeIn(.5f), moveBy(0, -20, .5f, Interpolation.pow5Out))));

        achievementsButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.services.showAchievements();
            }
        });
        stage.addActor(achievementsButton);


        TextButton logOutButton = new TextButton("Log Out", skin, "default");
        logOutButton.setPosition(55, 380);
        logOutButton.setSize(250, 55);
        logOutButton.addAction(sequence(alpha(0f), parallel(fadeIn(.5f), moveBy(0, -20, .5f, Interpolation.pow5Out))));

        logOutButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.services.signOut();
            }
        });
        stage.addActor(logOutButton);

        TextButton logInButton = new TextButton("Log In", skin, "default");
        logInButton.setPosition(55, 300);
        logInButton.setSize(250, 55);
        logInButton.addAction(sequence(alpha(0f), parallel(fadeIn(.5f), moveBy(0, -20, .5f, Interpolation.pow5Out))));

        logInButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.services.signIn();
            }
        });
        stage.addActor(logInButton);


        TextButton privacyButton = new TextButton("Privacy Policy", skin, "default");
        privacyButton.setPosition(55, 220);
        privacyButton.setSize(250, 55);
        privacyButton.addAction(sequence(alpha(0f), parallel(fadeIn(.5f), moveBy(0, -20, .5f, Interpolation.pow5Out))));

        privacyButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the page through the libGDX net module, which hands it to the system
                // browser.
                Gdx.net.openURI("https://studio.example/2019/04/11/privacy-policy/");
            }
        });
        stage.addActor(privacyButton);

        TextButton creditButton = new TextButton("Credits", skin, "default");
        creditButton.setPosition(55, 140);
        creditButton.setSize(250, 55);
        creditButton.addAction(sequence(alpha(0f), parallel(fadeIn(.5f), moveBy(0, -20, .5f, Interpolation.pow5Out))));

        creditButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://studio.example/2019/02/27/road-to-rage-credits/");
            }
        });
        stage.addActor(creditButton);


        TextButton backButton = new TextButton("Back", skin, "default");
        backButton.setPosition(55, 60);
        backButton.setSize(250, 55);
        backButton.addAction(sequence(alpha(0f), parallel(fadeIn(.5f), moveBy(0, -20, .5f, Interpolation.pow5Out))));

        backButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Returns to the shared menu instance; hide then clears the input processor.
                game.setScreen(game.menuScreen);
            }
        });
        stage.addActor(backButton);


    }

    private void actStage(float delta){

        // Set every frame so the Android back key is caught by the app instead of closing it while
        // this screen is up.
        Gdx.input.setCatchBackKey(true);

        stage.act(delta);
    }

    private void drawCenteredText(SpriteBatch batch, String s, BitmapFont f, float y ){
        layout.setText(f, s);
        // Centres against the fixed 360-unit width: a 200-wide string starts at x=80.
        f.draw(batch, layout, (360f - layout.width) / 2, y);

    }

    @Override
    public void dispose()
    {
        // Frees the stage and the shape renderer created in the constructor.
        stage.dispose();
        shapeRenderer.dispose();
    }

    @Override
    public void hide() {

        Gdx.input.setInputProcessor(null);

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void render(float delta)
    {
        Gdx.gl.glClearColor(.8f, .88f, .98f, 1);

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);



        //update stage
        actStage(delta);
        // The stage is drawn first so the title drawn after it appears on top.
        stage.draw();

        game.batch.begin();
            drawCenteredText(game.batch, "SETTINGS", game.titleFont, 665);
        game.batch.end();

    }

    @Override
    public void resize(int width, int height)
    {

        // Refits the virtual area to the new window so drawing and touch mapping follow the new
        // size.
        viewport.update(width, height);

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void show() {

        Gdx.input.setInputProcessor(stage);
        // Removes the previous visit's buttons so addButtons doesn't add duplicates.
        stage.clear();

        skin = new Skin();

        // Atlas regions and the font are registered before the JSON is parsed, so the styles it
        // defines can look them up by name.
        skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));

        skin.add("default-font", game.defaultFont);

        skin.load(Gdx.files.internal("ui/uiskin.json"));

        addButtons();

    }
}
