/*
 * Builds the brush palette from its layout in onCreate: the picker starts at the given color, the
 * seek bar at the given size, and the pattern radio button whose tag matches PaintApplication's
 * remembered pattern is checked. OK reads the checked button's tag, stores it in PaintApplication,
 * and then either reports that pattern or stores and reports the picker's color, always with the
 * seek bar's size, before closing.
 */
package com.velroria.android.paint.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velroria.android.paint.PaintApplication;
import com.velroria.android.paint.R;
import com.velroria.android.paint.utils.PaintPreferences;

/**
 * Brush palette: a color or one of the pattern drawables, and a brush size of at least 1. The
 * last choice is kept in PaintApplication and the remembered pattern is checked on opening.
 */
public class ColorPickerDialog extends AlertDialog {

    private ColorPicker mColorPicker;
    private SeekBar mBrushSize;
    private RadioGroup mPatterns;

    /**
     * Kept from the constructor because the views exist only after onCreate inflates the layout.
     */
    private final int mInitialColor;
    private final int mInitialSize;

    private final OnColorSelectedListener onColorSelectedListener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color, int size);

        void onPatternColorSelected(String pattern, int size);
    }

    public ColorPickerDialog(Context context, int initialColor, int initialSize, OnColorSelectedListener onColorSelectedListener) {
        super(context);
        mInitialColor = initialColor;
        mInitialSize = initialSize;
        this.onColorSelectedListener = onColorSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_dialog);
        mColorPicker = findViewById(R.id.colorPicker);
        mBrushSize = findViewById(R.id.brushSize);
        mPatterns = findViewById(R.id.patterns);
        final TextView sizeValue = findViewById(R.id.brushSizeValue);
        Button ok = findViewById(R.id.ok);

        // The picker is set before the dialog shows, so an untouched picker returns exactly this
        // color.
        mColorPicker.setColor(mInitialColor);
        // Progress starts at 0, so the size is progress + 1.
        mBrushSize.setProgress(mInitialSize - 1);
        // Shows the size in the same progress + 1 form the listener below uses, e.g. size 5 gives
        // progress 4 and label 5.
        sizeValue.setText(String.valueOf(mBrushSize.getProgress() + 1));
        mBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeValue.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // When no radio button carries the remembered tag, the layout's own default check stays.
        View remembered = mPatterns.findViewWithTag(PaintApplication.getPattern());
        if (remembered != null) {
            mPatterns.check(remembered.getId());
        }
        // getThemeColor gives a color resource id, resolved here before it tints the OK button.
        ok.setBackgroundColor(ContextCompat.getColor(getContext(), PaintPreferences.getInstance(getContext()).getThemeColor()));
        ok.setOnClickListener(v -> tapOk());
    }

    /**
     * The checked button's tag names the pattern; the plain color button has no tag.
     */
    private void tapOk() {
        // A null tag is what sends the choice to the plain color branch below.
        final String pattern = (String) findViewById(mPatterns.getCheckedRadioButtonId()).getTag();
        final int size = mBrushSize.getProgress() + 1;
        // Stored before branching, so choosing a plain color also replaces a previously remembered
        // pattern.
        PaintApplication.setPattern(pattern);
        if (pattern != null) {
            onColorSelectedListener.onPatternColorSelected(pattern, size);
        } else {
            final int color = mColorPicker.getColor();
            PaintApplication.setCustomColor(color);
            onColorSelectedListener.onColorSelected(color, size);
        }
        // Both listener calls run before the dialog closes.
        dismiss();
    }
}
