/*
 * Sets up one headless libGDX backend per process, with mocked GL, graphics and input, then
 * launches the real Game against it and renders frames only when a test asks. The input mock reads
 * the static fields set by hold, release and the Back flag, and it keeps the processor the game
 * installs so click can find buttons by text and send touches through that stage. Text is captured
 * by swapping six of the game's fonts for a recorder that appends to drawn, which frames clears
 * before each render. Helpers reach private state by reflection to force timers, positions and
 * pickups, so a test must call launch or startPlaying first.
 */
package com.wordpress.melvevel;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.RETURNS_SMART_NULLS;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.wordpress.melvevel.entities.Bouncer;
import com.wordpress.melvevel.entities.Entity;
import com.wordpress.melvevel.entities.Hazard;
import com.wordpress.melvevel.entities.Player;
import com.wordpress.melvevel.screens.PlayScreen;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the game as the launcher builds it, on libGDX's headless backend with a mocked GL, a
 * 360 x 740 window and an input that the test drives. Frames are rendered by the test itself.
 */
public abstract class GameTestBase {
    /**
     * These fields are static because the backend and its mocks live for the whole run, and the
     * mock answers read them at call time.
     */
    static Net net;
    static InputProcessor processor;
    static boolean touched, back;
    static float touchX, touchY;
    /** Every text drawn with one of the game's fonts since the last frame began. */
    static final List<String> drawn = new ArrayList<>();

    RecordingServices services;
    Game game;
    PlayScreen play;

    @BeforeAll
    static void backend() {
        // Only the first test class to run builds the application. Later classes reuse Gdx.app and
        // its preferences.
        if (Gdx.app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // A negative rate stops the headless loop from rendering, so only frames calls render.
            config.updatesPerSecond = -1;
            new HeadlessApplication(new ApplicationAdapter() { }, config);
        }
        // GL calls do nothing and return empty values, except for the few that shader setup
        // checks.
        GL20 gl = mock(GL20.class, withSettings().stubOnly().defaultAnswer(RETURNS_SMART_NULLS));
        // Shader and program ids of 1, and a status of 1 written into the query buffer, make
        // SpriteBatch's shader compile and link report success.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        Gdx.gl = Gdx.gl20 = gl;

        Graphics graphics = mock(Graphics.class, withSettings().stubOnly());
        // This is the same 360 x 740 size as the desktop window, so stage and world coordinates
        // line up with the launcher's.
        when(graphics.getWidth()).thenReturn(360);
        when(graphics.getHeight()).thenReturn(740);
        when(graphics.getBackBufferWidth()).thenReturn(360);
        when(graphics.getBackBufferHeight()).thenReturn(740);
        // With a fixed 1/60 s step, each frames(1) is exactly one sixtieth of a second of game
        // time.
        when(graphics.getDeltaTime()).thenReturn(1 / 60f);
        Gdx.graphics = graphics;

        Input input = mock(Input.class, withSettings().stubOnly());
        // This remembers whatever processor the current screen installs. stage() casts it, so a
        // screen must have set a Stage before any click.
        doAnswer(call -> processor = call.getArgument(0)).when(input).setInputProcessor(any());
        when(input.getInputProcessor()).thenAnswer(call -> processor);
        when(input.isTouched()).thenAnswer(call -> touched);
        when(input.getX()).thenAnswer(call -> (int) touchX);
        // Screen y runs downward from the top, so a world y of 200 is reported as 740 - 200 = 540.
        when(input.getY()).thenAnswer(call -> (int) (740 - touchY));
        // Only the Back key reads as pressed, and only while back is true.
        when(input.isKeyPressed(anyInt())).thenAnswer(call -> back && (int) call.getArgument(0) == Input.Keys.BACK);
        Gdx.input = input;
        // The mock is kept in a field so tests can verify openURI calls. freshStart clears its
        // record.
        Gdx.net = net = mock(Net.class);
    }

    @BeforeEach
    void freshStart() {
        // Wiping saved prefs gives each test a first launch, with the ads notice showing and no
        // high score.
        prefs().clear();
        prefs().flush();
        touched = back = false;
        clearInvocations(net);
        services = new RecordingServices();
    }

    static Preferences prefs() {
        return Gdx.app.getPreferences("game preferences");
    }

    /** Creates the game as the launcher does and renders until the loading screen hands on. */
    protected Game launch() {
        game = new Game(services);
        game.create();
        // The fonts are replaced after create, so text drawn from here on is recorded. defaultFont
        // keeps its plain font, so text drawn with it never reaches drawn.
        game.titleFont = game.font = game.bigFont = game.smallFont = game.scoreFont = game.bodyFont = new RecordingFont();
        play = game.playScreen;
        // The loop stops after at most 300 frames. If the menu never shows, it simply ends, and
        // the test fails later on its own checks.
        for (int i = 0; i < 300 && game.getScreen() != game.menuScreen; i++) frames(1);
        return game;
    }

