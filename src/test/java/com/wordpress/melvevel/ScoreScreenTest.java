/*
 * Follows a run from game over through the score screen. The screen submits and saves the score,
 * counts up to it, and builds its actors only once. Its Play button leads to a menu whose Start
 * begins a fresh game at level 1 with score 0 and 3 lives.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ScoreScreenTest extends GameTestBase {
    @Test
    void countsUpSubmitsSavesTheHighScoreAndPlayStartsAFreshGame() {
        startPlaying();
        gameOver();
        // The score is set after gameOver, while the ad offer shows, so the score screen sees
        // 1234.
        play.score = 1234;
        frames(40);
        click("Game Over");
        assertTrue(services.calls.contains("submitScore 1234"));
        assertEquals(1234, prefs().getInteger("highScore"));
        // Two hundred frames give the count-up time to reach 1234.
        frames(200);
        assertTrue(drawn.contains("New High Score!"));
        assertTrue(drawn.contains("1234"), "counted up to the score");
        assertEquals(4, stage().getActors().size, "the wreck and three buttons, built once");

        click("Leaderboard");
        assertTrue(services.calls.contains("showLeaderboard"));
        click("Play");
        assertSame(game.menuScreen, game.getScreen());
        frames(40);
        assertTrue(drawn.contains("High Score: 1234"));
        click("Start");
        // Five frames after Start, the reset level, score and lives have taken effect.
        frames(5);
        assertSame(game.playScreen, game.getScreen());
        assertEquals(1, play.level);
        assertEquals(0, play.score);
        assertEquals(3, play.lives);

        gameOver();
        assertSame(game.watchAdScreen, game.getScreen(), "the next run ends on the ad offer again");
    }
}
