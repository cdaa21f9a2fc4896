/*
 * Plays two boss waves through to the level screen and back to the menu. It checks that a finished
 * level waits for Continue, and that the next Start plays the next level's settings.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.Test;

class LevelCompleteTest extends GameTestBase {
    @Test
    void carStopsMidScreenUntilContinueThenTheNextStartPlaysTheNextLevel() {
        startPlaying();
        reachBoss();
        shootChasers();
        release();
        // After four hundred frames with the pointer up, the level screen must still be showing.
        frames(400);
        assertSame(game.levelScreen, game.getScreen(), "the car waits mid screen");
        click("Continue");
        frames(400);
        assertSame(game.menuScreen, game.getScreen());

        frames(40);
        click("Start");
        frames(1);
        assertEquals(2, play.level);
        // Level 2 starts with a scroll speed of 620 and a 60 second timer.
        assertEquals(620f, play.scrollSpeed);
        assertEquals(60, play.getTimer());

        play.level = 3;
        reachBoss();
        shootChasers();
        frames(1);
        // After level 3, it takes three Continue clicks, one frame apart, before the menu returns.
        click("Continue");
        frames(1);
        click("Continue");
        frames(1);
        click("Continue");
        assertSame(game.menuScreen, game.getScreen());
        click("Start");
        frames(1);
        assertEquals(4, play.level);
        // Level 4 brings two wind effects.
        assertEquals(2, this.<Array<?>>field(play, "windEffects").size);
    }
}