    /** Launches past the first-run notice, Start pressed: the play screen is showing, paused. */
    void startPlaying() {
        // Saving this flag first makes the launch skip the first-run notice.
        prefs().putBoolean("randomAds22234", false).flush();
        launch();
        frames(40);
        click("Start");
        frames(1);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // The list is cleared before each render, so after frames(n) it holds only the last
            // frame's text.
            drawn.clear();
            game.render();
        }
    }

    /** Holds the pointer at a world point, as a touch or a held mouse button. */
    static void hold(float x, float y) {
        touched = true;
        touchX = x;
        touchY = y;
    }

    static void release() {
        touched = false;
    }

    static Stage stage() {
        return (Stage) processor;
    }

    static TextButton button(String text) {
        for (Actor actor : stage().getActors())
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text))
                return (TextButton) actor;
        // An AssertionError is thrown so that a test can assert a button is absent with
        // assertThrows.
        throw new AssertionError("no button " + text);
    }

    /** Clicks where the named button stands; whatever is on top there gets the click. */
    static void click(String text) {
        TextButton button = button(text);
        Vector2 centre = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        clickAt(centre.x, centre.y);
    }

    static void clickAt(float x, float y) {
        // touchDown and touchUp take screen pixels and unproject them, so stage coordinates are
        // converted back first.
        Vector2 screen = stage().stageToScreenCoordinates(new Vector2(x, y));
        // A down followed by an up at the same point is what a button's click listener counts as a
        // click.
        stage().touchDown((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
        stage().touchUp((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
    }

    TextureAtlas objects() {
        return game.assets.get("img/objects.atlas", TextureAtlas.class);
    }

    /** A side car placed at a world point, standing still. */
    Hazard carAt(float x, float y) {
        // The car has zero velocity. addObject puts it in the play screen's lists, where getCars
        // finds it.
        Hazard car = new Hazard(game, objects(), "raptor", new Vector2(x, y), new Vector2(0, 0), play);
        play.addObject(car);
        return car;
    }

    /** Runs the lane phase down to the boss: one timer second a frame while the pointer is held. */
    void reachBoss() {
        // The pointer is held low on the screen, which ends the hold state and stays clear of the
        // top band that opens the menu.
        hold(180, 150);
        // Zeroing lastTimerTick before every frame makes each frame count as a timer tick. The cap
        // of 200 frames bounds the loop if the boss never comes.
        for (int i = 0; i < 200 && !play.bossMode; i++) {
            play.lastTimerTick = 0;
            frames(1);
        }
    }

    /** Crashes with no life left and waits out the death animation. */
    void gameOver() {
        hold(180, 200);
        frames(5);
        // With no life left, the next crash ends the run instead of costing a life.
        play.lives = 0;
        // A car placed exactly on the player forces the crash on the next frame.
        carAt(player().position.x, player().position.y);
        frames(1);
        // Clearing the hit time makes the crash read as long past, so one more frame moves on to
        // the ad offer.
        play.lastHitTime = 0;
        frames(1);
    }

    /** Stacks the chasers over the player's gun until shot down, then lets the trucks leave. */
    void shootChasers() {
        // Each round puts every chaser 10 left of the player and 90 above it with one hit point,
        // then clears the shot cooldown, so every frame can land a kill. The loop runs at most 300
        // rounds.
        for (int i = 0; i < 300 && play.bossHealth > 0; i++) {
            for (Entity entity : this.<Array<Entity>>field(play, "objects"))
                if (entity instanceof Bouncer) {
                    entity.position.set(player().position.x - 10, player().position.y + 90);
                    ((Bouncer) entity).hitPoints = 1;
                }
            setField(player(), "lastShotTime", 0L);
            frames(1);
        }
        // The loop then waits up to 600 frames for the trucks to leave and the screen to change.
        for (int i = 0; i < 600 && game.getScreen() == play; i++) frames(1);
    }

    Player player() {
        return field(play, "player");
    }

    @SuppressWarnings("unchecked")
    <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void setField(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The test's own services: records every call; rewarded ads are shown while adShown. */
    static class RecordingServices implements PlayServices {
        /**
         * Calls are kept in order, so a test can check which call a launch makes first.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Tests set this to false to take the failed-ad path.
         */
        boolean adShown = true;

        public void signIn() { calls.add("signIn"); }
        public void signOut() { calls.add("signOut"); }
        public boolean isSignedIn() { return false; }
        /**
         * Repeat unlocks are dropped, so the list holds each achievement once in first-unlock
         * order, however many frames request it.
         */
        public void unlockAchievement(int id) { if (!calls.contains("achievement " + id)) calls.add("achievement " + id); }
        public void submitScore(int score) { calls.add("submitScore " + score); }
        public void showLeaderboard() { calls.add("showLeaderboard"); }
        public void showAchievements() { calls.add("showAchievements"); }
        public void setRandomAds(boolean randomAds) { calls.add("setRandomAds " + randomAds); }
        public boolean showRewardedAd() { calls.add("showRewardedAd"); return adShown; }
        public void setAdRewarded(boolean rewarded) { calls.add("setAdRewarded " + rewarded); }
    }

    /** The built-in font, noting each text it draws. */
    static class RecordingFont extends BitmapFont {
        @Override
        public GlyphLayout draw(Batch batch, CharSequence str, float x, float y) {
            drawn.add(str.toString());
            return super.draw(batch, str, x, y);
        }

        @Override
        public void draw(Batch batch, GlyphLayout layout, float x, float y) {
            StringBuilder text = new StringBuilder();
            // A layout no longer holds the string, so the text is rebuilt from glyph ids, where
            // each id is the glyph's character code.
            for (GlyphLayout.GlyphRun run : layout.runs)
                for (BitmapFont.Glyph glyph : run.glyphs) text.append((char) glyph.id);
            drawn.add(text.toString());
            super.draw(batch, layout, x, y);
        }
    }
}
