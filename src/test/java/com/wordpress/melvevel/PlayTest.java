/*
 * Checks the basic run loop: holding the pointer drives and shoots, releasing returns to the hold
 * prompt, a crash costs a life one frame later, and a touch in the top band opens the menu while
 * keeping the run for Start to resume.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wordpress.melvevel.entities.Hazard;
import com.wordpress.melvevel.entities.Player;
import org.junit.jupiter.api.Test;

class PlayTest extends GameTestBase {
    @Test
    void holdToDriveAndShootReleaseToPauseCrashesCostALifeNextFrame() {
        startPlaying();
        assertTrue(play.onHold);
        assertTrue(drawn.contains("HOLD TO PLAY"));

        hold(180, 200);
        frames(90);
        assertFalse(play.onHold);
        Player player = player();
        // After ninety frames held at x 180, the car must sit within 2 of that x.
        assertEquals(180, player.position.x, 2);

        // The car is placed 5 left of the player and 150 ahead, in the path of its shots.
        Hazard car = carAt(player.position.x - 5, player.position.y + 150);
        setField(player, "lastShotTime", 0L);
        frames(20);
        assertFalse(play.getCars().contains(car, true), "shot down");
        assertTrue(play.score >= 1);

        release();
        frames(1);
        assertTrue(play.onHold);
        assertTrue(drawn.contains("HOLD TO PLAY"));

        hold(180, 200);
        frames(1);
        // The crash frame still shows 3 lives; the loss lands on the frame after.
        carAt(player.position.x, player.position.y);
        frames(1);
        assertEquals(3, play.lives);
        frames(1);
        assertEquals(2, play.lives);
    }

    @Test
    void theTopBandGoesToTheMenuAndStartResumesTheRun() {
        startPlaying();
        hold(180, 200);
        frames(10);
        play.score = 42;
        // A y of 720 lies in the top band of the 740 tall screen.
        hold(180, 720);
        frames(1);
        assertSame(game.menuScreen, game.getScreen());

        release();
        frames(40);
        click("Start");
        frames(1);
        assertSame(game.playScreen, game.getScreen());
        assertEquals(42, play.score);
    }
}
