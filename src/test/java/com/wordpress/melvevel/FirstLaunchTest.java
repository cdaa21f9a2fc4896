/*
 * Checks the first-run ads notice: it covers the menu until answered, ads default to on, and the
 * saved choice is the first thing the next launch passes to setRandomAds.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FirstLaunchTest extends GameTestBase {
    @Test
    void noticeCoversTheMenuAndItsChoiceReachesTheServicesOnTheNextStart() {
        // Prefs are cleared before each test, so this launch is a first run and the notice
        // appears.
        launch();
        frames(40);
        click("Start");
        frames(1);
        assertSame(game.menuScreen, game.getScreen(), "the notice covers Start");
        assertFalse(drawn.stream().anyMatch(text -> text.startsWith("High Score")));
        assertTrue(services.calls.contains("setRandomAds true"), "ads default to on");

        click("RANDOM ADS");
        frames(1);
        assertTrue(prefs().getBoolean("randomAds"));
        assertTrue(drawn.contains("High Score: 0"));

        // A fresh recorder is used so that calls.get(0) below is the new launch's first call.
        services = new RecordingServices();
        launch();
        assertEquals("setRandomAds true", services.calls.get(0));
        // Once a choice is saved, the notice and its button are not built again.
        assertThrows(AssertionError.class, () -> button("OK, GOT IT"));
    }

    @Test
    void okGotItTurnsRandomAdsOff() {
        launch();
        // The notice's stage is already the input processor when launch returns, so no extra frame
        // is needed before the click.
        click("OK, GOT IT");
        assertFalse(prefs().getBoolean("randomAds", true));

        services = new RecordingServices();
        launch();
        assertEquals("setRandomAds false", services.calls.get(0));
    }
}
