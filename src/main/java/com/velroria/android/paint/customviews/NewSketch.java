/*
 * Two button dialog: the title shows whether a new sketch or a saved drawing is being opened, and
 * tapping portrait or landscape calls the listener with true or false and closes.
 */
package com.velroria.android.paint.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.velroria.android.paint.R;

/**
 * Asks for the paint screen's orientation, for a new sketch or a saved drawing, and closes on a
 * choice.
 */
public class NewSketch extends AlertDialog {

    private final boolean isOpeningSaved;
    private final OnOrientationSelectedListener listener;

    public interface OnOrientationSelectedListener {
        void onOrientationSelected(boolean isPortrait);
    }

    public NewSketch(Context context, boolean isOpeningSaved, OnOrientationSelectedListener listener) {
        super(context);
        this.isOpeningSaved = isOpeningSaved;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sketch_dialog);
        ((TextView) findViewById(R.id.dialogTitle)).setText(isOpeningSaved ? R.string.open_drawing : R.string.new_sketch);
        findViewById(R.id.portrait).setOnClickListener(v -> choose(true));
        findViewById(R.id.landscape).setOnClickListener(v -> choose(false));
    }

    /**
     * The listener runs before dismiss; closing the dialog any other way never calls it.
     */
    private void choose(boolean isPortrait) {
        listener.onOrientationSelected(isPortrait);
        dismiss();
    }
}
