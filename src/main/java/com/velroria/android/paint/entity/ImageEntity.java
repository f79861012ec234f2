package com.velroria.android.paint.entity;

import android.graphics.Bitmap;

import com.velroria.android.paint.viewmodel.Layer;

/**
 * Image sticker: the bitmap is set before the scale, since the superclass's box relies on both; a
 * 400 by 200 bitmap on a 1080 by 1920 canvas gets scale 540 / 400 = 1.35.
 */
public class ImageEntity extends MotionEntity {

    public ImageEntity(Layer layer, Bitmap bitmap, int canvasWidth, int canvasHeight) {
        super(layer, canvasWidth, canvasHeight);
        this.bitmap = bitmap;
        // The longer side of the image spans half of the canvas's shorter side.
        layer.setScale(Math.min(canvasWidth, canvasHeight) * 0.5F / Math.max(bitmap.getWidth(), bitmap.getHeight()));
    }
}
