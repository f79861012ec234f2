/*
 * Hosts the painting screen. onCreate decodes an optional starting image from the launching
 * intent, points every toolbar button at one ClickListener, and gives the DrawingView its brush
 * color, size and background. Tool dialogs hide both top banners while they are open. A selection
 * or a dismissal brings back one banner, chosen by isBannerTopLoaded, which the primary banner's
 * load callback sets and the fallback setup clears. Saving and sharing both write the view's
 * drawing cache to a timestamped PNG through saveImage. Text stickers move through addTextSticker,
 * the selection callback, the edit panel buttons and textChanged, and each acts on whatever
 * TextEntity drawView has selected at that moment.
 */
package com.velroria.android.paint.activities;

import android.app.Activity;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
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
import java.io.InputStream;

/**
 * Implements OnTextLayerCallback so the text editor dialog can hand edited text back through
 * textChanged.
 */
public class PaintActivity extends AppCompatActivity implements TextEditorDialogFragment.OnTextLayerCallback{

    /**
     * Tag used by every Log.d call in this class.
     */
    private static final String LOGGER = PaintActivity.class.getSimpleName();
    /**
     * True while the graph drawable is the background. onMemoSelected sets it, a plain background
     * color clears it, and the eraser case reads it.
     */
    private boolean isMemoSelected = false;
    /**
     * Records whether a TextEntity is selected. showFullScreen reads it when leaving full screen,
     * so the text tool row comes back only if text is still selected.
     */
    boolean isSelectedTextViewInFullMode = false;
    /**
     * Static so the static saveTemp and saveImage and the static dialog fragment classes can reach
     * the canvas. Each onCreate reassigns it.
     */
    private static DrawingView drawView;
    /**
     * Static context used by saveImage, both toast helpers and NewDrawingDialog. onDestroy sets it
     * to null, so those paths rely on an activity that is between onCreate and onDestroy.
     */
    private static Context mContext;
    /**
     * Current brush color and size. onCreate seeds them from Constants, and they are passed to
     * ColorPickerDialog as its starting values. The pattern callback updates only the size.
     */
    private int mBrushColor, mBrushSize;
    /**
     * Last chosen background color. The eraser also uses it unless the graph background is
     * selected.
     */
    private int mBackColor;
    /**
     * Banner inside the save dialog's inflated layout. It is loaded once per onCreate, before any
     * save dialog is shown.
     */
    private static AdView adViewOnSaveDialog;
    /**
     * Banner inside the new-drawing dialog's layout, loaded the same way as the save dialog
     * banner.
     */
    private static AdView adViewOnNewDialog;
    /**
     * Primary top banner. If its ad fails to load, it is destroyed and adViewOnTopFallback is
     * shown and loaded in its place.
     */
    private static AdView adViewOnTop;
    private static AdView adViewOnTopFallback;
    /**
     * Chooses which top banner every restore makes visible after a dialog: the primary once it has
     * loaded, otherwise the fallback. It defaults to false, so until the primary loads the
     * fallback is the one restored.
     */
    private static boolean isBannerTopLoaded;
    /**
     * Save dialog content, inflated once per onCreate and reused by every SaveDrawingDialog. It
     * must be detached from any earlier parent before a new AlertDialog takes it.
     */
    private static View viewDialog;
    /**
     * New-drawing dialog content, shared by every NewDrawingDialog in the same way as viewDialog.
     */
    private static View newViewDialog;
    /**
     * Top bar container that setTheme recolors.
     */
    private RelativeLayout rl1;
    /**
     * scroller1 holds the main tool row and scroller2 the text tool row. Full screen mode hides
     * both.
     */
    private HorizontalScrollView scroller1, scroller2;
    /**
     * Toggle button whose icon showFullScreen swaps between the full and normal screen drawables.
     */
    private ImageView fullScreen;


    /** Fields for text stickers */
    private FontProvider fontProvider;

    /**
     * Text edit panel. It is hidden at start and shown only while the selection callback reports a
     * TextEntity.
     */
    protected View textEntityEditPanel;



