/*
 * Enemy with two movement modes, chosen by the play screen's boss health. Normally it moves
 * sideways at speedX, sinking at 80 per second while above y 555 and then holding its height; the
 * falling flag switches the vertical step to dropSpeed. When bossHealth is 1 and it is below y
 * 592, it rises to y 507 and then patrols a band between 470 and 590, turning at side margins. In
 * hardcore mode it needs level + 1 hits.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.screens.PlayScreen;

public class Bouncer extends Entity {
    private boolean firstFrame;

    public boolean falling;

    @Override
    public Rectangle getHitbox() {
        // The hitbox reaches 20 left of and 30 below the sprite and grows by the same amounts, so
        // it is larger than the sprite.
        return new Rectangle(position.x-20, position.y-30, sprite.getWidth() + 20, sprite.getHeight() + 30);
    }

    /**
     * Each bouncer starts with a random leftward speed between 16 and 24 per second.
     */
    public float speedX = MathUtils.random(-24.0f, -16.0f), dropSpeed = -80.0f;

    public int hitPoints = 1;

    private PlayScreen scene;

    public Bouncer(Game app, TextureAtlas atlas, String atlasPieceID, Vector2 position, Vector2 velocity, PlayScreen scene) {
        super(app, atlas, atlasPieceID, position, velocity);
        this.scene = scene;
        // In hardcore mode each bouncer takes level + 1 hits instead of 1.
        if(scene.hardcoreMode) hitPoints = scene.level + 1;
        // firstFrame marks the first frame inside the patrol band, when the patrol speeds are set
        // once.
        firstFrame = true;
    }

    @Override
    public void update(float delta) {
        // With one boss health left the bouncer descends into a band and patrols it
        if(scene.bossHealth == 1  && position.y < 592.0f) {
            // Below 507 it climbs 5 per frame, unscaled by delta, until it reaches the patrol
            // band; sideways it keeps moving at speedX per second.
            if(position.y < 507.0f) {
                velocity.y = 5.0f;
                position.add(speedX * delta, velocity.y);
            } else {
                if (firstFrame) {
                    velocity.y = 2.0f;
                    speedX = 13.2f;
                    firstFrame = false;
                }
                // Reverses vertical motion outside 470..590, giving a slow bob at 2 per second.
                if (position.y < 470.0f || position.y > 590.0f)
                    velocity.y = -velocity.y;
                // Within three sprite widths of the left edge it turns right at 7; past the
                // matching right margin it turns left at 7.
                if (position.x < getSpriteWidth() * 3) speedX = 7f;
                else if (position.x > 360.0f - (getSpriteWidth() * 4))
                    speedX = -7f;
                position.add(speedX * delta, velocity.y * delta);
            }
        } else {
            if (!falling) {
                velocity.set(speedX, velocity.y);
                position.add(velocity.x * delta, velocity.y * delta);
            } else
                position.add(speedX * delta, dropSpeed * delta);

            // At or below 555 dropSpeed becomes 2, so a falling bouncer then rises slowly instead
            // of sinking.
            if (position.y > 555.0f)
                velocity.y = -80f;
            else {
                velocity.y = 0;
                dropSpeed = 2f;
            }
        }
        // Runs after either mode. Example: with a 20-wide sprite, speedX flips below x 24 or above
        // 360 - 44 = 316.
        if(position.x < getSpriteWidth()*1.2 || position.x > 360  - getSpriteWidth()*2.2)
            speedX = -speedX;
    }
}
