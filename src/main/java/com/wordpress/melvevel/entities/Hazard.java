/*
 * Enemy that moves sideways by speedX and vertically by velocity.y, or by speedY while flying is
 * set. update clears flying after each step, so flying motion needs the flag set again before
 * every call. In hardcore mode it takes level + 1 hits.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.screens.PlayScreen;

public class Hazard extends Entity {

    @Override
    public Rectangle getHitbox() {
        // The hitbox reaches 33 left of and below the sprite, adding 33 to its width and 200 to
        // its height.
        return new Rectangle(position.x-33, position.y-33, sprite.getWidth() + 33, sprite.getHeight() + 200);
    }

    public float speedX, speedY;
    public boolean flying;
    public int hitPoints = 1;

    public Hazard(Game app, TextureAtlas atlas, String atlasPieceID, Vector2 position,
                  Vector2 velocity, PlayScreen scene) {
        super(app, atlas, atlasPieceID, position, velocity);
        if(scene.hardcoreMode) hitPoints = scene.level + 1;
    }

    @Override
    public void update(float delta) {

        if(flying)
            position.add(speedX * delta, speedY * delta);
        else
        position.add(speedX * delta, velocity.y * delta);

        // speedX flips when x drops below 1.5 sprite widths or rises past 85.
        if(position.x < getSpriteWidth()*1.5f || position.x > 85)
            speedX = -speedX;
        flying = false;
    }
}
