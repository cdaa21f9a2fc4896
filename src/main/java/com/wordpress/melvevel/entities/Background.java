/*
 * Background strip drawn at 720x740 that slides by its velocity on each update and jumps back to x
 * 720 once it moves past -718.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.screens.PlayScreen;

public class Background extends Entity {

    private final Game game;

    public Background(Game app, TextureAtlas atlas, String atlasPieceID, Vector2 position,
                      Vector2 velocity, PlayScreen scene) {
        super(app, atlas, atlasPieceID, position, velocity);
        this.game = app;
    }

    @Override
    public void draw(float delta) {
        game.batch.draw(sprite, position.x, position.y, 720.0f, 740.0f);
    }

    @Override
    public void update(float delta) {
        // Velocity is added once per call without delta, so the speed is per frame, not per
        // second.
        position.add(velocity.x, velocity.y);

        // Once the strip is almost a full width left of the origin, it moves to start at x 720.
        if (position.x < -718)
            position.x = 720.0f;
    }
}
