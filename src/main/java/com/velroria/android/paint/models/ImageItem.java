/*
 * Holds one saved drawing: its decoded bitmap and its absolute file path, which serves as the
 * item's id.
 */
package com.velroria.android.paint.models;

import android.graphics.Bitmap;

/**
 * A saved drawing; the id is the file's absolute path.
 */
public class ImageItem {
    private final Bitmap image;
    private final String id;

    public ImageItem(Bitmap image, String id) {
        this.image = image;
        this.id = id;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getId() {
        return id;
    }
}
