/*
 * Checks the menu with the notice already answered: the saved high score text, the link opened by
 * a touch at the bottom edge, and the Settings, Back and Start buttons.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;

import org.junit.jupiter.api.Test;

class MenuTest extends GameTestBase {
    @Test
    void showsTheSavedHighScoreAndLeadsToPlaySettingsAndTheStudioLink() {
        prefs().putBoolean("randomAds22234", false).putInteger("highScore", 1234).flush();
        launch();
        frames(40);
        assertTrue(drawn.contains("High Score: 1234"));

        // A touch centred near the bottom edge opens the studio link through Gdx.net.
        clickAt(180, 6);
        verify(net).openURI("https://studio.example");

        click("Settings");
        assertSame(game.settingsScreen, game.getScreen());
        frames(40);
        click("Back");
        frames(40);
        click("Start");
        assertSame(game.playScreen, game.getScreen());
    }
}
