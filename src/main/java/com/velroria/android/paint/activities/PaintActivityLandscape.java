/*
 * Runs a landscape drawing screen that loads an optional background image named by the launching
 * intent, routes toolbar clicks through one listener to a DrawingView, and opens picker dialogs
 * whose callbacks write back to that view. The drawing view, context, inflated dialog layouts and
 * ad views sit in static fields, so the static save routine and the static nested dialog fragments
 * can reach them. Before opening its pickers and confirmation dialogs the activity hides both top
 * banners, and afterwards it shows the one chosen by isBannerTopLoaded. Saving and sharing both
 * render the view's drawing cache to a PNG file.
 */
package com.velroria.android.paint.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.velroria.android.paint.R;
import com.velroria.android.paint.customviews.BackgroundColorPickerDialog;
import com.velroria.android.paint.customviews.BrushesDialog;
import com.velroria.android.paint.customviews.ColorPickerDialog;
import com.velroria.android.paint.customviews.DrawingView;
import com.velroria.android.paint.customviews.EmojisDialog;
import com.velroria.android.paint.customviews.FontsDialog;
import com.velroria.android.paint.customviews.StickersDialog;
import com.velroria.android.paint.customviews.TextColorPickerDialog;
import com.velroria.android.paint.entity.ImageEntity;
import com.velroria.android.paint.entity.MotionEntity;
import com.velroria.android.paint.entity.TextEntity;
import com.velroria.android.paint.fragments.TextEditorDialogFragment;
import com.velroria.android.paint.utils.Constants;
import com.velroria.android.paint.utils.FontProvider;
import com.velroria.android.paint.utils.PaintPreferences;
import com.velroria.android.paint.utils.Utils;
import com.velroria.android.paint.viewmodel.Font;
import com.velroria.android.paint.viewmodel.Layer;
import com.velroria.android.paint.viewmodel.TextLayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements the text editor callback so edited text for the selected text entity arrives in
 * textChanged; deprecation warnings are suppressed because the class uses setBackgroundDrawable,
 * the drawing cache, getFragmentManager and MediaStore.Images.Media.getBitmap.
 */
