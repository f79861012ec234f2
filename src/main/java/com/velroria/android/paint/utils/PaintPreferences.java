/*
 * Wraps the private settings SharedPreferences file to store and read the theme and sub-theme
 * colours through a lazily created shared instance. Writes use apply, so they are queued and
 * written asynchronously.
 */
package com.velroria.android.paint.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velroria.android.paint.R;

public class PaintPreferences {

    private static PaintPreferences mInstance;
    private final SharedPreferences preferences;

    public PaintPreferences(Context context) {
        preferences = context.getSharedPreferences(Constants.SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static PaintPreferences getInstance(Context context) {

        // Not synchronized. The instance built from the first caller's context is reused, and
        // contexts passed on later calls are ignored.
        if (mInstance == null) {
            mInstance = new PaintPreferences(context);
        }
        return mInstance;
    }

    public void putThemeColor(int color) {
        preferences.edit().putInt(Constants.THEME, color).apply();
    }

    public int getThemeColor() {
        // When nothing is stored, returns the resource id R.color.colorPrimary itself, not the
        // colour value it refers to.
        return preferences.getInt(Constants.THEME, R.color.colorPrimary);
    }

    public void putThemeSubColor(int color) {
        preferences.edit().putInt(Constants.THEME_SUB, color).apply();
    }

    public int getThemeSubColor() {
        return preferences.getInt(Constants.THEME_SUB, R.color.colorPrimary);
    }
}
