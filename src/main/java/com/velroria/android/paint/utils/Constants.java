/*
 * Holds shared compile-time values: default brush colour, size and background, an intent extra
 * key, preference file and key names, request codes for camera and gallery results, the storage
 * permission and a directory name.
 */
package com.velroria.android.paint.utils;

import android.Manifest;
import android.graphics.Color;

import java.io.File;

public class Constants {
    public final static int DEFAULT_BRUSH_COLOR = Color.RED;
    public final static int DEFAULT_BRUSH_SIZE = 12;
    public final static int DEFAULT_BACK_COLOR = Color.WHITE;
    public static final String IMAGE_PATH = "image_path";
    public static final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The four request codes are distinct, so a result handler can tell camera from gallery and
     * sticker from plain image results.
     */
    public static final int CAMERA_REQUEST = 3331;
    public static final int PICK_IMAGE_REQUEST = 3332;
    public static final int STICKER_CAMERA_REQUEST = 3333;
    public static final int STICKER_PICK_IMAGE_REQUEST = 3334;
    /**
     * The platform path separator taken from java.io.File.
     */
    public static final String FS = File.separator;
    public static final String DIRECTORY_NAME = "PaintByAndroidDev";
    public static final boolean IS_AD_ENABLED = true;
    public static final String SETTINGS_PREFERENCES = "settings_prefs";
    public static final String THEME = "theme";
    public static final String THEME_SUB = "theme_sub";
}