    /**
     * Order matters here. drawView must be assigned before the brush, background and motion
     * callback are set on it. The banner views must be found before setupBannerAddsOnTop. Both
     * dialog layouts must be inflated before setupAddsOnSaveDialog and setupAddsOnNewDialog look
     * up their banners.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.showFullScreen(this);

        setContentView(R.layout.activity_main);


        mContext = this;

        // Stays null when no image is supplied or decoding fails, and the plain background color
        // is then used instead.
        Bitmap bitmap = null;

        // Any exception while reading the intent or decoding is printed and leaves bitmap null.
        // setRequestedOrientation sits inside this try, so a failure before it skips locking the
        // screen to portrait.
        try{
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            String imagePath = null;
            Uri imageUri = null;
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    // The data URI is read through the content resolver, which opens content and
                    // file URIs alike.
                    imageUri = intent.getData();
                }
            } else {
                imagePath = intent.getStringExtra(Constants.IMAGE_PATH);
            }
            Log.d(LOGGER, "onCreate() imagePath :: "+imagePath);

            // ARGB_4444 is only the preferred config, and the decoder may pick another one.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            // A launch with no image leaves bitmap null either way: decodeFile with a null path
            // returns null or throws into the catch above.
            if (imageUri != null) {
                // Try-with-resources closes the stream even when decoding throws.
                try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
                    bitmap = BitmapFactory.decodeStream(imageStream, null, options);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(imagePath,
                        options);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch(Exception e){
            e.printStackTrace();
        }

        drawView = findViewById(R.id.drawing);

        //thumbnail buttons
        ImageView newButton = findViewById(R.id.newDraw);
        ImageView colorButton = findViewById(R.id.pallate);
        ImageView eraseButton = findViewById(R.id.eraser);
        ImageView backgroundButton = findViewById(R.id.background);
        ImageView textButton = findViewById(R.id.text);
        ImageView undoButton = findViewById(R.id.undo);
        ImageView redoButton = findViewById(R.id.redo);
        ImageView stickersButton = findViewById(R.id.stickers);
        ImageView emojisButton = findViewById(R.id.emojis);
        ImageView saveButton = findViewById(R.id.save);
        ImageView shareButton = findViewById(R.id.share);
        fullScreen = findViewById(R.id.fullScreen);
        scroller1 = findViewById(R.id.scroller1);
        scroller2 = findViewById(R.id.scroller2);


        // One listener instance serves every toolbar button and tells them apart by view id.
        ClickListener clickListener = new ClickListener();
        newButton.setOnClickListener(clickListener);
        colorButton.setOnClickListener(clickListener);
        eraseButton.setOnClickListener(clickListener);
        backgroundButton.setOnClickListener(clickListener);
        textButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);
        redoButton.setOnClickListener(clickListener);
        stickersButton.setOnClickListener(clickListener);
        emojisButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        fullScreen.setOnClickListener(clickListener);

        // Brush and background state is reset to the Constants defaults on every onCreate; nothing
        // is restored from savedInstanceState.
        mBrushColor = Constants.DEFAULT_BRUSH_COLOR;
        mBrushSize = Constants.DEFAULT_BRUSH_SIZE;
        mBackColor = Constants.DEFAULT_BACK_COLOR;

        // drawView takes the color as a #rrggbb string built from the RGB channels, so alpha is
        // not passed on. For example, 0xFF3366CC gives red 0x33, green 0x66 and blue 0xCC, which
        // becomes "#3366cc".
        int red = Color.red(mBrushColor);
        int green = Color.green(mBrushColor);
        int blue = Color.blue(mBrushColor);
        String hexColor = String.format("#%02x%02x%02x", red, green, blue);

        drawView.setColor(hexColor);
        drawView.setBrushSize(mBrushSize);


        // A decoded image becomes the view background in place of the default background color.
        if(bitmap != null){
            drawView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }else{
            drawView.setBackgroundColor(mBackColor);
        }

        rl1 = findViewById(R.id.rl1);


        /**Text Stickers*/

        fontProvider = new FontProvider(getResources());

