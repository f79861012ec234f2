/*
 * A text view whose three constructors each load fonts/primer.ttf from the app's assets and apply
 * it. Whichever constructor creates it, from code or from layout inflation, the view shows that
 * typeface.
 */
package com.velroria.android.paint.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewWithFont extends AppCompatTextView {
    /**
     * Set once per construction; a new Typeface is created from assets every time a view is built
     * and is never shared between instances.
     */
    private final Typeface tf;

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/primer.ttf");
        setTypeface(tf);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/primer.ttf");
        setTypeface(tf);
    }

    public TextViewWithFont(Context context) {
        super(context);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/primer.ttf");
        setTypeface(tf);
    }
}
