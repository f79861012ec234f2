/*
 * Pairs a main color resource id with a sub color resource id. Both are fixed at construction and
 * cannot change afterwards.
 */
package com.velroria.android.paint.models;

/**
 * A theme as two color resource ids, as PaintPreferences stores them.
 */
public class ThemeItem {
    private final int color;
    private final int subColor;

    public ThemeItem(int color, int subColor) {
        this.color = color;
        this.subColor = subColor;
    }

    public int getColor() {
        return color;
    }

    public int getSubColor() {
        return subColor;
    }
}
