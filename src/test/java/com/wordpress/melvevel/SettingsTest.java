/*
 * Opens the settings screen and clicks its six buttons in turn. Leaderboard, Achievements, Log Out
 * and Log In must reach the platform services, in that order. Privacy Policy and Credits must open
 * web pages through the mocked net object. Back must return to the menu screen.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.List;
import org.junit.jupiter.api.Test;

class SettingsTest extends GameTestBase {
    @Test
    void buttonsReachTheServicesAndTheLinks() {
        // The preference is written and flushed before launch(), so it is already stored when the
        // game starts.
        prefs().putBoolean("randomAds22234", false).flush();
        launch();
        frames(40);
        click("Settings");
        frames(40);
        // Launching and opening the screen may already have logged calls, so the list is emptied
        // and only the clicks below are compared.
        services.calls.clear();
        for (String name : List.of("Leaderboard", "Achievements", "Log Out", "Log In", "Privacy Policy", "Credits"))
            click(name);
        // Only the first four buttons add entries, in click order. The two link buttons leave this
        // list unchanged.
        assertEquals(List.of("showLeaderboard", "showAchievements", "signOut", "signIn"), services.calls);
        verify(net).openURI(contains("privacy-policy"));
        // times(2) is an exact count: the test fails unless exactly two opened addresses contain
        // this text.
        verify(net, times(2)).openURI(contains("studio.example/2019/"));
        click("Back");
        assertSame(game.menuScreen, game.getScreen());
    }
}
