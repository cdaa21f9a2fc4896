/*
 * Animated effect whose update does nothing, so its only change is the animation that
 * AnimatedEntity.draw advances.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.Game;

public class Effect extends AnimatedEntity {
    public int frame;

    public Effect(Game app, TextureAtlas atlas, Vector2 position, Float stateTime) {
        super(app, atlas, position, stateTime);
    }

    @Override
    public void update() {
    }
}
