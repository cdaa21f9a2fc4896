/*
 * Pooled player shot. fire places it and marks it fired, and update moves it up at 880 per second.
 * Once it passes y 740, reset parks it off-screen at (540, -111) and clears fired.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.wordpress.melvevel.Game;

public class Bullet extends Entity implements Pool.Poolable {
    private final Game game;
    public boolean fired;

    public Bullet(Game app, TextureAtlas atlas, String atlasPieceID, Vector2 position) {
        super(app, atlas, atlasPieceID, position, new Vector2(0, 880.0f));
        this.game = app;
        fired = false;
    }

    @Override
    public void draw(float delta) {
        game.batch.draw(sprite, position.x, position.y);
    }

    public void fire(float x, float y) {
        position.set(x, y);
        fired = true;
    }

    @Override
    public void update(float delta) {
        position.add(velocity.x * delta, velocity.y * delta);
        // 740 is the top edge of the 360x740 world, so the shot returns itself once it leaves the
        // screen.
        if(position.y > 740.0f)
            reset();
    }

    @Override
    public void reset() {
        position.set(540.0f, -111.0f);
        fired = false;
    }
}
