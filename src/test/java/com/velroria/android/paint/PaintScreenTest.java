/*
 * Drives the paint screen end to end under Robolectric, once with the portrait activity and once
 * with the landscape one. It covers strokes, palette, eraser, backgrounds, undo and redo, new
 * drawing, save, share, back and full screen. Each test gets a fresh activity from
 * AppFlow.openPaintScreen, and each helper idles the main looper after a click so posted work,
 * dialogs and toasts exist before the asserts run. Dialogs are always fetched as the latest one
 * Robolectric recorded, so helper calls must follow the order in which the screen opens them.
 * Drawing is checked by rendering the drawing view into a bitmap and reading single pixels.
 */
package com.velroria.android.paint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;


import com.velroria.android.paint.activities.PaintActivity;
import com.velroria.android.paint.activities.PaintActivityLandscape;
import com.velroria.android.paint.customviews.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parameterized runner builds one instance per entry of orientations(), and NATIVE graphics
 * make Bitmap and Canvas draw real pixels, which every pixel assertion here depends on.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintScreenTest {
    /**
     * Row used for strokes; pixels are read at x=100, which lies inside every drag, since a drag
     * runs from x=20 to x=200.
     */
    private static final int Y = 100;

    @ParameterizedRobolectricTestRunner.Parameters(name = "portrait={0}")
    public static List<Object[]> orientations() {
        // true runs every test against PaintActivity and false against PaintActivityLandscape; the
        // value also names each run in reports.
        return Arrays.asList(new Object[]{true}, new Object[]{false});
    }

    private final boolean portrait;
    private Activity activity;
    private View canvas;

    public PaintScreenTest(boolean portrait) {
        this.portrait = portrait;
    }

    @Before
    public void open() {
        // Runs before each test and is called again inside backAsksToSaveOnlyWithContent to
        // replace a finishing activity, so both fields always refer to the newest screen.
        activity = AppFlow.openPaintScreen(portrait);
        canvas = activity.findViewById(R.id.drawing);
    }

    static File png(int color) throws Exception {
        // A 6x4 image of one colour, so the gallery test can read its bottom-right pixel (5,3)
        // after the round trip through the picker.
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect and the colour comes
            // back unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Dialog dialog(int button) {
        click(button);
        // Returns whatever dialog was shown last, so if the button opens none this is an earlier
        // dialog or null; newDrawingAsksOnlyWithContent relies on exactly that.
        return ShadowDialog.getLatestDialog();
    }

    private void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * One horizontal stroke at row y: down at x=20, move to x=200, up at x=200, at times 0, 10 and
     * 20 ms.
     */
    private void drag(int y) {
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, y, 0));
    }

    private Bitmap screen() {
        // Needs a laid-out view, because Bitmap.createBitmap throws when the width or height is
        // zero; drawing the view paints its background as well as its strokes.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int pixel(int y) {
        return screen().getPixel(100, y);
    }

    private void background(int radio) {
        press(dialog(R.id.background), radio);
        // Takes OK from the latest dialog at this point, not from the background dialog itself, so
        // it still works if choosing the radio opened a further dialog.
        press(ShadowDialog.getLatestDialog(), R.id.ok);
    }

    private File[] saved() {
        File[] files = new File(activity.getExternalFilesDirs(null)[0], "PaintByAndroidDev").listFiles();
        // listFiles gives null when the folder is missing or is a plain file, so callers always
        // get an array and can count it.
        return files == null ? new File[0] : files;
    }

    @Test
    public void newSketchOpensWhiteCanvasAndDrawsRedStrokesOfSize12() {
        assertSame(portrait ? PaintActivity.class : PaintActivityLandscape.class, activity.getClass());
        assertEquals(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                activity.getRequestedOrientation());
        assertEquals(Color.WHITE, ((ColorDrawable) canvas.getBackground()).getColor());
        drag(Y);
        // A 12-pixel stroke centred on Y spans about Y-6 to Y+6: Y+4 falls inside and reads red,
        // Y+8 falls outside and reads white.
        assertEquals(Color.RED, pixel(Y + 4));
        assertEquals(Color.WHITE, pixel(Y + 8));
    }

    @Test
    public void paletteSetsPatternOrColourAndSizeForLaterStrokes() {
        Dialog palette = dialog(R.id.pallate);
        RadioGroup patterns = palette.findViewById(R.id.patterns);
        patterns.check(patterns.findViewWithTag("pattern1").getId());
        press(palette, R.id.ok);
        drag(Y + 60);

        palette = dialog(R.id.pallate);
        patterns = palette.findViewById(R.id.patterns);
        // Reopening the palette still shows pattern1 checked, so the dialog keeps the previous
        // choice.
        assertEquals("pattern1", patterns.findViewById(patterns.getCheckedRadioButtonId()).getTag());
        patterns.check(R.id.patternNone);
        ((ColorPicker) palette.findViewById(R.id.colorPicker)).setColor(Color.BLUE);
        ((SeekBar) palette.findViewById(R.id.brushSize)).setProgress(29);
        press(palette, R.id.ok);
        drag(Y);
        Bitmap bitmap = screen();
        // Y+12 lies outside the default 12-pixel stroke, so blue there shows that the larger size
        // took effect.
        assertEquals(Color.BLUE, bitmap.getPixel(100, Y + 12));
        Set<Integer> colours = new HashSet<>();
        for (int x = 40; x < 180; x++) {
            colours.add(bitmap.getPixel(x, Y + 60));
        }
        // The earlier patterned stroke at Y+60 holds exactly these two colours and neither blue
        // nor white, so later palette changes do not repaint strokes that already exist.
        assertEquals(new HashSet<>(Arrays.asList(0xFF1565C0, 0xFFBBDEFB)), colours);
    }

    @Test
    public void eraserPaintsBackgroundColourAndWhiteOnMemo() {
        background(R.id.black);
        background(R.id.memo);
        click(R.id.eraser);
        drag(Y);
        // The memo background was chosen after black, yet the erased row reads white: on memo the
        // eraser draws white rather than the previous background colour.
        assertEquals(Color.WHITE, pixel(Y));
        background(R.id.black);
        click(R.id.eraser);
        drag(Y);
        // After switching back to black, the eraser again uses the background colour.
        assertEquals(Color.BLACK, pixel(Y));
    }

    @Test
    public void backgroundFromPickerRadiosGalleryAndCamera() throws Exception {
        Dialog picker = dialog(R.id.background);
        ((ColorPicker) picker.findViewById(R.id.colorPicker)).setColor(Color.GREEN);
        press(picker, R.id.ok);
        assertEquals(Color.GREEN, ((ColorDrawable) canvas.getBackground()).getColor());
        background(R.id.memo);
        assertEquals(R.drawable.graph, shadowOf(canvas.getBackground()).getCreatedFromResId());
        background(R.id.white);
        assertEquals(Color.WHITE, ((ColorDrawable) canvas.getBackground()).getColor());

        ShadowActivity shadow = shadowOf(activity);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "images";
        handler.activityInfo.name = "images.Picker";
        // Registering a handler for both intents lets them resolve, so the app starts them for a
        // result and the test can capture and answer them.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), handler);
        packages.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), handler);

        press(dialog(R.id.background), R.id.chooseFromGallery);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(3332, gallery.requestCode);
        // The file Uri is decoded through ShadowImagesMedia, which reads the actual PNG, so the
        // blue pixel proves the picked image became the background.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(Color.BLUE))));
        assertEquals(Color.BLUE, ((BitmapDrawable) canvas.getBackground()).getBitmap().getPixel(5, 3));

        press(dialog(R.id.background), R.id.chooseFromCamera);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(3331, camera.requestCode);
        Bitmap photo = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The camera result carries its bitmap in the "data" extra, and assertSame shows that this
        // very bitmap becomes the background.
        assertSame(photo, ((BitmapDrawable) canvas.getBackground()).getBitmap());
    }

    @Test
    public void undoRemovesAndRedoRestoresLastStroke() {
        drag(Y);
        click(R.id.undo);
        assertEquals(Color.WHITE, pixel(Y));
        click(R.id.redo);
        assertEquals(Color.RED, pixel(Y));
    }

    @Test
    public void newDrawingAsksOnlyWithContent() {
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.newDraw);
        // On an empty canvas no dialog opens, so the latest dialog is still the one from before
        // the click.
        assertSame(before, ShadowDialog.getLatestDialog());
        drag(Y);
        press(dialog(R.id.newDraw), R.id.btnDiscard);
        // After btnDiscard the stroke is still there; only btnSave leaves the canvas white again.
        assertEquals(Color.RED, pixel(Y));
        press(dialog(R.id.newDraw), R.id.btnSave);
        assertEquals(Color.WHITE, pixel(Y));
    }

    @Test
    public void saveWritesPngOrToastsFailureWithoutStorage() throws Exception {
        drag(Y);
        File inTheWay = new File(activity.getExternalFilesDirs(null)[0], "PaintByAndroidDev");
        // A plain file with the folder's name is created so the save folder cannot be made and
        // saving has to fail.
        assertTrue(inTheWay.createNewFile());
        click(R.id.save);
        assertEquals(activity.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        assertTrue(inTheWay.delete());
        click(R.id.save);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        File[] files = saved();
        assertEquals(1, files.length);
        assertEquals(Color.RED, BitmapFactory.decodeStream(new FileInputStream(files[0])).getPixel(100, Y));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.save);
        assertEquals(activity.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        // With storage reported as removed, saving toasts failure and writes no second file.
        assertEquals(1, saved().length);
    }

    @Test
    public void shareSendsSavedPngThroughProvider() {
        click(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.velroria.android.paint.provider", uri.getAuthority());
        // Share writes the PNG first, so the Uri handed to the chooser names the file just saved.
        assertEquals(saved()[0].getName(), uri.getLastPathSegment());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(R.id.share);
        // Without storage nothing is shared and no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private Dialog back() {
        // Calls onKeyDown directly instead of dispatching the event, then returns the latest
        // dialog, which may be an older one when back opens none.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backAsksToSaveOnlyWithContent() throws Exception {
        drag(Y);
        press(back(), R.id.btnCancel);
        assertFalse(activity.isFinishing());
        press(back(), R.id.btnSave);
        assertTrue(activity.isFinishing());
        assertEquals(1, saved().length);

        // The previous activity is finishing, so a fresh one replaces activity and canvas before
        // the next case.
        open();
        drag(Y);
        press(back(), R.id.btnDiscard);
        assertTrue(activity.isFinishing());

        open();
        back();
        // With nothing drawn, back finishes at once without asking.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenTogglesToolbarsAndIcon() {
        ImageView icon = activity.findViewById(R.id.fullScreen);
        click(R.id.fullScreen);
        assertEquals(View.GONE, activity.findViewById(R.id.scroller1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scroller2).getVisibility());
        // In full screen both toolbar scrollers are gone and the icon switches to normal_screen; a
        // second click reverses both.
        assertEquals(R.drawable.normal_screen, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(R.id.fullScreen);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroller1).getVisibility());
        assertEquals(R.drawable.full_screen, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fallbackBannerShowsAfterStartAndAfterDialogs() {
        View fallback = activity.findViewById(R.id.addViewFallback);
        assertEquals(View.GONE, activity.findViewById(R.id.addView).getVisibility());
        assertEquals(View.VISIBLE, fallback.getVisibility());
        Dialog palette = dialog(R.id.pallate);
        assertEquals(View.GONE, fallback.getVisibility());
        palette.dismiss();
        // Dialog.dismiss delivers the dismiss callback through a handler message, so the looper
        // must run before the fallback shows again.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, fallback.getVisibility());
    }
}
