/*
 * Feeds a grid of theme swatches: each cell is inflated once from the given layout, reused after
 * that, and painted in the color of the ThemeItem at its position.
 */
package com.velroria.android.paint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import com.velroria.android.paint.models.ThemeItem;

import java.util.ArrayList;

/**
 * Each cell is filled with its theme's main color.
 */
public class GridViewAdapterForThemes extends ArrayAdapter<ThemeItem> {
    private final int layoutResourceId;
    public final ArrayList<ThemeItem> data;

    /**
     * data is the same list handed to ArrayAdapter, so its positions match the adapter's count.
     */
    public GridViewAdapterForThemes(Context context, int layoutResourceId, ArrayList<ThemeItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Any root view works here, since only its background is set.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        // getColor yields a color resource id, which ContextCompat resolves to an actual color
        // before painting.
        convertView.setBackgroundColor(ContextCompat.getColor(getContext(), data.get(position).getColor()));
        return convertView;
    }
}
