/*
 * Inflates a layout holding a ColorPicker, sets the picker to the initial color in onCreate, and
 * on OK passes its current color to the listener and closes.
 */
package com.velroria.android.paint.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.velroria.android.paint.R;

/**
 * Text color chooser: OK reports the picker's color and closes.
 */
public class TextColorPickerDialog extends AlertDialog {

    /**
     * Kept until onCreate, when the picker view exists.
     */
    private final int mInitialColor;
    private final OnColorSelectedListener onColorSelectedListener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public TextColorPickerDialog(Context context, int initialColor, OnColorSelectedListener onColorSelectedListener) {
        super(context);
        mInitialColor = initialColor;
        this.onColorSelectedListener = onColorSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_color_picker_dialog);
        final ColorPicker colorPicker = findViewById(R.id.colorPicker);
        colorPicker.setColor(mInitialColor);
        findViewById(R.id.ok).setOnClickListener(v -> {
            // Read at tap time: the last point touched, or exactly the initial color if the picker
            // was never touched.
            onColorSelectedListener.onColorSelected(colorPicker.getColor());
            dismiss();
        });
    }
}