@SuppressWarnings("deprecation")
public class PaintActivityLandscape extends AppCompatActivity implements TextEditorDialogFragment.OnTextLayerCallback {
    private final static String LOGGER = PaintActivityLandscape.class.getSimpleName();
    /**
     * Records whether the text edit panel belongs on screen; showFullScreen reads it to decide
     * whether scroller2 comes back when leaving full-screen mode.
     */
    boolean isSelectedTextViewInFullMode = false;
    /**
     * Selecting a text entity shows the edit panel and its scroller, and selecting any other
     * entity hides them; a double tap opens the editor, which does nothing unless the selection is
     * a text entity.
     */
    private final DrawingView.MotionViewCallback motionViewCallback = new DrawingView.MotionViewCallback() {
        @Override
        public void onEntitySelected(MotionEntity entity) {
            if (entity instanceof TextEntity) {
                textEntityEditPanel.setVisibility(View.VISIBLE);
                scroller2.setVisibility(View.VISIBLE);
                isSelectedTextViewInFullMode = true;
            } else {
                textEntityEditPanel.setVisibility(View.GONE);
                scroller2.setVisibility(View.GONE);
                isSelectedTextViewInFullMode = false;
            }
        }

        @Override
        public void onEntityDoubleTap(MotionEntity entity) {
            startTextEntityEditing();
        }
    };
    /**
     * Static so that saveTemp, the toast helpers and the nested dialog fragments can use them
     * without an activity instance; each onCreate overwrites them with the newest instance's
     * objects.
     */
    private static DrawingView drawView;
    private static Context mContext;
    private static View viewDialog;
    private static View newViewDialog;
    private ImageView fullScreen;
    /**
     * Current brush and background choices, passed to the pickers as starting values; mBackColor
     * is also the eraser colour unless the graph-paper background is active.
     */
    private int mBrushSize;
    private int mBrushColor, mBackColor;
    private RelativeLayout rl1;
    private static AdView adViewOnTop;
    private static AdView adViewOnTopFallback;
    /**
     * True only after the primary top banner has loaded; the fallback path sets it false, and
     * every restore step uses it to choose which banner to show again.
     */
    private static boolean isBannerTopLoaded;
    private static AdView adViewOnSaveDialog;
    private static AdView adViewOnNewDialog;
    protected View textEntityEditPanel;
    private FontProvider fontProvider;
    private ScrollView scroller1, scroller2;
    /**
     * True while the graph-paper drawable is the background; the eraser then paints white instead
     * of mBackColor, because mBackColor still holds the last plain colour.
     */
    private boolean isMemoSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.showFullScreen(this);
        setContentView(R.layout.activity_main_landscape);
        // Stays null when the intent carries no path or the file can't be decoded, in which case
        // the plain default background colour is used instead.
        Bitmap bm = null;
        mContext = this;
        try {
            String imagePath = getIntent().getStringExtra(Constants.IMAGE_PATH);
            Log.d(LOGGER, "onCreate() imagePath :: " + imagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_4444 stores two bytes per pixel instead of four, halving the memory the decoded
            // background takes at the cost of colour depth.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            bm = BitmapFactory.decodeFile(imagePath, options);
            //Default position of screen would be landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawView = findViewById(R.id.drawing);
        ImageView newbtn = findViewById(R.id.newDraw);
        ImageView brushButton = findViewById(R.id.pallate);
        ImageView eraseButton = findViewById(R.id.eraser);
        ImageView backButton = findViewById(R.id.background);
        ImageView textButton = findViewById(R.id.text);
        ImageView undobtn = findViewById(R.id.undo);
        ImageView redobtn = findViewById(R.id.redo);
        ImageView stickersbtn = findViewById(R.id.stickers);
        ImageView emojisbtn = findViewById(R.id.emojis);
        ImageView savebtn = findViewById(R.id.save);
        ImageView sharebtn = findViewById(R.id.share);
        fullScreen = findViewById(R.id.fullScreen);
        scroller1 = findViewById(R.id.scroller1);
        scroller2 = findViewById(R.id.scroller2);

        // One listener serves all toolbar buttons and dispatches on the clicked view's id.
        ClickListener listener = new ClickListener();
        newbtn.setOnClickListener(listener);
        brushButton.setOnClickListener(listener);
        eraseButton.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        textButton.setOnClickListener(listener);
        undobtn.setOnClickListener(listener);
        redobtn.setOnClickListener(listener);
        stickersbtn.setOnClickListener(listener);
        emojisbtn.setOnClickListener(listener);
        savebtn.setOnClickListener(listener);
        sharebtn.setOnClickListener(listener);
        fullScreen.setOnClickListener(listener);

        //Default color.
        mBrushColor = Constants.DEFAULT_BRUSH_COLOR;
        mBrushSize = Constants.DEFAULT_BRUSH_SIZE;
        mBackColor = Constants.DEFAULT_BACK_COLOR;

        // Worked example: a colour of 0xFF336699 gives red 51, green 102 and blue 153, which
        // format as "#336699"; the alpha byte is dropped, so setColor always gets a six-digit RGB
        // string.
        int red = Color.red(mBrushColor);
        int green = Color.green(mBrushColor);
        int blue = Color.blue(mBrushColor);
        String hexColor = String.format("#%02x%02x%02x", red, green, blue);

        drawView.setColor(hexColor);
        drawView.setBrushSize(mBrushSize);
        // A decoded intent image takes precedence over the default background colour.
        if (bm != null) {
            Drawable d = new BitmapDrawable(getResources(), bm);
            drawView.setBackgroundDrawable(d);
        } else {
            //Default background color.
            drawView.setBackgroundColor(mBackColor);
        }
        rl1 = findViewById(R.id.rl1);

        // Shared by createTextLayer, for the default font name, and by every TextEntity built in
        // addTextSticker.
        fontProvider = new FontProvider(getResources());
        textEntityEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        // Hidden until the motion callback reports a selected text entity.
        textEntityEditPanel.setVisibility(View.GONE);

        // Must be registered before the user can touch the canvas, otherwise selecting text would
        // not reveal the edit panel.
        drawView.setMotionViewCallback(motionViewCallback);

        initTextEntitiesListeners();

        // Any exception while reading the theme colours from preferences is only logged, and the
        // layout keeps its own colours.
        try {
            setTheme();
        } catch (Exception e) {
            Log.d(LOGGER, "Unable to set theme");
        }

        LayoutInflater inflater = getLayoutInflater();
        // Inflated once without a parent; the dialog fragments reuse these same view objects on
        // every show, and the ad setup methods look up their ad views inside them, so inflation
        // has to come first.
        viewDialog = inflater.inflate(R.layout.save_custom_dialog_landscape, null);
        newViewDialog = inflater.inflate(R.layout.new_custom_dialog_landscape, null);

        // Both banners must be found before setupBannerAddsOnTop runs, since it requests an ad at
        // once and its failure path touches the fallback view.
        adViewOnTop = findViewById(R.id.addView);
        adViewOnTopFallback = findViewById(R.id.addViewFallback);

        //Place Ads anyway
        setupBannerAddsOnTop();
        setupAddsOnSaveDialog();
        setupAddsOnNewDialog();
    }

    /**
     * Switches to the fallback banner: the flag becomes false, the primary is hidden, the fallback
     * is shown and an ad is requested for it.
     */
    private void setupBannerAddsOnTopFallback() {

        isBannerTopLoaded = false;
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewOnTopFallback.loadAd(adRequest);
    }

    private void setupBannerAddsOnTop() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewOnTop.loadAd(adRequest);

        adViewOnTop.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adViewOnTop.setVisibility(View.VISIBLE);
                adViewOnTopFallback.setVisibility(View.GONE);
                isBannerTopLoaded = true;
            }

