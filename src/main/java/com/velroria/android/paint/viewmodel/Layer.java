/*
 * Holds an entity's position, which starts at 0,0, and its scale, which starts at 1. The position
 * can only change through postTranslate, which adds offsets.
 */
package com.velroria.android.paint.viewmodel;

/**
 * Where an entity sits on the canvas: its top left corner in view pixels, and its scale.
 */
public class Layer {
    private float x, y;
    private float scale = 1F;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void postTranslate(float dx, float dy) {
        x += dx;
        y += dy;
    }
}