        // The panel starts hidden, and only the motion callback makes it visible when text is
        // selected.
        textEntityEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);
        textEntityEditPanel.setVisibility(View.GONE);

        /**
         * set the motion view callback.
         */
        drawView.setMotionViewCallback(motionViewCallback);

        // Both top banners are found here because setupBannerAddsOnTop, called below, switches
        // between them.
        adViewOnTop = findViewById(R.id.addView);
        adViewOnTopFallback = findViewById(R.id.addViewFallback);

        // Wires the edit panel buttons. Each button re-reads the current selection when pressed.
        initTextEntitiesListeners();
        // A failure in setTheme is only logged, so the screen keeps its layout colors.
        try {
            setTheme();
        }catch (Exception e){
            Log.d(LOGGER,"Unable to set theme");
        }
        // Inflated with a null parent so each dialog can attach the view itself later.
        viewDialog = getLayoutInflater().inflate(R.layout.save_custom_dialog, null);
        newViewDialog = getLayoutInflater().inflate(R.layout.new_custom_dialog, null);
        setupBannerAddsOnTop();
        setupAddsOnSaveDialog();
        setupAddsOnNewDialog();
    }


    /**
     * Switches to the fallback banner. It clears isBannerTopLoaded so later restores show the
     * fallback, hides the primary, and requests an ad for the fallback. No listener is set on the
     * fallback, so it stays visible whether or not its ad loads.
     */
    private void setupBannerAddsOnTopFallback() {
        isBannerTopLoaded = false;
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewOnTopFallback.loadAd(adRequest);
    }

    /**
     * Requests the primary banner and attaches its listener. A load makes the primary replace the
     * fallback and sets isBannerTopLoaded. A failure destroys the primary and runs the fallback
     * setup.
     */
    private void setupBannerAddsOnTop() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewOnTop.loadAd(adRequest);
        adViewOnTop.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adViewOnTop.setVisibility(View.VISIBLE);
                adViewOnTopFallback.setVisibility(View.GONE);
                isBannerTopLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                adViewOnTop.destroy();
                setupBannerAddsOnTopFallback();
            }
        });
    }

    /**
     * Uses scroller1's visibility as the mode. If it is visible, both rows are hidden and the icon
     * offers the normal screen. Otherwise the main row returns, the text row returns only when
     * text was selected, and the icon offers full screen again.
     */
    private void showFullScreen() {
        if(scroller1.getVisibility() == View.VISIBLE){
            scroller1.setVisibility(View.GONE);
            scroller2.setVisibility(View.GONE);

            fullScreen.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.normal_screen));
        }else{
            scroller1.setVisibility(View.VISIBLE);
            if(isSelectedTextViewInFullMode)
                scroller2.setVisibility(View.VISIBLE);
            fullScreen.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.full_screen));
        }
    }

    /**
     * Loads the save dialog's banner ahead of time so it is ready when the dialog opens. The view
     * is hidden on a failed load and shown on load, open or close.
     */
    private void setupAddsOnSaveDialog() {
        adViewOnSaveDialog = viewDialog.findViewById(R.id.adViewOnSave);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewOnSaveDialog.loadAd(adRequest);
        adViewOnSaveDialog.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(LOGGER,"setupAddsOnSaveDialog:: onAdOpened()");
                adViewOnSaveDialog.setVisibility(View.VISIBLE);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(LOGGER,"setupAddsOnSaveDialog:: onAdFailedToLoad()");
                adViewOnSaveDialog.setVisibility(View.GONE);
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
                Log.d(LOGGER,"setupAddsOnSaveDialog:: onAdOpened()");
                adViewOnSaveDialog.setVisibility(View.VISIBLE);
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Log.d(LOGGER,"setupAddsOnSaveDialog:: onAdLoaded()");
                adViewOnSaveDialog.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Same preloading as the save dialog, for the banner inside the new-drawing dialog layout.
     */
    private void setupAddsOnNewDialog() {
        adViewOnNewDialog = newViewDialog.findViewById(R.id.adViewOnNew);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewOnNewDialog.loadAd(adRequest);
        adViewOnNewDialog.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d(LOGGER,"setupAddsOnNewDialog:: onAdOpened()");
                adViewOnNewDialog.setVisibility(View.VISIBLE);
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(LOGGER,"setupAddsOnNewDialog:: onAdFailedToLoad()");
                adViewOnNewDialog.setVisibility(View.GONE);
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
                Log.d(LOGGER,"setupAddsOnNewDialog:: onAdOpened()");
                adViewOnNewDialog.setVisibility(View.VISIBLE);
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Log.d(LOGGER,"setupAddsOnNewDialog:: onAdLoaded()");
                adViewOnNewDialog.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Clearing the static context drops this activity from it. drawView and the dialog views stay
     * set until the next onCreate replaces them.
     */
    @Override
    protected void onDestroy() {
        Log.d(LOGGER,"onDestroy()");
        if(mContext!=null){
            mContext = null;
        }
        super.onDestroy();
    }

    /**
     * Inner, not static, so each case can call the activity's instance methods directly.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.newDraw:
                    // When hasContent() returns true, the confirmation dialog is shown.
                    // Otherwise the canvas is cleared at once without asking.
                    if(drawView.hasContent()){
                        showNewDrawDialog();
                    }else{
                        drawView.clearDrawView(PaintActivity.this);
                    }
                    break;
                case R.id.pallate:
                    showPalette();
                    break;
                case R.id.eraser:
                    // With the graph background selected, the eraser paints white instead of
                    // mBackColor.
                    if(isMemoSelected)
                        drawView.eraser(Color.WHITE);
                    else
                        drawView.eraser(mBackColor);
                    break;
                case R.id.background:
                    showBackgroundPicker();
                    break;
                case R.id.undo:
                    drawView.onClickUndo();
                    break;
                case R.id.redo:
                    drawView.onClickRedo();
                    break;
                // The toolbar save writes the file at once. Only the back key passes true and gets
                // the save or discard dialog.
                case R.id.save:
                    showSaveDialog(false);
                    break;
                case R.id.share:
                	shareImage();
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
                case R.id.fullScreen:
                    showFullScreen();
                    break;
            }
        }
    }

    /**
     * Not cancelable, so only its buttons close it, and both buttons restore the banner. Both
     * banners are hidden before it shows.
     */
    private void showNewDrawDialog() {
        FragmentManager fm = getSupportFragmentManager();
        NewDrawingDialog alertDialog = new NewDrawingDialog();
        alertDialog.setCancelable(false);
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        alertDialog.show(fm, "NewDialog");
    }

    /**
     * isExit chooses between asking and saving. True shows SaveDrawingDialog. False saves at once
     * through saveTemp, which restores the banner itself. Both banners are hidden in both cases.
     */
    private void showSaveDialog(boolean isExit) {
        FragmentManager fm = getSupportFragmentManager();
        SaveDrawingDialog alertDialog = new SaveDrawingDialog();
        alertDialog.setCancelable(false);
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        if(isExit)
            alertDialog.show(fm, "SaveDialog");
        else
            saveTemp();
    }

    /**
     * Static so SaveDrawingDialog can call it. It enables the drawing cache, writes it with
     * saveImage, and shows a success or failure toast through mContext. It then destroys the cache
     * and shows the banner chosen by isBannerTopLoaded.
     */
    private static void saveTemp(){
        drawView.setDrawingCacheEnabled(true);
        File file = saveImage(drawView.getDrawingCache());
        if(file != null){
            // An exception from the success toast is swallowed, so the cache cleanup and banner
            // restore below still run.
            try{
            	showCustomToast(mContext.getString(R.string.saved));
            }catch(Exception e){

            }
        }
        else{
        	showCustomToastForError(mContext.getString(R.string.failed_to_save));
        }
        //destroy
        drawView.destroyDrawingCache();
        if(isBannerTopLoaded){
            adViewOnTop.setVisibility(View.VISIBLE);
        }else{
            adViewOnTopFallback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the canvas to a new PNG the same way as saving and hands the file to Utils.sendFile.
     * Each share adds another timestamped file to the save folder. A failed write passes null to
     * sendFile.
     */
    private void shareImage() {
        drawView.setDrawingCacheEnabled(true);
        File file = saveImage(drawView.getDrawingCache());
        //destroy
        drawView.destroyDrawingCache();
        Utils.sendFile(file, PaintActivity.this);
    }

    /**
     * Writes bitmap as a PNG into Constants.DIRECTORY_NAME under the app's first external files
     * directory, named by System.currentTimeMillis() plus ".png". It returns that file, or null
     * when storage is not writable or any step throws. PNG is lossless, so the quality value 100
     * has no effect.
     */
    private static File saveImage(Bitmap bitmap) {
        FileOutputStream fos = null;
        File path = null;
        try{
            // Both checks read the same storage state, so this passes only for MEDIA_MOUNTED. A
            // read-only mount passes the first check and fails the second.
            if(isExternalStorageReadable() && isExternalStorageWritable()){
                // Index 0 is the primary external storage location. These app-specific directories
                // need no storage permission.
                File dir = ContextCompat.getExternalFilesDirs(mContext, null)[0];
                File mediaStorageDir = new File(dir + Constants.FS + Constants.DIRECTORY_NAME);
                // mkdir creates only the last level, and its result is not checked. If the folder
                // is still missing, the FileOutputStream below throws and the method returns null.
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }
                // Create a media file name
                String timeStamp = String.valueOf(System.currentTimeMillis());
                // The millisecond timestamp is the only thing that keeps names apart, so
                // successive saves produce separate files.
                path = new File(mediaStorageDir, timeStamp + ".png");
                fos = new FileOutputStream(path);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        }catch(Exception e){
            e.printStackTrace();
            // Nothing usable was written, so the callers report the failure.
            path = null;
        }finally {
            // The stream is closed here whether compress succeeded or threw. A failed close is
            // only printed and does not change the returned path.
            if(fos!=null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return path;
    }



    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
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

    /**
     * Opens the picker with the current color and size. A solid color updates drawView and both
     * fields. A pattern updates only the pattern and size, so mBrushColor keeps the last solid
     * color for the next opening. Banners are hidden before show and restored by a selection or by
     * the dismiss listener.
     */
    private void showPalette() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(PaintActivity.this, mBrushColor, mBrushSize, new ColorPickerDialog
                .OnColorSelectedListener() {
            public void onColorSelected(int color, int size) {
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                // Same #rrggbb conversion as in onCreate, so alpha is not passed on here either.
                String hexColor = String.format("#%02x%02x%02x", red, green, blue);
                drawView.setColor(hexColor);
                drawView.setBrushSize(size);
                mBrushColor = color;
                mBrushSize = size;
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }

            public void onPatternColorSelected(String pattern, int size) {
                drawView.setPattern(pattern);
                drawView.setBrushSize(size);
                mBrushSize = size;
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        colorPickerDialog.show();

        setDialogDismissAction(colorPickerDialog);
        
    }

    /**
     * Follows the palette's pattern: banners are hidden, and a brush choice or a dismissal
     * restores one of them. Only the pattern changes, and the brush size is left as it is.
     */
    private void showBrushesDialog(){
        BrushesDialog brushesDialog = new BrushesDialog(PaintActivity.this, new BrushesDialog
        .OnBrushSelectedListener() {

            @Override
            public void onBrushSelected(String pattern) {
                drawView.setPattern(pattern);
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        brushesDialog.show();

        setDialogDismissAction(brushesDialog);
    }

    /**
     * A color choice sets the background, stores it in mBackColor for the eraser, and clears
     * isMemoSelected. The graph option swaps in the graph drawable and sets the flag, leaving
     * mBackColor unchanged, so switching back needs a new color choice.
     */
    private void showBackgroundPicker() {
    	BackgroundColorPickerDialog colorPickerDialog = new BackgroundColorPickerDialog(PaintActivity.this, this,
    	        mBackColor, new BackgroundColorPickerDialog
    	        .OnColorSelectedListener() {
    	            public void onColorSelected(int color) {
    	                drawView.setBackgroundColor(color);
    	                mBackColor = color;
    	                isMemoSelected = false;
    	                if(isBannerTopLoaded){
                            adViewOnTop.setVisibility(View.VISIBLE);
                        }else{
                            adViewOnTopFallback.setVisibility(View.VISIBLE);
                        }
                    }
    	            @Override
    	            public void onMemoSelected() {
    	                drawView.setBackgroundResource(R.drawable.graph);
                        if(isBannerTopLoaded){
                            adViewOnTop.setVisibility(View.VISIBLE);
                        }else{
                            adViewOnTopFallback.setVisibility(View.VISIBLE);
                        }
                        isMemoSelected=true;
                    }
    	        });
    	colorPickerDialog.show();
    	setDialogDismissAction(colorPickerDialog);
    }

    /**
     * Handles four request codes. Camera and gallery results replace the background, and their
     * sticker variants add an ImageEntity on top. Every check requires RESULT_OK, so a cancelled
     * result changes nothing, including the banners. Each handled result ends by showing the
     * banner chosen by isBannerTopLoaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //user is returning from capturing an image using the camera
        if(requestCode == Constants.CAMERA_REQUEST && resultCode == Activity.RESULT_OK){
            try{
                Bundle extras = data.getExtras();
                // If data or its extras are missing, the exception is caught below and the
                // background falls back to white.
                Bitmap bmp = (Bitmap) extras.get("data");
                BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), bmp);
                drawView.setBackgroundDrawable(backgroundDrawable);
            }catch(Exception e){
                e.printStackTrace();
                drawView.setBackgroundColor(Color.WHITE);
            }
            if(isBannerTopLoaded){
                adViewOnTop.setVisibility(View.VISIBLE);
            }else{
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
    	}
        // The null checks on data and its URI keep an empty gallery result from reaching
        // getBitmap.
        if(requestCode == Constants.PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && null != data && null != data.getData()){
        	 Uri uri = data.getData();
        	 try {
        	     // Decodes the whole picked image through the content resolver. An IOException
        	     // falls back to a white background.
        	     Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                 BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), bmp);
                 drawView.setBackgroundDrawable(backgroundDrawable);	 
    	 	}catch(IOException e) {
    		 	e.printStackTrace();
    		 	drawView.setBackgroundColor(Color.WHITE);
    	 	}
        	if(isBannerTopLoaded){
                adViewOnTop.setVisibility(View.VISIBLE);
            }else{
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
    	}
        if(requestCode == Constants.STICKER_CAMERA_REQUEST && resultCode == Activity.RESULT_OK){
            try {
                // The entity is built in a posted Runnable so drawView's width and height are read
                // on the UI queue after the pending layout pass. The catch below covers only the
                // post call; run() has its own try, so a result without a photo only logs.
                drawView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Layer layer = new Layer();
                            Bundle extras = data.getExtras();
                            Bitmap bmp= (Bitmap) extras.get("data");
                            ImageEntity entity = new ImageEntity(layer, bmp, drawView.getWidth(), drawView.getHeight());
                            drawView.addEntityAndPosition(entity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(isBannerTopLoaded){
                adViewOnTop.setVisibility(View.VISIBLE);
            }else{
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
        }

        // Same posted construction as the camera sticker above, but the bitmap is decoded from the
        // picked URI inside the Runnable. A decode failure only logs and adds nothing.
        if(requestCode == Constants.STICKER_PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && null != data && null != data.getData()){
            try {
                drawView.post(() -> {
                    try {
                        Layer layer = new Layer();
                        Uri uri = data.getData();
                        Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        ImageEntity entity = new ImageEntity(layer, bmp, drawView.getWidth(), drawView.getHeight());
                        drawView.addEntityAndPosition(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(isBannerTopLoaded){
                adViewOnTop.setVisibility(View.VISIBLE);
            }else{
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
        }
	}
    
	/**
	 * Shows a short toast through the static mContext, so it needs a live activity.
	 */
	private static void showCustomToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
    /**
     * Same short toast as showCustomToast; it is kept separate for failure messages.
     */
    private static void showCustomToastForError(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }


	/**
	 * Restores the banner however the dialog goes away, including back presses and outside taps.
	 * If a selection also dismisses the dialog, both paths run and only set the same visibility
	 * twice.
	 */
	private void setDialogDismissAction(AlertDialog dialog){
        dialog.setOnDismissListener(dialog1 -> {
            if(isBannerTopLoaded){
                adViewOnTop.setVisibility(View.VISIBLE);
            }else{
                adViewOnTopFallback.setVisibility(View.VISIBLE);
            }
        });
    }

	/**
	 * Static nested with the default constructor, so the framework can re-create the fragment
	 * without an outer instance. It reaches the canvas and banners through the activity's static
	 * fields.
	 */
	public static class SaveDrawingDialog extends DialogFragment {

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The shared view may still be a child of an earlier dialog's window. Adding a view
            // that already has a parent throws, so it is detached first.
            if(viewDialog.getParent()!=null) {
                ((ViewGroup) viewDialog.getParent()).removeView(viewDialog);
            }

            // Discard closes the activity without writing a file.
            Button btnDiscard = viewDialog.findViewById(R.id.btnDiscard);
            btnDiscard.setOnClickListener(v -> {
                getActivity().finish();
            });

            Button btnSave = viewDialog.findViewById(R.id.btnSave);
            // Save writes the file and shows its toast before finishing, so the toast needs
            // mContext while the activity is still alive.
            btnSave.setOnClickListener(v -> {
                saveTemp();
                getActivity().finish();
            });

            Button btnCancel = viewDialog.findViewById(R.id.btnCancel);
            // Because the dialog is not cancelable, Cancel is the only way back to drawing, so it
            // also restores the hidden banner.
            btnCancel.setOnClickListener(v -> {
                dismiss();
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            });

            return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                    .setView(viewDialog).create();
	    } 
	}

	/**
	 * Reuses the save dialog's button ids with other meanings: btnDiscard here keeps the drawing
	 * and closes, and btnSave clears the canvas.
	 */
	public static class NewDrawingDialog extends DialogFragment {

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
            if(newViewDialog.getParent()!=null) {
                ((ViewGroup) newViewDialog.getParent()).removeView(newViewDialog);
            }

            // Keeps the drawing and only closes the dialog and restores the banner.
            Button btnDiscard = newViewDialog.findViewById(R.id.btnDiscard);
            btnDiscard.setOnClickListener(v -> {
                dismiss();
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            });

            // Clears the canvas through the static mContext, then closes and restores the banner.
            Button btnSave = newViewDialog.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(v -> {
                drawView.clearDrawView(mContext);
                dismiss();
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            });

            return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                    .setView(newViewDialog).create();
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When hasContent() returns true, the save/discard dialog is shown. Otherwise the
            // activity finishes directly. Returning true consumes the key, so the default back
            // handling never runs.
            if(drawView.hasContent()){
                showSaveDialog(true);
            }else{
                finish();
            }
            return true;

        }
        // Every key other than back keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decodes the drawable resource and adds it as an ImageEntity sized from drawView's current
     * width and height. Posting runs this on the UI queue after pending layout, as the photo
     * stickers do.
     */
    private void addSticker(int resourceId){

        drawView.post(new Runnable() {
            @Override
            public void run() {
                Layer layer = new Layer();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                ImageEntity entity = new ImageEntity(layer, bitmap, drawView.getWidth(), drawView.getHeight());
                drawView.addEntityAndPosition(entity);
            }
        });
    }

    /**
     * Opens the sticker picker with both banners hidden until a choice or a dismissal.
     */
    private void showStickersDialog(){
        StickersDialog stickersDialog = new StickersDialog(this,this, resourceId -> {
            // A resourceId of 0 means nothing was picked. Nothing is added, and the banner waits
            // for the dismiss listener.
            if(resourceId!=0){
                addSticker(resourceId);
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        stickersDialog.show();
        setDialogDismissAction(stickersDialog);
    }

    /**
     * Same flow as the sticker picker. The resource id from the emoji grid goes through
     * addSticker, and 0 is ignored.
     */
    private void showEmojisDialog(){
        EmojisDialog emojisDialog = new EmojisDialog(this, resourceId -> {
            if(resourceId!=0){
                addSticker(resourceId);
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        emojisDialog.show();
        setDialogDismissAction(emojisDialog);
    }

    /**
     * Handles a callback from sticker panel.
     */
    private final DrawingView.MotionViewCallback motionViewCallback = new DrawingView.MotionViewCallback() {

        // Selecting a TextEntity shows the text panel and text tool row and records this for
        // showFullScreen. Any other entity, or a null selection, hides them. In full screen,
        // selecting text makes scroller2 visible while scroller1 stays hidden.
        @Override public void onEntitySelected(@Nullable MotionEntity entity) {
            if (entity instanceof TextEntity) {
                textEntityEditPanel.setVisibility(View.VISIBLE);
                scroller2.setVisibility(View.VISIBLE);
                isSelectedTextViewInFullMode = true;
            }else {
                textEntityEditPanel.setVisibility(View.GONE);
                scroller2.setVisibility(View.GONE);
                isSelectedTextViewInFullMode = false;
            }
        }

        // Double tap on any entity calls the editor, which does nothing unless the selected entity
        // is text.
        @Override public void onEntityDoubleTap(@NonNull MotionEntity entity) {
            startTextEntityEditing();
        }

    };

    /**
     * The bar and status bar colors are resource ids kept in PaintPreferences and resolved through
     * ContextCompat.
     */
    private void setTheme() {
        final PaintPreferences preferences = PaintPreferences.getInstance(this);

        @ColorInt int topBarColor = ContextCompat.getColor(this, preferences.getThemeColor());

        rl1.setBackgroundColor(topBarColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor exists from Lollipop on, and the window must draw its system bar
            // backgrounds for the color to show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, preferences.getThemeSubColor()));
        }
    }


    /**
     * Opens the editor prefilled with the selected entity's text, and the result comes back
     * through textChanged. With no text selected it does nothing.
     */
    private void startTextEntityEditing() {
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            TextLayer textLayer = textEntity.getLayer();
            String textToEdit = textLayer.getText();

            TextEditorDialogFragment textEditorDialogFragment =
                    TextEditorDialogFragment.getInstance(textToEdit);
            // This uses the platform fragment manager, not the support manager that the save and
            // new-drawing dialogs use.
            textEditorDialogFragment.show(getFragmentManager(), TextEditorDialogFragment.class.getName());
        }
    }

    /**
     * Returns null when nothing is selected or the selection is not text. Every text action
     * depends on this check.
     */
    private TextEntity currentTextEntity() {
        if (drawView != null && drawView.getSelectedEntity() instanceof TextEntity) {
            return ((TextEntity) drawView.getSelectedEntity());
        } else {
            return null;
        }
    }


    private void initTextEntitiesListeners() {
        // font size
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(v -> increaseTextEntitySize());
        // The increase and decrease buttons both act only on the currently selected text, through
        // currentTextEntity.
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(v -> decreaseTextEntitySize());
        // font
        findViewById(R.id.text_entity_color_change).setOnClickListener(v -> changeTextEntityColor());
        findViewById(R.id.text_entity_font_change).setOnClickListener(v -> changeTextEntityFont());
        // edit text of entity
        findViewById(R.id.text_entity_edit).setOnClickListener(v -> startTextEntityEditing());
    }

    /**
     * Passes a step of 0.008 against the 0.075 starting size set in createTextLayer. As with every
     * font change here, updateEntity follows before invalidate redraws.
     */
    private void increaseTextEntitySize() {
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            textEntity.getLayer().getFont().increaseSize(0.008F);
            textEntity.updateEntity();
            drawView.invalidate();
        }
    }

    /**
     * Mirror of the size increase, using the same step of 0.008 in the other direction.
     */
    private void decreaseTextEntitySize() {
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            textEntity.getLayer().getFont().decreaseSize(0.008F);
            textEntity.updateEntity();
            drawView.invalidate();
        }
    }

    /**
     * Returns at once without opening a dialog when no text is selected. The dialog starts from
     * the entity's current font color.
     */
    private void changeTextEntityColor() {
        TextEntity textEntity = currentTextEntity();
        if (textEntity == null) {
            return;
        }

        int initialColor = textEntity.getLayer().getFont().getColor();
        TextColorPickerDialog dialog = new TextColorPickerDialog(this, initialColor, selectedColor -> {
            // The callback re-reads the selection instead of capturing textEntity. The color goes
            // to whatever text is selected when the choice arrives and is dropped if nothing is.
            TextEntity selectedTextEntity = currentTextEntity();
            if (selectedTextEntity != null) {
                selectedTextEntity.getLayer().getFont().setColor(selectedColor);
                selectedTextEntity.updateEntity();
                drawView.invalidate();
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        dialog.show();
        setDialogDismissAction(dialog);
    }

    /**
     * Opens without checking the selection. The callback applies the typeface only if text is
     * selected when the choice arrives.
     */
    private void changeTextEntityFont() {
        FontsDialog fontsDialog = new FontsDialog(this, typeface -> {
            TextEntity selectedTextEntity = currentTextEntity();
            if (selectedTextEntity != null) {
                selectedTextEntity.getLayer().getFont().setTypeface(typeface);
                selectedTextEntity.updateEntity();
                drawView.invalidate();
                if(isBannerTopLoaded){
                    adViewOnTop.setVisibility(View.VISIBLE);
                }else{
                    adViewOnTopFallback.setVisibility(View.VISIBLE);
                }
            }
        });
        // Not cancelable and given no dismiss listener, so the banners come back only from the
        // callback above.
        fontsDialog.setCancelable(false);
        adViewOnTop.setVisibility(View.GONE);
        adViewOnTopFallback.setVisibility(View.GONE);
        fontsDialog.show();
    }

    /**
     * Builds an empty text layer, adds it sized to drawView, and moves it up by halving its
     * center's y. For example, a center at y 800 moves to y 400. It then opens the editor, which
     * finds the new entity only if it is the current selection.
     */
    protected void addTextSticker() {
        TextLayer textLayer = createTextLayer();
        TextEntity textEntity = new TextEntity(textLayer, drawView.getWidth(), drawView.getHeight(), fontProvider);
        drawView.addEntityAndPosition(textEntity);

        // move text sticker up
        PointF center = textEntity.absoluteCenter();
        center.y = center.y * 0.5F;
        textEntity.moveCenterTo(center);

        // redraw
        drawView.invalidate();

        startTextEntityEditing();
    }

    /**
     * New text starts black at relative size 0.075 with the provider's default font. The empty
     * text makes the editor open blank.
     */
    private TextLayer createTextLayer() {
        TextLayer textLayer = new TextLayer();
        Font font = new Font();

        font.setColor(Color.BLACK);
        font.setSize(0.075F);
        font.setTypeface(fontProvider.getDefaultFontName());

        textLayer.setFont(font);
        textLayer.setText("");
        return textLayer;
    }

    // This is callback from add text dialog
    @Override
    public void textChanged(@NonNull String text) {
        // Applies the edited text to the selected entity. Text equal to the current value skips
        // the update and redraw, and with no text selected the edit is dropped.
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            TextLayer textLayer = textEntity.getLayer();
            if (!text.equals(textLayer.getText())) {
                textLayer.setText(text);
                textEntity.updateEntity();
                drawView.invalidate();
            }
        }
    }

}
