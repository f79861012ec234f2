/*
 * Replaces MediaStore.Images.Media.getBitmap in tests so that a picked image keeps its real
 * pixels.
 */
package com.velroria.android.paint;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picked picture as a device does: opens the Uri with the resolver and decodes the stream.
 * Robolectric's own shadow returns a blank bitmap whatever the Uri. Registered in robolectric.properties.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // try-with-resources closes the stream after decoding; an IOException from opening it
        // reaches the caller, and decodeStream gives null for data that is not an image.
        try (InputStream input = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        }
    }
}
