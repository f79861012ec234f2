/*
 * Shows the drawings saved in the app's external files folder as a thumbnail grid, with a banner
 * ad and colors from PaintPreferences. Each onResume starts a LoadImages task: its background step
 * runs getData, and its result step rebuilds the GridViewAdapter and wires up item clicks. A long
 * press opens a context menu to share the file through Utils or to delete it after a confirmation
 * dialog, and a delete reloads the grid. Tapping a thumbnail asks through NewSketch for portrait
 * or landscape and opens the matching paint screen with the file path.
 */
package com.velroria.android.paint.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velroria.android.paint.R;
import com.velroria.android.paint.adapters.GridViewAdapter;
import com.velroria.android.paint.customviews.NewSketch;
import com.velroria.android.paint.models.ImageItem;
import com.velroria.android.paint.utils.Constants;
import com.velroria.android.paint.utils.PaintPreferences;
import com.velroria.android.paint.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AllDrawingsActivity extends AppCompatActivity {

    private static final String LOGGER = "AllDrawingsActivity";
    private GridView gridView;
    private GridViewAdapter gridAdapter;
    private ProgressBar progressBar;
    private TextView noDrawing;
    /**
     * Banner ad view, loaded once in onCreate and destroyed in onDestroy when it was found.
     */
    private AdView mAdView;
    /**
     * The activity itself, kept so that getData can resolve the external files folder while it
     * runs on the background thread.
     */
    private Context mContext;
    private PaintPreferences paintPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_drawings);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        paintPreferences = PaintPreferences.getInstance(this);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if the theme gives no action bar, instead of failing on the
        // calls after it; the title is drawn by the inflated titleview layout in place of the
        // default title.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        View v = inflater.inflate(R.layout.titleview, null);
        ((TextView) v.findViewById(R.id.title)).setText(getTitle());
        getSupportActionBar().setCustomView(v);
        // setTheme must run after setSupportActionBar because it colors the action bar; any
        // failure only logs, and the default colors stay.
        try {
            setTheme();
        } catch (Exception e) {
            Log.d(LOGGER, "Unable to set theme");
        }
        progressBar = findViewById(R.id.progresLayout);
        noDrawing = findViewById(R.id.no_drawing);
        gridView = findViewById(R.id.gridView);
        // Registering the grid makes a long press on a thumbnail call onCreateContextMenu, and the
        // item's position is later read from AdapterContextMenuInfo.
        registerForContextMenu(gridView); // Register the gridview for context menu
        mAdView = findViewById(R.id.addView);
        setupBannerAdds();
    }

    private void setupBannerAdds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not only in onCreate, refreshes the grid when the user comes
        // back from a paint screen where a drawing may have been saved.
        new LoadImages().execute();
    }

    /**
     * Builds one ImageItem per file in the drawings folder, holding the decoded bitmap and the
     * file's absolute path as its id. It returns an empty list when storage is not mounted
     * read-write, and null on any exception or out-of-memory error, which onPostExecute shows as
     * the "no drawing" message.
     */
    private ArrayList<ImageItem> getData() {
        try {
            ArrayList<ImageItem> imageItems = new ArrayList<>();
            if (isExternalStorageReadable() && isExternalStorageWritable()) {
                // Only the first external files directory is used; the drawings sit in its
                // DIRECTORY_NAME subfolder, joined with the FS separator.
                File file = ContextCompat.getExternalFilesDirs(mContext, null)[0];
                File directory = new File(file + Constants.FS + Constants.DIRECTORY_NAME);
                // listFiles gives null if the folder does not exist; Arrays.asList then throws,
                // and the catch below returns null.
                File[] files = directory.listFiles();
                List<File> list = Arrays.asList(files);
                // Arrays.asList is a view backed by the array, so reversing the list also reverses
                // files, and the loop below sees the reversed order. For example [a, b, c] becomes
                // [c, b, a].
                Collections.reverse(list);
                for (File f : files) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_4444 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving
                    // bitmap memory; no sample size is set, so each image is still decoded at full
                    // size.
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    // decodeFile yields null for a file it cannot decode, and the item is still
                    // added with that null bitmap.
                    Bitmap myBitmap = BitmapFactory.decodeFile(f.getPath(), options);
                    ImageItem imageItem = new ImageItem(myBitmap, f.getAbsolutePath());
                    imageItems.add(imageItem);
                }
            }
            return imageItems;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        // Writable means the state is exactly MEDIA_MOUNTED, so read-only media fail here; getData
        // requires both checks to pass.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.select_action));
        // Both entries share the clicked view's id and group 0, so onContextItemSelected tells
        // them apart by comparing their titles with the share and delete strings.
        menu.add(0, v.getId(), 0, getResources().getString(R.string.share));
        menu.add(0, v.getId(), 0, getResources().getString(R.string.delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info holds the grid position of the long-pressed thumbnail; the ImageItem at
        // that position has the file path as its id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            String path = gridAdapter.data.get(info.position).getId();
            Log.d(LOGGER, "In onContextItemSelected() item selected  :: " + path);
            File file = new File(path);
            if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.share))) {
                Utils.sendFile(file, this);
            } else if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(R.string.delete))) {
                confirmationForDelete(file);
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Asks yes or no before deleting. Yes deletes the file and reloads the grid whether or not the
     * delete succeeded, and the toast shows only on success; no changes nothing.
     */
    public void confirmationForDelete(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirmation_delete_dialog_message));
        builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
            Log.d(LOGGER, "confirmationForDelete() isFile exists :: " + file.exists());
            boolean isDeleted = file.delete();
            Log.d(LOGGER, "confirmationForDelete() isDeleted :: " + isDeleted);
            new LoadImages().execute();
            if (isDeleted) showCustomToast(getString(R.string.deleted));
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, id) -> {
            // User cancelled the dialog
        });
        // Create the AlertDialog object and show it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Keeps bitmap decoding off the main thread: onPreExecute shows the progress bar,
     * doInBackground calls getData, and onPostExecute hides the bar and fills the grid back on the
     * main thread.
     */
    private class LoadImages extends AsyncTask<Void, Void, ArrayList<ImageItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ImageItem> doInBackground(Void... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(ArrayList<ImageItem> result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // Null means loading failed: the "no drawing" message shows, and any adapter set by an
            // earlier load stays on the grid.
            if (result == null) {
                noDrawing.setVisibility(View.VISIBLE);
            } else {
                // An empty list also shows the message, but it still installs an empty adapter,
                // which clears thumbnails of files deleted since the last load.
                noDrawing.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                gridAdapter = new GridViewAdapter(AllDrawingsActivity.this, R.layout.grid_item_layout, result);
                gridView.setAdapter(gridAdapter);
                // Set onclick Listener
                gridView.setOnItemClickListener((parent, view, position, id) -> {
                    final ImageItem item = (ImageItem) parent.getItemAtPosition(position);
                    // NewSketch gets true here, while the home screen passes false; its callback
                    // receives the orientation the user chose.
                    new NewSketch(AllDrawingsActivity.this, true, isPortrait -> {
                        Intent intent;
                        if (isPortrait) {
                            intent = new Intent(AllDrawingsActivity.this, PaintActivity.class);
                        } else {
                            intent = new Intent(AllDrawingsActivity.this, PaintActivityLandscape.class);
                        }
                        // The chosen file's absolute path is passed to the paint screen as the
                        // IMAGE_PATH extra.
                        intent.putExtra(Constants.IMAGE_PATH, item.getId());
                        startActivity(intent);
                    }).show();
                });
            }
        }
    }

    /**
     * Short toast shown with the application context; it is used after a successful delete.
     */
    private void showCustomToast(String message) {
        // The toast is used to display on-device messages
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handling the back button click action
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow, enabled in onCreate, behaves like the back button and
            // returns to the previous screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Colors the action bar with the theme color and, from API 21, the status bar with the theme
     * sub-color; the window must draw system bar backgrounds for the status bar color to apply. A
     * null action bar throws here, and onCreate catches it.
     */
    private void setTheme() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, paintPreferences.getThemeColor())));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, paintPreferences.getThemeSubColor()));
        }
    }
}
