/*
 * Maps display font names to files under the assets fonts folder and creates Typeface objects
 * lazily, caching each by name so a file is reused after its first load. The name list is built
 * once from the map's keys, so its order is HashMap iteration order, not the order of the put
 * calls. getFontNames and getDefaultFontName supply names that getTypeface can resolve.
 */
package com.velroria.android.paint.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontProvider
{
    /**
     * This name is a key in the file map, so getTypeface resolves it to HARNGTON.TTF.
     */
    private static final String DEFAULT_FONT_NAME = "Harngton";

    private final Resources resources;
    /**
     * Cache of created typefaces keyed by display name; only getTypeface fills it.
     */
    private final Map<String, Typeface> typefaces;
    private final Map<String, String> fontNameToTypefaceFile;
    private final List<String> fontNames;

    public FontProvider(Resources resources)
    {
        this.resources = resources;
        typefaces = new HashMap<>();

        fontNameToTypefaceFile = new HashMap<>();
        fontNameToTypefaceFile.put("Primer Print", "primer.ttf");
        fontNameToTypefaceFile.put("Aka Dora", "akaDora.ttf");
        fontNameToTypefaceFile.put("Brushsci", "BRUSHSCI.TTF");
        fontNameToTypefaceFile.put("Castelar", "CASTELAR.TTF");
        fontNameToTypefaceFile.put("DIGITAL", "digifaw.ttf");
        fontNameToTypefaceFile.put("Eutemia", "Eutemia.ttf");
        fontNameToTypefaceFile.put("Goudysto", "GOUDYSTO.TTF");
        fontNameToTypefaceFile.put("Grinched", "Grinched.ttf");
        fontNameToTypefaceFile.put("Itcblkad", "ITCBLKAD.TTF");
        fontNameToTypefaceFile.put("Lato bold", "Lato-Bold.ttf");
        fontNameToTypefaceFile.put("Libertango", "Libertango.ttf");
        fontNameToTypefaceFile.put("Magnetob", "MAGNETOB.TTF");
        fontNameToTypefaceFile.put("Metal Macabre", "MetalMacabre.ttf");
        fontNameToTypefaceFile.put("Parry Hotter", "ParryHotter.ttf");
        fontNameToTypefaceFile.put("Beyond Wonderland", "BeyondWonderland.ttf");
        fontNameToTypefaceFile.put("Scriptin", "SCRIPTIN.ttf");
        fontNameToTypefaceFile.put("Harngton", "HARNGTON.TTF");
        fontNameToTypefaceFile.put("The Godfather v2", "TheGodfather_v2.ttf");
        fontNameToTypefaceFile.put("Waltograph 42", "waltograph42.ttf");

        // Taken after every put, so it holds all names; its order follows HashMap iteration and is
        // neither alphabetical nor insertion order.
        fontNames = new ArrayList<>(fontNameToTypefaceFile.keySet());
    }

    public Typeface getTypeface(String fontName)
    {
        // A null or empty name returns the system default typeface and never touches the cache.
        if (TextUtils.isEmpty(fontName))
        {
            return Typeface.DEFAULT;
        } else
        {
            // The first request for a name builds the path "fonts/" plus its mapped file, loads it
            // and stores it. Later requests return that same cached object.
            if (typefaces.get(fontName) == null)
            {
                typefaces.put(fontName, Typeface.createFromAsset(resources.getAssets(), "fonts/" + fontNameToTypefaceFile.get(fontName)));
            }

            return typefaces.get(fontName);
        }
    }

    public List<String> getFontNames()
    {
        // Returns the internal list itself, not a copy, so every caller sees the same list.
        return fontNames;
    }

    public String getDefaultFontName()
    {
        return DEFAULT_FONT_NAME;
    }
}
