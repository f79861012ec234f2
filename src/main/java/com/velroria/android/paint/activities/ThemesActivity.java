/*
 * Shows a grid of theme choices and lets the user pick one. A tap stores the item's main and sub
 * colors in PaintPreferences and reapplies them at once. onCreate builds the toolbar with a custom
 * title view, paints it through setTheme, then wires up the grid. setTheme always reads the stored
 * colors back, so it shows whatever was saved last. Both calls to setTheme sit in try blocks that
 * only log a failure, so a bad stored value leaves the default look instead of closing the screen.
 */
package com.velroria.android.paint.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velroria.android.paint.R;
import com.velroria.android.paint.adapters.GridViewAdapterForThemes;
import com.velroria.android.paint.models.ThemeItem;
import com.velroria.android.paint.utils.PaintPreferences;
import com.velroria.android.paint.utils.Utils;

public class ThemesActivity extends AppCompatActivity {
    private PaintPreferences paintPreferences;
    private GridViewAdapterForThemes gridAdapter;
    private static final String LOGGER = ThemesActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOGGER, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // PaintPreferences
        paintPreferences = PaintPreferences.getInstance(ThemesActivity.this);

        // The toolbar must be installed as the action bar before getSupportActionBar can return
        // it, and the custom title view and setTheme both rely on that.
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the root's own layout parameters are not applied; this view
        // shows the activity title in place of the default title hidden above.
        View v = inflater.inflate(R.layout.titleview, null);
        TextView title = v.findViewById(R.id.title);
        title.setText(getTitle());
        getSupportActionBar().setCustomView(v);
        try {
            setTheme();
        } catch (Exception e) {
            Log.d(LOGGER, "Unable to set theme");
        }
        GridView gridView = findViewById(R.id.gridView);
        gridAdapter = new GridViewAdapterForThemes(this, R.layout.grid_item_theme_layout, Utils.getThemeItems());
        gridView.setAdapter(gridAdapter);
        // position indexes the adapter's data list. Both colors are stored before setTheme runs
        // because setTheme reads them from preferences, not from the item.
        gridView.setOnItemClickListener((parent, v1, position, id) -> {
            try {
                ThemeItem item = gridAdapter.data.get(position);
                paintPreferences.putThemeColor(item.getColor());
                paintPreferences.putThemeSubColor(item.getSubColor());
                setTheme();
            } catch (Exception e) {
                Log.d(LOGGER, "onClick() :: Exception :: " + e.getMessage());
            }
        });
    }

    /**
     * Stored theme values are color resource ids, turned into ARGB by ContextCompat.getColor. The
     * sub color goes to the status bar only on Lollipop and later, where setStatusBarColor exists
     * and takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
     */
    private void setTheme() {
        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ThemesActivity.this, paintPreferences.getThemeColor())));
        // StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(ThemesActivity.this, paintPreferences.getThemeSubColor()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and is handled like the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        Log.d(LOGGER, "onDestroy()");
        super.onDestroy();
    }
}
