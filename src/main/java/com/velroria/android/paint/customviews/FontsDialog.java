/*
 * Lists the font names that FontProvider gives, reusing the platform's simple list row and only
 * changing its typeface so each name previews itself. Everything is set up in the constructor
 * through setView, and a tap passes the name to the listener and closes.
 */
package com.velroria.android.paint.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velroria.android.paint.R;
import com.velroria.android.paint.utils.FontProvider;

import java.util.List;

/**
 * Lists the fonts, each name shown in its own face. A tap reports the name and closes.
 */
public class FontsDialog extends AlertDialog {

    public interface OnFontSelectedListener {
        void onFontSelected(String fontName);
    }

    public FontsDialog(Context context, OnFontSelectedListener listener) {
        super(context);
        // One provider serves both the names and the typefaces of every row.
        FontProvider fontProvider = new FontProvider(context.getResources());
        List<String> fontNames = fontProvider.getFontNames();
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, fontNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView fills and recycles the row; simple_list_item_1 is a single
                // TextView, so the cast holds.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTypeface(fontProvider.getTypeface(getItem(position)));
                return row;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // fontNames is the list given to the adapter, so the position names the row that was
            // tapped.
            listener.onFontSelected(fontNames.get(position));
            dismiss();
        });
        setTitle(R.string.fonts_dialog_title);
        setView(listView);
    }
}
