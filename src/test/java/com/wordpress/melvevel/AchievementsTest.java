/*
 * Checks that achievements follow the score: nothing unlocks at 999, then ids 3, 4 and 5 unlock at
 * 1000, 2500 and 5000, each on the frame after the score is set.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class AchievementsTest extends GameTestBase {
    @Test
    void scoreThresholdsUnlockTheirAchievements() {
        startPlaying();
        // Holding the pointer takes the run out of its hold state, so the frames below update the
        // score checks.
        hold(180, 200);
        play.score = 999;
        frames(1);
        assertEquals(List.of(), services.calls.stream().filter(call -> call.startsWith("achievement")).toList());
        play.score = 1000;
        frames(1);
        play.score = 2500;
        frames(1);
        play.score = 5000;
        frames(1);
        assertEquals(List.of("achievement 3", "achievement 4", "achievement 5"),
                services.calls.stream().filter(call -> call.startsWith("achievement")).toList());
    }
}
