/*
 * Launches the game and checks that the asset manager has no queued assets left and reports full
 * progress once the menu is shown.
 */
package com.wordpress.melvevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class StartTest extends GameTestBase {
    @Test
    void loadsEveryAssetThenShowsTheMenu() {
        launch();
        assertSame(game.menuScreen, game.getScreen());
        assertEquals(1f, game.assets.getProgress());
        assertEquals(0, game.assets.getQueuedAssets());
    }
}
