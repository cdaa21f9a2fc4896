/*
 * Base for looping animated sprites built from every region of a TextureAtlas. Subclasses supply
 * update, while draw advances the state time and renders the current frame through the game's
 * batch.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.Game;

public abstract class AnimatedEntity {
    private final Game world;
    private Animation<TextureRegion> animation;
    public Vector2 position;
    private float stateTime;

    public AnimatedEntity(Game world, TextureAtlas atlas, Vector2 position, Float stateTime) {
        this.position = position;
        this.world = world;
        this.stateTime = stateTime;
        // 0.033333335 seconds per frame is about 30 frames per second, cycling through the atlas
        // regions in order.
        this.animation = new Animation<>(0.033333335F, atlas.getRegions());
    }

    public abstract void update();

    public void draw() {
        // stateTime advances only in draw, so an entity that isn't drawn doesn't animate.
        stateTime += Gdx.graphics.getDeltaTime();
        // true makes the animation loop; every frame is drawn at 32x32 world units whatever the
        // region size.
        world.batch.draw(animation.getKeyFrame(stateTime, true), position.x,
                position.y, 32.0f, 32.0f);
    }
}
