/*
 * Checks how window pixels map to world points for a 360 by 740 world. Window y grows downward and
 * world y grows upward. It also checks the world sizes that Viewport2 computes for screens with
 * other shapes.
 */
package com.wordpress.melvevel.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.GameTestBase;
import org.junit.jupiter.api.Test;

class CameraTest extends GameTestBase {
    @Test
    void aClickOnTheWindowMapsToItsWorldPoint() {
        GameCamera camera = launch().camera;
        // The window's top-left corner (0, 0) maps to world (0, 740), so y is flipped.
        assertTrue(new Vector2(0, 740).epsilonEquals(camera.screenToWorld(0, 0), 1e-3f));
        // 740 − 100 = 640 and x stays 90, so one window pixel is one world unit here.
        assertTrue(new Vector2(90, 640).epsilonEquals(camera.screenToWorld(90, 100), 1e-3f));
        assertTrue(new Vector2(360, 0).epsilonEquals(camera.screenToWorld(360, 740), 1e-3f));
    }

    @Test
    void theWorldFitsWiderAndNarrowerScreens() {
        Viewport2 viewport = new Viewport2(360, 740);
        // 720 by 1280 is wider than the world's shape. Fitting width returns the world's own 740,
        // while fitting height gives 740 × 720 / 1280 = 416.25.
        assertEquals(740, viewport.fitWidth(720, 1280));
        assertEquals(416.25f, viewport.fitHeight(720, 1280), 1e-3);
        // 300 by 740 is narrower. Fitting width gives 360 × 740 / 300 = 888, and fitting height
        // returns 360.
        assertEquals(888, viewport.fitWidth(300, 740), 1e-3);
        assertEquals(360, viewport.fitHeight(300, 740));
    }
}
