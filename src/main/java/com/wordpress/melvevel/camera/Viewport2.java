/*
 * Holds a fixed world size and derives camera dimensions that follow the screen's aspect ratio.
 * The getFitted methods read the size from Gdx.graphics, while fitWidth and fitHeight take it as
 * arguments.
 */
package com.wordpress.melvevel.camera;

import com.badlogic.gdx.Gdx;

public class Viewport2 {
    float worldWidth;
    float worldHeight;

    public Viewport2(float worldWidth, float worldHeight) {
        this(worldWidth, worldHeight, false);
    }

    public Viewport2(float worldWidth, float worldHeight, boolean preFit) {
        this.worldWidth = worldWidth;
        this.worldHeight = worldHeight;
    }

    public float getFittedWidth() {

        return fitWidth(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * If the screen is wider than the world or within 0.01 of its aspect, this returns the world
     * height; otherwise it returns the world width divided by the screen aspect. Example: a
     * 360x740 world (about 0.486) on a 1080x1920 screen (0.5625) takes the first branch and
     * returns 740.
     */
    public float fitWidth(float screenWidth, float screenHeight) {
        float worldAspectRatio = worldWidth / worldHeight;
        float screenAspectRatio = screenWidth / screenHeight;
        if(screenAspectRatio > worldAspectRatio || Math.abs(screenAspectRatio - worldAspectRatio) < .01f)
            return getWorldHeight();
        else
            return worldWidth / screenAspectRatio;
    }

    public float getWorldHeight() {
        return worldHeight;
    }
    /**
     * Example: a 360x740 world on a 1080x1920 screen has screen aspect 0.5625 above 0.486, so the
     * result is 740 * 0.5625 = 416.25; a narrower screen keeps the world width of 360.
     */
    public float fitHeight(float screenWidth, float screenHeight) {
        float worldAspectRatio = worldWidth / worldHeight;
        float screenAspectRatio = screenWidth / screenHeight;
        if(screenAspectRatio > worldAspectRatio || Math.abs(screenAspectRatio - worldAspectRatio) < .01f)
            return getWorldHeight() * screenAspectRatio;
        else
            return worldWidth;
    }

    public float getWorldWidth() {
        return worldWidth;
    }

    public float getFittedHeight() {
        return fitHeight(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }
}
