/*
 * Drives a run to the boss wave and checks four things: what the wave spawns, how spent debris is
 * freed, what killing the three chasers pays and unlocks, and how the last chaser moves. Both
 * tests reach the boss through reachBoss, which forces a timer tick on every frame.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.wordpress.melvevel.entities.Bouncer;
import com.wordpress.melvevel.entities.Debris;
import com.wordpress.melvevel.entities.Entity;
import com.wordpress.melvevel.entities.Vehicle;
import org.junit.jupiter.api.Test;

class BossTest extends GameTestBase {
    @Test
    void timerAtZeroBringsTheWaveAndThreeChaserKillsEndIt() {
        startPlaying();
        reachBoss();
        assertTrue(play.bossMode);
        assertEquals(3, play.bossHealth);
        int trucks = 0, chasers = 0;
        for (Entity entity : this.<Array<Entity>>field(play, "objects")) {
            if (entity instanceof Vehicle) trucks++;
            if (entity instanceof Bouncer) chasers++;
        }
        // The wave brings four trucks and three chasers, and its three health points match the
        // three chaser kills that end it.
        assertEquals(4, trucks);
        assertEquals(3, chasers);
        frames(2);
        Array<Debris> trashes = field(play, "trashes");
        assertTrue(trashes.size > 0, "the trucks drop debris");
        Debris first = trashes.first();
        // reset marks the debris as spent. The next frame must drop it from slot 0 instead of
        // keeping a dead entry there.
        first.reset();
        frames(1);
        assertFalse(trashes.contains(first, true), "spent debris in the first slot is freed");

        int score = play.score;
        shootChasers();
        assertSame(game.levelScreen, game.getScreen());
        // Each chaser kill pays 5 and the wave's end pays 200. For example, a score of 100 before
        // the kills ends at 100 + 15 + 200 = 315.
        assertEquals(score + 3 * 5 + 200, play.score);
        assertEquals(2, play.level);
        assertTrue(services.calls.contains("achievement 8"));
        assertTrue(services.calls.contains("achievement 1"));
    }

    @Test
    void theLastChaserClimbingToItsPatrolBandMovesSidewaysPerSecond() {
        startPlaying();
        reachBoss();
        play.bossHealth = 1;
        Bouncer chaser = null;
        for (Entity entity : this.<Array<Entity>>field(play, "objects"))
            if (entity instanceof Bouncer) chaser = (Bouncer) entity;
        // At y 400 the chaser is below its band. In one frame it climbs 5, while its sideways
        // move, being per second, shifts x by less than one unit over a 1/60 s frame.
        chaser.position.set(60, 400);
        frames(1);
        assertEquals(60, chaser.position.x, 1);
        assertEquals(405, chaser.position.y, 0.01);
    }
}
