/*
 * Checks the ad offer after the last life. A shown ad returns to play at the same level with the
 * reward flagged. A failed ad shows an error, and the player can then go on to the score screen.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GameOverTest extends GameTestBase {
    @Test
    void lastLifeLostOffersAnAdThatReturnsToTheSameLevelWhenShown() {
        startPlaying();
        play.level = 3;
        gameOver();
        assertSame(game.watchAdScreen, game.getScreen());

        frames(40);
        click("Watch Ad");
        assertSame(game.playScreen, game.getScreen());
        assertTrue(services.calls.contains("setAdRewarded true"));
        frames(1);
        assertEquals(3, play.level);

        gameOver();
        assertSame(game.watchAdScreen, game.getScreen());
        // This makes the recorder report that no ad was shown, which takes the failure path.
        services.adShown = false;
        frames(40);
        click("Watch Ad");
        frames(1);
        assertSame(game.watchAdScreen, game.getScreen());
        assertTrue(drawn.contains("Unable to load ad"));
        // Try Again and Game Over are clicked with no frame between them, so both must be on the
        // same stage.
        click("Try Again");
        click("Game Over");
        assertSame(game.gameOverScreen, game.getScreen());
    }
}
