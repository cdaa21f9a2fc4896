/*
 * Pooled floating label drawn from an atlas region. show swaps in the named region, places the
 * label and makes it visible. update moves it by its velocity per second; once it falls below the
 * bottom edge, reset hides it and parks it at (-100, 0).
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.screens.PlayScreen;

public class Label2 extends Entity implements Pool.Poolable  {
    public Label2(Game app, TextureAtlas atlas, String atlasPieceID, Vector2 position,
                  Vector2 velocity, PlayScreen scene) {
        super(app, atlas, atlasPieceID, position, velocity);
        // text starts as the constructor's region name and afterwards tracks the name passed to
        // show.
        this.text = atlasPieceID;
    }
    public String text;
    public boolean visible = false;

    public void show(float x, float y, String textureName) {
        text = textureName;
        sprite.setRegion(atlas.findRegion(textureName));
        position.set(x, y);
        visible = true;
    }

    @Override
    public void update(float delta) {
        position.add(velocity.x * delta, velocity.y * delta);

        // Example: a 24-high sprite resets once y drops below -14.
        if(position.y < -getSpriteHeight() + 10)
            reset();
    }

    @Override
    public void reset() {
     position.set(-100.0f, 0);
     visible = false;
    }
}
