/*
 * Checks the pause screen that Back opens: the volume buttons raise and lower the volumes within
 * limits, and the values are saved both on Continue and on Restart, which also sends the run back
 * to level 1.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PauseTest extends GameTestBase {
    /** Back held for five frames, as a quick press lasts. */
    void pressBack() {
        // Frames run before and after the Back press. This gives the screen time to settle before
        // the key goes down and time to switch screens after it is released.
        frames(12);
        back = true;
        frames(5);
        back = false;
        frames(40);
    }

    @Test
    void backWhilePausedOpensVolumesThatClampAndAreSavedOnContinueAndRestart() {
        startPlaying();
        pressBack();
        assertSame(game.pauseScreen, game.getScreen());
        // Right-hand presses raise a volume and left-hand presses lower it. Seven raises pin music
        // at 1, and six lowers then one raise leave effects at 0.1.
        for (int i = 0; i < 7; i++) clickAt(287, 312);
        for (int i = 0; i < 6; i++) clickAt(72, 232);
        clickAt(287, 232);
        frames(1);
        assertEquals(1f, play.musicVolume);
        assertEquals(0.1f, play.sfxVolume, 1e-6);
        assertTrue(drawn.contains("10"));

        click("Continue");
        assertSame(game.playScreen, game.getScreen());
        assertEquals(1f, prefs().getFloat("musicVolume"));
        assertEquals(0.1f, prefs().getFloat("sfxVolume"), 1e-6);

        play.level = 3;
        pressBack();
        assertSame(game.pauseScreen, game.getScreen(), "a second Back opens it again");
        // One lower press from 1 leaves music at 0.9, and Restart saves that value.
        clickAt(72, 312);
        click("Restart");
        frames(1);
        assertSame(game.playScreen, game.getScreen());
        assertEquals(0.9f, prefs().getFloat("musicVolume"), 1e-6);
        assertEquals(1, play.level);
    }
}
