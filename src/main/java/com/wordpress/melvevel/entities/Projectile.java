/*
 * Pooled falling enemy whose speeds grow with the level. activate sets its texture, position and
 * hit points. Without steering flags, update moves it by velocity.y and a random drift; with
 * movingLeft or movingRight set before the call, it uses fallSpeed or leftFallSpeed instead.
 * update clears both flags each frame and flips all horizontal speeds at the side margins. reset
 * lowers the screen's spawnCount and parks it off-screen.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.screens.PlayScreen;

public class Projectile extends Entity implements Pool.Poolable {
    public float fallSpeed, leftFallSpeed, driftX, freeDriftX, horizontalSpeed = 0;
    public boolean active, movingLeft, movingRight;
    public int hitPoints;
    private PlayScreen scene;
    public Projectile(Game app, TextureAtlas atlas, String atlasPieceID,
                       Vector2 position, Vector2 velocity, PlayScreen gameScene) {
        super(app, atlas, atlasPieceID, position, velocity);
        this.scene = gameScene;
        driftX = MathUtils.random(-1.2f, 1.2f);
        freeDriftX = MathUtils.random(-1.25f, 1.25f);
        if(scene.hardcoreMode) hitPoints = gameScene.level + 1;
        else hitPoints = 1;
        active = false;
        // Example at level 5: leftFallSpeed is -(15 + 192) = -207 and fallSpeed is -(15 + 200) =
        // -215 per second.
        this.leftFallSpeed = -(3*(gameScene.level) + 192);
        this.fallSpeed = -(3*(gameScene.level) + 200);
    }

    /**
     * Pool entry point; hitPoints is recomputed because the level or mode may have changed since
     * creation.
     */
    public void activate(float x, float y, String textureName) {
        if(scene.hardcoreMode) hitPoints = scene.level + 1;
        else hitPoints = 1;
        this.sprite.setRegion(atlas.findRegion(textureName));
        position.set(x, y);
        active = true;
    }

    @Override
    public void update(float delta) {
        if(!movingLeft && !movingRight) {
            // With no steering, x velocity is replaced by freeDriftX.
            velocity.set(freeDriftX, velocity.y);
            position.add(velocity.x * delta, velocity.y * delta);
        } else {
            // Only movingLeft alone uses horizontalSpeed and leftFallSpeed; movingRight, alone or
            // with movingLeft, uses driftX and fallSpeed.
            if(movingLeft && !movingRight)
                position.add(horizontalSpeed * delta, leftFallSpeed * delta);
            else position.add(driftX * delta, fallSpeed * delta);
        }

        // All three horizontal speeds flip together. Example: with a 20-wide sprite, the flip
        // happens below x 40 or above 360 - 60 = 300.
        if(position.x < getSpriteWidth()*2 || position.x > 360.0f - getSpriteWidth()*3) {
            horizontalSpeed = -horizontalSpeed;
            driftX = -driftX;
            freeDriftX = -freeDriftX;
        }

        movingLeft = false;
        movingRight = false;

        // It counts as off-screen once its top is less than 10 above the bottom edge.
        if(position.y < -getSpriteHeight() + 10)
            reset();
    }

    @Override
    public void reset() {
        // Each call lowers the screen's spawnCount by one.
        --scene.spawnCount;
        position.set(-555.0f, -111.0f);
        active = false;
    }
}
