/*
 * Falling debris that is reused from a pool. launch places it at a point, gives it a downward
 * speed scaled by level and marks it active. update moves it each frame. Once it leaves the play
 * area, reset parks it off-screen and marks it inactive.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.screens.PlayScreen;

public class Debris extends Entity implements Pool.Poolable {
    public boolean active;
    private final PlayScreen state;

    public Debris(Game game, PlayScreen scr, TextureAtlas atlas, String name, Vector2 position) {
        super(game, atlas, name, position, new Vector2(MathUtils.random(-20f, 20f), MathUtils.random(-200, -150)));
        state = scr;
        active = false;
    }

    public void launch(float x, float y) {
        // The speed range rises by 10 per level; at level 3 it is -190 to -140. The horizontal
        // velocity keeps the random value from the constructor.
        velocity.y = MathUtils.random(state.level * 10 - 220, state.level * 10 - 170);
        position.set(x, y);
        active = true;
    }

    @Override
    public void update(float dt) {
        position.add(velocity.x * dt, velocity.y * dt);
        // Kill debris when it passes bottom or sides of screen
        if (position.y < -getSpriteHeight() + 10 || position.x < -getSpriteWidth() + 10 || position.x > 370) {
            reset();
        }
    }

    @Override
    public void reset() {
        position.set(-350, 0);
        active = false;
    }
}
