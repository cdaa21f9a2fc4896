/*
 * Base for sprite entities. The constructor takes a named atlas region, subclasses move position
 * in update, and draw renders the sprite at its natural size. The geometry helpers build a new
 * Rectangle or Vector2 on each call, apart from getPosition, which returns the live position
 * vector.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.Game;

public abstract class Entity {
    private final Game world;
    public Vector2 position;
    public Vector2 velocity;
    public Sprite sprite;
    public TextureAtlas atlas;

    public Entity(Game world, TextureAtlas atlas, String atlasPieceID, Vector2 position, Vector2 velocity) {
        this.world = world;
        this.atlas = atlas;
        this.position = position;
        this.velocity = velocity;
        // The Sprite takes its size from the region that findRegion returns for the given name.
        sprite = new Sprite(atlas.findRegion(atlasPieceID));
    }

    public Vector2 getCenter() {
        // Example: a 20x30 sprite at (100, 200) has its centre at (110, 215).
        return new Vector2(position.x + sprite.getWidth()/2, position.y + sprite.getHeight()/2);
    }

    public void draw(float delta) {
        world.batch.draw(sprite, position.x, position.y);
    }

    public abstract void update(float delta);
    public Rectangle getBounds() {

        return new Rectangle(position.x, position.y, sprite.getWidth(), sprite.getHeight());
    }

    public Rectangle getHitbox() {
        // The default hitbox extends 33 left of and 88 below the sprite and grows by the same
        // amounts.
        return new Rectangle(position.x - 33, position.y - 88, sprite.getWidth() + 33, sprite.getHeight() + 88);
    }
    public Vector2 getPosition() {
        return position;
    }

    /**
     * Returns a boxed Float, which subclasses multiply in their edge checks.
     */
    public Float getSpriteWidth() {
        return sprite.getWidth();
    }

    public Float getSpriteHeight() { return  sprite.getHeight(); }
}
