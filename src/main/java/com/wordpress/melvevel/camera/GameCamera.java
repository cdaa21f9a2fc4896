/*
 * Orthographic camera that rebuilds its projection from a Viewport2 and a fractional offset, and
 * turns screen touches into world coordinates. If no viewport is passed, the constructors use a
 * 360 by 740 world. resetViewport and applyViewport size the camera from the viewport's fitted
 * values. update replaces the base camera's projection step: it centres the frustum on the origin
 * and shifts it by offset times the viewport's world size. It then rebuilds the view, combined and
 * inverse matrices, which unproject in screenToWorld relies on.
 */
package com.wordpress.melvevel.camera;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class GameCamera extends OrthographicCamera {
    Viewport2 viewport;
    Vector3 scratch3;
    /**
     * Fraction of the world width and height by which update shifts the visible window; (0, 0)
     * keeps it centred on the origin.
     */
    Vector2 offset;

    public GameCamera() {
        this(new Viewport2(360.0f, 740.0f));
    }

    public GameCamera(Viewport2 viewport) {
        this(viewport, 0, 0);
    }

    public GameCamera(Viewport2 viewport, float offsetX, float offsetY) {
        scratch3 = new Vector3();
        offset = new Vector2();
        this.viewport = viewport;
        this.offset.set(offsetX, offsetY);
    }

    /**
     * unproject uses the inverse matrix computed in update, so results reflect the bounds from the
     * last update call.
     */
    public Vector2 screenToWorld(float x, float y) {
        Vector3 point = new Vector3(x, y,0);
        unproject(point);
        return new Vector2(point.x, point.y);
    }

    public void resetViewport() {
        setViewport(new Viewport2(360.0f, 740.0f));
        applyViewport();
    }

    public void setViewport(Viewport2 viewport) {
        this.viewport = viewport;
    }

    public void applyViewport() {
        this.setToOrtho(false, viewport.getFittedHeight(), viewport.getFittedWidth());
    }

    @Override
    public void update() {
        // Example: viewportWidth 360, zoom 1, offset.x 0.5 and world width 360 give left -180 +
        // 180 = 0 and right 180 + 180 = 360.
        float left = (-viewportWidth * zoom / 2 + (viewport.getWorldWidth() * offset.x));
        float right = (viewportWidth * zoom / 2 + (viewport.getWorldWidth() * offset.x));
        float top = (viewportHeight * zoom / 2 + (viewport.getWorldHeight() * offset.y));
        float bottom = (-viewportHeight * zoom / 2 + (viewport.getWorldHeight() * offset.y));
        // near and far pass through Math.abs, so negative settings still give a positive depth
        // range.
        this.projection.setToOrtho(left, right, bottom, top, Math.abs(near), Math.abs(far));

        // scratch3 is reused to form the look-at target, so no vector is allocated each frame.
        this.view.setToLookAt(this.position, scratch3.set(this.position).add(this.direction), this.up);
        this.combined.set(this.projection);
        Matrix4.mul(this.combined.val, this.view.val);

        invProjectionView.set(combined);
        Matrix4.inv(invProjectionView.val);
        frustum.update(invProjectionView);
    }
}
