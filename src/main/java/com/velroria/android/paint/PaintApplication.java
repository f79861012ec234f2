/*
 * Keeps a pattern string and a custom color in static fields shared by the whole process, readable
 * and settable from any class; they stay null and 0 until a setter runs.
 */
package com.velroria.android.paint;

import android.app.Application;

public class PaintApplication extends Application {
    private static String pattern;
    private static int customColor;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void setPattern(String pattern) {
        PaintApplication.pattern = pattern;
    }

    public static String getPattern() {
        return pattern;
    }

    public static int getCustomColor() {
        return customColor;
    }

    public static void setCustomColor(int customColor) {
        PaintApplication.customColor = customColor;
    }
}
