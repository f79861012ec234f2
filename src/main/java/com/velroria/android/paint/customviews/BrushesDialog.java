/*
 * Shows the four pattern drawables in the shared drawable grid and reports a tap as the drawable's
 * resource entry name, the form that DrawingView.setPattern resolves back to a drawable.
 */
package com.velroria.android.paint.customviews;

import android.content.Context;

import com.velroria.android.paint.R;

/**
 * Offers the pattern drawables; reports the picked one by its drawable name.
 */
public class BrushesDialog extends DrawableGridDialog {

    private final OnBrushSelectedListener onBrushSelectedListener;

    public interface OnBrushSelectedListener {
        void onBrushSelected(String pattern);
    }

    public BrushesDialog(Context context, OnBrushSelectedListener onBrushSelectedListener) {
        super(context, R.drawable.pattern1, R.drawable.pattern2, R.drawable.pattern3, R.drawable.pattern4);
        this.onBrushSelectedListener = onBrushSelectedListener;
    }

    @Override
    void onPicked(int resourceId) {
        // getResourceEntryName drops the package and type, so R.drawable.pattern2 is reported as
        // "pattern2".
        onBrushSelectedListener.onBrushSelected(getContext().getResources().getResourceEntryName(resourceId));
    }
}
