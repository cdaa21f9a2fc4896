/*
 * Vertical scrolling layer that moves down at the play screen's shared scrollSpeed per second and
 * jumps from y -740 back to 740, one world height above the screen.
 */
package com.wordpress.melvevel.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.wordpress.melvevel.Game;
import com.wordpress.melvevel.screens.PlayScreen;

public class Scroller extends Entity {
    private final PlayScreen scene;

    public Scroller(Game app, TextureAtlas atlas, String atlasPieceID, Vector2 position,
                    Vector2 velocity, PlayScreen scene) {
        super(app, atlas, atlasPieceID, position, velocity);
        this.scene = scene;
    }

    @Override
    public void update(float delta) {
        // The wrap is checked before moving, so the layer can sit up to one step below -740 for a
        // frame.
        if(position.y <= -740.0f)
            position.y = 740.0f;

        position.add(0, -scene.scrollSpeed * delta);
    }
}
