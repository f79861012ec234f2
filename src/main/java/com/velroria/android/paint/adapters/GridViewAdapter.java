/*
 * Feeds a grid of saved drawings: each cell is inflated once from the given layout and reused
 * after that, then shows the bitmap of the ImageItem at its position.
 */
package com.velroria.android.paint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.velroria.android.paint.models.ImageItem;

import java.util.ArrayList;

/**
 * Each cell shows the bitmap of one saved drawing.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    private final int layoutResourceId;
    public final ArrayList<ImageItem> data;

    /**
     * data is the same list handed to ArrayAdapter, so the position ArrayAdapter counts with
     * indexes this list too.
     */
    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root must be an ImageView, because the view is cast to one below; a
            // recycled convertView is reused as it is.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ((ImageView) convertView).setImageBitmap(data.get(position).getImage());
        return convertView;
    }
}
