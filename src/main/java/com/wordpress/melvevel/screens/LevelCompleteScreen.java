/*
 * Level-complete screen. A car animation drives in from the right past three cones, pauses at
 * mid-screen, then drives off to the left, under a title image, two fading buttons and the score.
 * render calls update, which moves the car one unit per frame while moving is set. When
 * PlayScreen's canRestart flag is set, update does a one-time setup of the car, cone and engine
 * music and then clears the flag. The screen returns to the menu through the Continue button or
 * once the car is far enough off the left edge.
 */
package com.wordpress.melvevel.screens;

import static com.badlogic.gdx.math.Interpolation.pow5Out;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

public class LevelCompleteScreen implements Screen {
    private final Game game;
    private Viewport viewport;
    private boolean moving = true, atlasPending = true;
    private Stage stage;
    private Skin skin;
    private Animation<TextureRegion> carAnimation;
    private GlyphLayout layout = new GlyphLayout();
    private ShapeRenderer shapeRenderer;
    private Sprite carSprite;
    private TextureAtlas atlas;
    private Music music;
    /**
     * carX is the car's left edge in world units. scrollSpeed is subtracted once per frame without
     * scaling by delta, so the car's speed follows the frame rate.
     */
    private float stateTime = 0, carX = 410, scrollSpeed = 1;
    private PlayScreen state;

    public LevelCompleteScreen(Game pGame, PlayScreen playScreen) {
        game = pGame;
        viewport = new FitViewport(360, 740, game.camera);
        stage = new Stage(viewport);
        shapeRenderer = new ShapeRenderer();
        state = playScreen;
    }

    private void createButtons() {
        Actor continueButton = new TextButton("Continue", skin, "default");
        continueButton.setPosition(55, 150);
        continueButton.setSize(250, 75);
        // The button starts invisible, then over half a second fades in while sliding 20 units
        // down with a pow5Out ease.
        continueButton.addAction(sequence(Actions.alpha(0), parallel(fadeIn(.5f), moveBy(0, -20, .5f, pow5Out))));
        // Event Listener
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click does one of three things. A stopped car resumes. A car still right of
                // centre jumps to 180.9, so the next frame's 179.9 falls in the stop window. A car
                // already past centre ends the screen, stopping the looping music first.
                if (!moving) moving = true;
                else if (carX > 180) carX = 180.9f;
                else {
                    music.setLooping(false);
                    music.stop();
                    game.setScreen(game.menuScreen);
                }
            }
        });
        Actor exitButton = new TextButton("Exit", skin, "default");
        exitButton.setPosition(55, 50);
        exitButton.setSize(250, 75);
        exitButton.addAction(sequence(Actions.alpha(0), parallel(fadeIn(.5f), moveBy(0, -20, .5f, pow5Out))));
        // Event Listener
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.exit();
            }
        });
        stage.addActor(continueButton);
        stage.addActor(exitButton);
    }

    private void drawRoadSprites(float x) {
        for (int i = 0; i < 3; i++) {
            // The cones land at x 164, 230 and 296, at y 442, which is 15 units below the car's y
            // of 457.
            game.batch.draw(carSprite, x, 442);
            x += 66;
        }
    }

    private void drawCenteredText(SpriteBatch spriteBatch, String message, BitmapFont font, float y) {
        layout.setText(font, message);
        font.draw(spriteBatch, layout, (360 - layout.width) / 2, y);
    }

    private void update(float delta) {
        Gdx.input.setCatchBackKey(true);
        stage.act(delta);
        if (moving) {
            carX -= scrollSpeed;
            stateTime += Gdx.graphics.getDeltaTime();
        }
        // render draws carAnimation and carSprite, which are only created here. So canRestart must
        // be true on the first update after show. That frame also sets the car's start to x 370.
        if (state.canRestart) {
            carX = 370;
            TextureAtlas mustangSideAtlas = game.assets.get("img/mustangSide.atlas", TextureAtlas.class);
            carAnimation = new Animation<>(0.1f, mustangSideAtlas.getRegions());
            carSprite = new Sprite(atlas.findRegion("cone"));
            music = game.assets.get("music/exhaust.ogg", Music.class);
            music.setLooping(true);
            music.setVolume(state.sfxVolume);
            music.play();
        }
        // Cleared after the check, so the setup and music start run once even though update runs
        // every frame.
        state.canRestart = false;

        // Car pauses once it reaches the middle of the screen
        if (carX <= 180 && carX > 179.1f) moving = false;
        // Once the car is 150 units past the left edge, the screen leaves on its own with the same
        // music shutdown as the third Continue case.
        if (carX < -150) {
            music.setLooping(false);
            music.stop();
            game.setScreen(game.menuScreen);
        }
    }

    @Override
    public void dispose() {
        stage.dispose();
        shapeRenderer.dispose();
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
        Gdx.gl.glClearColor(.22f, .22f, .77f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        update(delta);

        // The stage's title and buttons are drawn first, so the car, cones and text drawn by the
        // batch appear on top of them.
        stage.draw();

        game.batch.begin();

        game.batch.draw(carAnimation.getKeyFrame(stateTime, true), carX, 457);
        drawRoadSprites(164);

        // Text
        drawCenteredText(game.batch, "Level Complete!", game.titleFont, 390);
        drawCenteredText(game.batch, "Score: " + state.score, game.titleFont, 320);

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
        Gdx.input.setInputProcessor(stage);
        stage.clear();
        skin = new Skin();
        skin.addRegions(game.assets.get("ui/uiskin.atlas", TextureAtlas.class));
        skin.add("default-font", game.defaultFont);
        skin.load(Gdx.files.internal("ui/uiskin.json"));

        // Display title
        Image title = new Image(atlas.findRegion("tmdPump"));
        title.setSize(360, 256);
        // Stage height is the 740-unit world height, so the top of the 256-tall title sits 50
        // units below the top edge.
        title.setPosition(0, stage.getHeight() - 306);
        stage.addActor(title);

        // Built once here, like the win and lose screens, so the fade-in actions play one time
        // per visit.
        createButtons();
    }
}
