/*
 * Plays level five to its end twice. The normal win turns on hardcore mode at level 1 and adds the
 * score bonuses and achievements. The hardcore win turns the flag off again. Play Again then
 * starts a fresh game with level 1, zero score and three lives.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WinTest extends GameTestBase {
    @Test
    void finishingLevelFiveSwitchesToHardcoreAndFinishingHardcoreResetsTheGame() {
        startPlaying();
        // The level is set directly, so the run starts at the last level without playing the
        // earlier ones.
        play.level = 5;
        reachBoss();
        // The score is read after the boss is reached, so the check below measures only what
        // shooting the chasers and winning add.
        int score = play.score;
        shootChasers();
        assertSame(game.winScreen, game.getScreen());
        assertTrue(play.hardcoreMode);
        assertEquals(1, play.level);
        // With three lives left, the expected gain is 15 + 200 + 3 × 100 = 515 over the score read
        // above.
        assertEquals(score + 15 + 200 + 3 * 100, play.score, "lives bonus");
        frames(1);
        assertTrue(drawn.contains("Congratulations!"));
        assertTrue(drawn.contains("Now try Hardcore Mode!"));
        frames(10);
        // Ten more frames pass before counting, so the win screen must not add its title and
        // buttons again on later frames.
        assertEquals(3, stage().getActors().size, "the title and two buttons, built once");
        assertTrue(services.calls.contains("achievement 6"));
        assertTrue(services.calls.contains("achievement 11"), "no life lost");

        click("Hardcore Mode");
        frames(40);
        click("Start");
        frames(1);
        assertTrue(play.hardcoreMode);
        // The hardcore run also starts at level 5, so only the final level is played again.
        play.level = 5;
        reachBoss();
        shootChasers();
        assertSame(game.winScreen, game.getScreen());
        // Winning in hardcore mode clears the flag, unlike the first win, which set it.
        assertFalse(play.hardcoreMode);
        assertTrue(services.calls.contains("achievement 7"));
        frames(1);
        assertTrue(drawn.contains("Congratulations!"));

        click("Play Again");
        frames(40);
        click("Start");
        frames(1);
        assertEquals(1, play.level);
        assertEquals(0, play.score);
        assertEquals(3, play.lives);
    }
}