            /**
             * Invoked when an ad request failed. The error is passed in as the parameter.
             */
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The primary banner is destroyed and is not requested again anywhere in this
                // class, so after one failure the fallback banner serves for the rest of the
                // activity's life.
                adViewOnTop.destroy();
                setupBannerAddsOnTopFallback();
            }

        });
    }

    /**
     * Toggles on scroller1's visibility: when visible, both toolbars are hidden and the icon
     * switches to normal_screen; otherwise scroller1 returns, scroller2 returns only if a text
     * entity was selected, and the icon switches back to full_screen.
     */
    private void showFullScreen() {
        if (scroller1.getVisibility() == View.VISIBLE) {
            scroller1.setVisibility(View.GONE);
            scroller2.setVisibility(View.GONE);
            fullScreen.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.normal_screen));
        } else {
            scroller1.setVisibility(View.VISIBLE);
            if (isSelectedTextViewInFullMode)
                scroller2.setVisibility(View.VISIBLE);
            fullScreen.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.full_screen));
        }
    }

    /**
     * The ad inside the save dialog layout is requested in onCreate, before the dialog is ever
     * shown; it is hidden when loading fails and shown on load, open or close.
     */
    private void setupAddsOnSaveDialog() {
        adViewOnSaveDialog = viewDialog.findViewById(R.id.adViewOnSave);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewOnSaveDialog.loadAd(adRequest);

        adViewOnSaveDialog.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(LOGGER, "setupAddsOnSaveDialog:: onAdOpened()");
                adViewOnSaveDialog.setVisibility(View.VISIBLE);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(LOGGER, "setupAddsOnSaveDialog:: onAdFailedToLoad()");
                adViewOnSaveDialog.setVisibility(View.GONE);
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
                Log.d(LOGGER, "setupAddsOnSaveDialog:: onAdOpened()");
                adViewOnSaveDialog.setVisibility(View.VISIBLE);
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Log.d(LOGGER, "setupAddsOnSaveDialog:: onAdLoaded()");
                adViewOnSaveDialog.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Same scheme as the save dialog ad, applied to the ad view inside the new-drawing dialog
     * layout.
     */
    private void setupAddsOnNewDialog() {
        adViewOnNewDialog = newViewDialog.findViewById(R.id.adViewOnNew);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewOnNewDialog.loadAd(adRequest);

        adViewOnNewDialog.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(LOGGER, "setupAddsOnNewDialog:: onAdOpened()");
                adViewOnNewDialog.setVisibility(View.VISIBLE);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(LOGGER, "setupAddsOnNewDialog:: onAdFailedToLoad()");
                adViewOnNewDialog.setVisibility(View.GONE);
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
                Log.d(LOGGER, "setupAddsOnNewDialog:: onAdOpened()");
                adViewOnNewDialog.setVisibility(View.VISIBLE);
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Log.d(LOGGER, "setupAddsOnNewDialog:: onAdLoaded()");
                adViewOnNewDialog.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.d(LOGGER, "onDestroy()");
        // Clears the static context so it no longer refers to this finished activity; saveTemp and
        // the toast helpers read mContext.
        if (mContext != null) mContext = null;
        super.onDestroy();
    }

    /**
     * Both banners are hidden while the dialog is up; it can't be cancelled, so the user must
     * press one of its buttons, each of which restores the banner.
     */
    private void showNewDrawDialog() {
        FragmentManager fm = getSupportFragmentManager();
        NewDrawingDialog newDrawingDialog = new NewDrawingDialog();
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        newDrawingDialog.setCancelable(false);
        newDrawingDialog.show(fm, "NewDialog");
    }

    /**
     * @param showSaveDialogFlag False to save right away without showing the dialog.
     */
    private void showSaveDialog(boolean showSaveDialogFlag) {

        FragmentManager fm = getSupportFragmentManager();
        SaveDrawingDialog saveDrawingDialog = new SaveDrawingDialog();
        // Both banners are hidden even on the direct-save path; saveTemp shows the right one again
        // when it finishes.
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        saveDrawingDialog.setCancelable(false);

        if (showSaveDialogFlag) {
            saveDrawingDialog.show(fm, "SaveDialog");
        } else {
            saveTemp();
        }
    }

    /**
     * Static so SaveDrawingDialog can call it; renders the canvas through the drawing cache,
     * writes it with saveImage, reports success or failure by toast and then restores the top
     * banner.
     */
    private static void saveTemp() {
        // The cache must be enabled before getDrawingCache returns the rendered bitmap, and it is
        // destroyed afterwards to release that bitmap.
        drawView.setDrawingCacheEnabled(true);
        File imgSaved = saveImage(drawView.getDrawingCache());
        if (imgSaved != null) {
            try {
                showCustomToast(mContext.getString(R.string.saved));
            } catch (Exception exception) {/*NO-OP*/}
        } else {
            showCustomToastForError(mContext.getString(R.string.failed_to_save));
        }
        drawView.destroyDrawingCache();
        if (isBannerTopLoaded) {
            adViewOnTop.setVisibility(View.VISIBLE);
        } else {
            adViewOnTopFallback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders and writes the canvas the same way as saveTemp; when saveImage fails, newFile is
     * null and is passed to Utils.sendFile as is.
     */
    private void shareImage() {

        drawView.setDrawingCacheEnabled(true);
        File newFile = saveImage(drawView.getDrawingCache());
        drawView.destroyDrawingCache();
        Utils.sendFile(newFile, PaintActivityLandscape.this);

    }

    /**
     * Returns the written file, or null when storage is not mounted for writing or any step
     * throws; files are named by the current time in milliseconds plus ".png", so two saves within
     * the same millisecond write to the same name.
     */
    private static File saveImage(Bitmap bitmap) {

        File newFile = null;
        FileOutputStream out = null;
        try {

            // Both checks pass only for MEDIA_MOUNTED; a read-only mount fails the writable test,
            // nothing is written and null is returned.
            if (isExternalStorageReadable() && isExternalStorageWritable()) {
                File externalFilesDir = ContextCompat.getExternalFilesDirs(mContext, null)[0];
                File dirpath = new File(externalFilesDir + Constants.FS + Constants.DIRECTORY_NAME);
                // The result of mkdir is not checked; if the folder still does not exist, the
                // FileOutputStream constructor throws and the catch returns null.
                if (!dirpath.exists()) dirpath.mkdir();
                newFile = new File(dirpath, System.currentTimeMillis() + ".png");
                out = new FileOutputStream(newFile);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing usable was written, so the callers report the failure.
            newFile = null;
        } finally {
            // Runs on success and failure alike, so the stream is closed even when compress
            // throws.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newFile;
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    private void showPalette() {

        // The picker opens with the current colour and size; a solid colour updates the view and
        // both fields, while a pattern updates only the size, so the next palette opens with the
        // last solid colour.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, mBrushColor, mBrushSize, new ColorPickerDialog.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color, int brushSize) {

                // Converting int color to RGB hex value
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                String hexColor = String.format("#%02x%02x%02x", red, green, blue);

                drawView.setColor(hexColor);
                drawView.setBrushSize(brushSize);
                mBrushColor = color;
                mBrushSize = brushSize;
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPatternColorSelected(String pattern, int brushSize) {
                drawView.setPattern(pattern);
                drawView.setBrushSize(brushSize);
                mBrushSize = brushSize;
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });

        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        colorPickerDialog.show();
        // The dismiss listener restores the banner even when the dialog closes without a
        // selection.
        setDialogDismissAction(colorPickerDialog);
    }


    private void showBrushesDialog() {

        // Only the pattern changes here; brush size and mBrushColor keep their values.
        BrushesDialog brushesDialog = new BrushesDialog(this, pattern -> {
            drawView.setPattern(pattern);
            if (isBannerTopLoaded) {
                adViewOnTop.setVisibility(View.VISIBLE);
            } else {
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
        });

        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        brushesDialog.show();
        setDialogDismissAction(brushesDialog);
    }

    private void showBackgroundPicker() {
        BackgroundColorPickerDialog colorPickerDialog =
                new BackgroundColorPickerDialog(this, this, mBackColor, new BackgroundColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int color) {
                        drawView.setBackgroundColor(color);
                        mBackColor = color;
                        isMemoSelected = false;
                        if (isBannerTopLoaded) {
                            adViewOnTop.setVisibility(View.VISIBLE);
                        } else {
                            adViewOnTopFallback.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onMemoSelected() {
                        drawView.setBackgroundResource(R.drawable.graph);
                        if (isBannerTopLoaded) {
                            adViewOnTop.setVisibility(View.VISIBLE);
                        } else {
                            adViewOnTopFallback.setVisibility(View.VISIBLE);
                        }
                        isMemoSelected = true;
                    }

                });

        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        colorPickerDialog.show();
        setDialogDismissAction(colorPickerDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The four request codes are checked independently, and each branch acts only on
        // RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        // Camera photo as background
        if (requestCode == Constants.CAMERA_REQUEST && resultCode == RESULT_OK) {
            // Reads the Bitmap stored under the "data" extra; any failure, including a null intent
            // or a missing extra, falls back to a white background.
            try {
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                Drawable d = new BitmapDrawable(getResources(), photo);
                drawView.setBackgroundDrawable(d);
            } catch (Exception exception) {
                exception.printStackTrace();
                drawView.setBackgroundColor(Color.WHITE);
            }
            if (isBannerTopLoaded) {
                adViewOnTop.setVisibility(View.VISIBLE);
            } else {
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
        }

        // Gallery image as background
        if (requestCode == Constants.PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            // A result without a URI is ignored entirely, banner restore included; only an
            // IOException while loading falls back to white.
            if (null != data && null != data.getData()) {
                Uri selectedImage = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                    drawView.setBackgroundDrawable(d);
                } catch (IOException exception) {
                    exception.printStackTrace();
                    drawView.setBackgroundColor(Color.WHITE);
                }
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        }

        // Camera photo as sticker
        if (requestCode == Constants.STICKER_CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                // The entity is built after the view has been laid out, so getWidth and getHeight
                // are not zero. The outer try covers only the call to post, so the runnable has
                // its own try and a result without a photo is only logged.
                drawView.post(() -> {
                    try {
                        Layer layer = new Layer();
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        ImageEntity entity = new ImageEntity(layer, photo, drawView.getWidth(), drawView.getHeight());
                        drawView.addEntityAndPosition(entity);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (isBannerTopLoaded) {
                adViewOnTop.setVisibility(View.VISIBLE);
            } else {
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
        }

        // Gallery image as sticker
        if (requestCode == Constants.STICKER_PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {

            // Same deferred construction as the camera sticker, but the URI is resolved inside the
            // runnable, and the banner is restored only when the intent carried a URI.
            if (null != data && null != data.getData()) {
                try {
                    drawView.post(() -> {
                        try {
                            Layer layer = new Layer();
                            Uri selectedImage = data.getData();
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                            ImageEntity entity = new ImageEntity(layer, bitmap, drawView.getWidth(), drawView.getHeight());
                            drawView.addEntityAndPosition(entity);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Both helpers show a short toast through the static context.
     */
    private static void showCustomToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    private static void showCustomToastForError(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Reuses the single static newViewDialog; a view can have only one parent, so it is detached
     * from the previous dialog's window before being set on a new AlertDialog.
     */
    public static class NewDrawingDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (newViewDialog.getParent() != null) {
                ((ViewGroup) newViewDialog.getParent()).removeView(newViewDialog);
            }
            Button btnDiscard = newViewDialog.findViewById(R.id.btnDiscard);
            // The btnDiscard button only closes the dialog and keeps the drawing.
            btnDiscard.setOnClickListener(v -> {
                dismiss();
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            });

            Button btnSave = newViewDialog.findViewById(R.id.btnSave);
            // The btnSave button clears the canvas through clearDrawView and then closes the
            // dialog.
            btnSave.setOnClickListener(v -> {
                drawView.clearDrawView(mContext);
                dismiss();
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            });
            return new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setView(newViewDialog).create();
        }
    }

    /**
     * Reuses the static viewDialog the same way as NewDrawingDialog: discard finishes the activity
     * without saving, save runs saveTemp before finishing, and cancel closes the dialog and
     * restores the banner.
     */
    public static class SaveDrawingDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (viewDialog.getParent() != null) {
                ((ViewGroup) viewDialog.getParent()).removeView(viewDialog);
            }
            Button btnDiscard = viewDialog.findViewById(R.id.btnDiscard);
            btnDiscard.setOnClickListener(v -> {
                getActivity().finish();
            });


            Button btnSave = viewDialog.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(v -> {
                saveTemp();
                getActivity().finish();
            });

            Button btnCancel = viewDialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(v -> {
                dismiss();
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            });

            return new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setView(viewDialog).create();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key. When hasContent returns true, the save prompt
        // is shown; otherwise the activity finishes at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //Checking if there is anything in Draw View.
            if (drawView.hasContent()) showSaveDialog(true);
            else
                finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A non-cancellable dialog: the positive button opens the app details screen through Utils and
     * restores the banner, and the negative button closes the dialog and finishes the activity.
     */
    private void showPermissionHandlingDialogWithoutRequest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaintActivityLandscape.this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.permission_more_explain_dialog_msg));
        builder.setPositiveButton(getString(R.string.retry), (dialog, which) -> {
            Utils.startInstalledAppDetailsActivity(PaintActivityLandscape.this);
            if (isBannerTopLoaded) {
                adViewOnTop.setVisibility(View.VISIBLE);
            } else {
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
        });

        builder.setNegativeButton(getString(R.string.deny), (dialog, which) -> {
            dialog.cancel();
            PaintActivityLandscape.this.finish();
        });

        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Dispatches toolbar clicks by view id; ids with no case fall through to the empty default.
     */
    @SuppressWarnings("ConstantConditions")
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.background:
                    showBackgroundPicker();
                    break;
                case R.id.undo:
                    drawView.onClickUndo();
                    break;
                case R.id.redo:
                    drawView.onClickRedo();
                    break;
                case R.id.pallate:
                    showPalette();
                    break;
                case R.id.eraser:
                    // Erasing paints with the background colour: white over graph paper, otherwise
                    // mBackColor, so after picking a blue background the eraser draws blue.
                    if (isMemoSelected)
                        drawView.eraser(Color.WHITE);
                    else
                        drawView.eraser(mBackColor);
                    break;
                case R.id.text:
                    addTextSticker();
                    break;
                case R.id.stickers:
                    showStickersDialog();
                    break;
                case R.id.emojis:
                    showEmojisDialog();
                    break;
                case R.id.save:
                    // Passing false skips the save dialog and writes the image at once.
                    showSaveDialog(false);
                    break;
                case R.id.newDraw:
                    // When hasContent returns true, a confirmation dialog is shown; otherwise
                    // the canvas is cleared straight away.
                    if (drawView.hasContent())
                        showNewDrawDialog();
                    else
                        drawView.clearDrawView(PaintActivityLandscape.this);
                    break;
                case R.id.share:
                    shareImage();
                    break;
                case R.id.fullScreen:
                    showFullScreen();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Decodes the chosen drawable resource and adds it as an image entity; posting defers the work
     * until the view is laid out, so the width and height passed in are not zero.
     */
    private void addSticker(int id) {
        drawView.post(() -> {
            Layer layer = new Layer();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            ImageEntity entity = new ImageEntity(layer, bitmap, drawView.getWidth(), drawView.getHeight());
            drawView.addEntityAndPosition(entity);
        });

    }

    /**
     * Preference values are colour resource ids resolved through ContextCompat.getColor; the
     * status bar colour is set only on API 21 and up, where the system-bar background flag must be
     * present for setStatusBarColor to take effect.
     */
    private void setTheme() {

        PaintPreferences preferences = PaintPreferences.getInstance(PaintActivityLandscape.this);
        int appThemeColorIntValue = ContextCompat.getColor(PaintActivityLandscape.this, preferences.getThemeColor());
        rl1.setBackgroundColor(appThemeColorIntValue);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(PaintActivityLandscape.this, preferences.getThemeSubColor()));
        }
    }

    /**
     * Opens the editor with the selected entity's current text; the edited text comes back through
     * textChanged, which re-reads the selection at that moment.
     */
    private void startTextEntityEditing() {
        final TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            TextEditorDialogFragment.getInstance(textEntity.getLayer().getText()).show(getFragmentManager(), TextEditorDialogFragment.class.getName());
        }
    }

    @Nullable
    private TextEntity currentTextEntity() {
        // Null when the view is missing, nothing is selected, or the selection is not a text
        // entity, so every caller checks for null.
        if (drawView != null && drawView.getSelectedEntity() instanceof TextEntity) {
            return (TextEntity) drawView.getSelectedEntity();
        } else {
            return null;
        }
    }

    /**
     * Each panel button acts on whatever text entity is selected at the moment it is clicked.
     */
    private void initTextEntitiesListeners() {
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(view -> {
            increaseTextEntitySize();
        });
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(view -> {
            decreaseTextEntitySize();
        });
        findViewById(R.id.text_entity_color_change).setOnClickListener(view -> {
            changeTextEntityColor();
        });
        findViewById(R.id.text_entity_font_change).setOnClickListener(view -> {
            changeTextEntityFont();
        });
        findViewById(R.id.text_entity_edit).setOnClickListener(view -> {
            startTextEntityEditing();
        });
    }

    private void increaseTextEntitySize() {
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            // Steps by 0.008, on the same scale as the 0.075 starting size set in createTextLayer;
            // updateEntity rebuilds the entity from its layer and invalidate redraws the canvas.
            textEntity.getLayer().getFont().increaseSize(0.008F);
            textEntity.updateEntity();
            drawView.invalidate();
        }
    }

    private void decreaseTextEntitySize() {
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            textEntity.getLayer().getFont().decreaseSize(0.008F);
            textEntity.updateEntity();
            drawView.invalidate();
        }
    }

    /**
     * Returns early without opening the picker when no text entity is selected.
     */
    private void changeTextEntityColor() {
        TextEntity textEntity = currentTextEntity();
        if (textEntity == null) {
            return;
        }

        int initialColor = textEntity.getLayer().getFont().getColor();
        // The callback looks up the selection again, so the colour goes to the text entity
        // selected when the colour is chosen; the banner is restored only when a text entity is
        // still selected, since this dialog has no dismiss listener.
        TextColorPickerDialog colorPickerDialog = new TextColorPickerDialog(this, initialColor, selectedColor -> {
            TextEntity selectedTextEntity = currentTextEntity();
            if (selectedTextEntity != null) {
                selectedTextEntity.getLayer().getFont().setColor(selectedColor);
                selectedTextEntity.updateEntity();
                drawView.invalidate();
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });

        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        colorPickerDialog.setCancelable(false);
        colorPickerDialog.show();
    }

    private void changeTextEntityFont() {
        // Unlike the colour picker, this dialog opens even with no text entity selected; a choice
        // then changes nothing and the banner is not restored, because there is no dismiss
        // listener here.
        FontsDialog fontsDialog = new FontsDialog(this, typeface -> {
            TextEntity selectedTextEntity = currentTextEntity();
            if (selectedTextEntity != null) {
                selectedTextEntity.getLayer().getFont().setTypeface(typeface);
                selectedTextEntity.updateEntity();
                drawView.invalidate();
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });

        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        fontsDialog.setCancelable(false);
        fontsDialog.show();
    }

    /**
     * Adds an empty text entity, moves it up and opens the editor so the user can type straight
     * away.
     */
    protected void addTextSticker() {
        TextLayer textLayer = createTextLayer();
        TextEntity textEntity = new TextEntity(textLayer, drawView.getWidth(), drawView.getHeight(), fontProvider);
        drawView.addEntityAndPosition(textEntity);

        PointF center = textEntity.absoluteCenter();
        // Halves the centre's y value: a centre at y=400 in an 800-pixel-high view moves to y=200,
        // a quarter of the way down.
        center.y *= 0.5F;
        textEntity.moveCenterTo(center);

        drawView.invalidate();

        startTextEntityEditing();
    }

    private void showStickersDialog() {
        // A returned id of 0 is ignored; the banner then comes back through the dismiss listener.
        StickersDialog stickersDialog = new StickersDialog(this, this, id -> {
            if (id != 0) {
                addSticker(id);
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        stickersDialog.show();
        setDialogDismissAction(stickersDialog);
    }

    private void showEmojisDialog() {
        // Same flow as the stickers dialog, including ignoring an id of 0.
        EmojisDialog emojisDialog = new EmojisDialog(this, id -> {
            if (id != 0) {
                addSticker(id);
                if (isBannerTopLoaded) {
                    adViewOnTop.setVisibility(View.VISIBLE);
                } else {
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });

        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        emojisDialog.show();
        setDialogDismissAction(emojisDialog);
    }

    @NonNull
    private TextLayer createTextLayer() {
        // New text starts black, at size 0.075, in the provider's default font, with empty text
        // that the editor fills in.
        TextLayer textLayer = new TextLayer();
        Font font = new Font();
        font.setColor(Color.BLACK);
        font.setSize(0.075F);
        font.setTypeface(fontProvider.getDefaultFontName());

        textLayer.setFont(font);
        textLayer.setText("");

        return textLayer;
    }

    @Override
    public void textChanged(@NonNull String text) {
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            TextLayer textLayer = textEntity.getLayer();
            // Rebuilds and redraws only when the text differs, so repeated identical updates cost
            // nothing.
            if (!text.equals(textLayer.getText())) {
                textLayer.setText(text);
                textEntity.updateEntity();
                drawView.invalidate();
            }
        }
    }

    /**
     * Restores whichever top banner the flag selects whenever the given dialog closes, by any
     * route.
     */
    private void setDialogDismissAction(AlertDialog dialog) {
        dialog.setOnDismissListener(dialogInterface -> {
            if (isBannerTopLoaded) {
                adViewOnTop.setVisibility(View.VISIBLE);
            } else {
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
        });
    }
}
