/*
 * Base for the sticker, emoji and brush dialogs: each passes its drawable ids to the constructor
 * and implements onPicked. onCreate fills the stickers_dialog layout's grid with one ImageView per
 * id, and a tap calls onPicked with that id, then dismisses.
 */
package com.velroria.android.paint.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velroria.android.paint.R;

/**
 * A grid of drawables; a tap hands the drawable's resource id to onPicked and closes the dialog.
 */
abstract class DrawableGridDialog extends AlertDialog {

    /**
     * The order here is the grid order, so a grid position indexes this array directly.
     */
    private final Integer[] mDrawables;

    DrawableGridDialog(Context context, Integer... drawables) {
        super(context);
        mDrawables = drawables;
    }

    abstract void onPicked(int resourceId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickers_dialog);
        GridView grid = findViewById(R.id.stickersGrid);
        // Resource 0 is passed because getView below builds its own views and never uses
        // ArrayAdapter's layout.
        grid.setAdapter(new ArrayAdapter<Integer>(getContext(), 0, mDrawables) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is always an ImageView built here, so the cast holds.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                image.setImageResource(getItem(position));
                return image;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // onPicked runs before dismiss, so subclasses still have the dialog's context while
            // reporting.
            onPicked(mDrawables[position]);
            dismiss();
        });
    }
}
