/*
 * Tests the saved drawings screen, reached from the home screen's All tile. Each test writes 20 by
 * 30 PNGs into the folder that screen lists, opens the screen, and checks four things: the grid
 * count and the empty message, opening a drawing in portrait or landscape, sharing through a
 * content URI, and deleting after confirmation. Background loading is made to run inline, so the
 * grid is filled by the time openAll returns.
 */
package com.velroria.android.paint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velroria.android.paint.activities.PaintActivity;
import com.velroria.android.paint.activities.PaintActivityLandscape;
import com.velroria.android.paint.models.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllDrawingsTest {
    /**
     * This must be the same folder the drawings screen scans. Robolectric gives each test a fresh
     * external files directory, so the folder starts out absent.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "PaintByAndroidDev");

    @Before
    public void runLoadImagesAtOnce() {
        // Running AsyncTask work directly on the calling thread makes the image loading finish
        // inside the activity's setup, instead of waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File save(String name) throws Exception {
        // The folder is created only when a test saves a file. This keeps it missing for
        // noFolderShowsNoDrawingText.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 20 by 30 size is checked later in tapOpensDrawingInChosenPaintScreen. PNG is
            // lossless, so the quality argument of 100 has no effect.
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Activity openAll() {
        Activity home = AppFlow.startApp();
        home.findViewById(R.id.llAll).performClick();
        // The All tile only records a started intent. The screen is built from that intent, and
        // getNextStartedActivity consumes it.
        return AppFlow.start(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The context menu appears as an alert dialog. Items are matched by their label, not by
     * position, so a change in menu order does not break the helper. If no label matches, nothing
     * is clicked.
     */
    private void longPressAndPick(Activity all, int position, int action) {
        ((GridView) all.findViewById(R.id.gridView)).getChildAt(position).showContextMenu();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (all.getString(action).equals(menu.getItemAtPosition(i).toString())) {
                shadowOf(menu).performItemClick(i);
            }
        }
    }

    @Test
    public void gridListsSavedDrawings() throws Exception {
        save("a.png");
        save("b.png");
        Activity all = openAll();
        assertEquals(2, ((GridView) all.findViewById(R.id.gridView)).getAdapter().getCount());
        // The grid shows two items and the empty message stays hidden. Both prove the folder was
        // read.
        assertEquals(View.GONE, all.findViewById(R.id.no_drawing).getVisibility());
    }

    @Test
    public void noFolderShowsNoDrawingText() {
        Activity all = openAll();
        assertEquals(View.VISIBLE, all.findViewById(R.id.no_drawing).getVisibility());
        // The progress layout being gone shows that loading finished even though there was nothing
        // to list.
        assertEquals(View.GONE, all.findViewById(R.id.progresLayout).getVisibility());
    }

    @Test // The 20x30 file, not Robolectric's 100x100 stand-in for an undecodable path, is the background
    public void tapOpensDrawingInChosenPaintScreen() throws Exception {
        File file = save("a.png");
        Activity all = openAll();
        // Both buttons are tried on the same drawings screen. Each pass taps item 0 again to
        // reopen the dialog, and each getNextStartedActivity call takes only that pass's intent.
        for (int button : new int[]{R.id.portrait, R.id.landscape}) {
            shadowOf((GridView) all.findViewById(R.id.gridView)).performItemClick(0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(all.getString(R.string.open_drawing), ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
            dialog.findViewById(button).performClick();
            Intent intent = shadowOf(all).getNextStartedActivity();
            Class<?> screen = button == R.id.portrait ? PaintActivity.class : PaintActivityLandscape.class;
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            // The path extra is the file's absolute path, which is the same string the grid's
            // ImageItem uses as its id.
            assertEquals(file.getAbsolutePath(), intent.getStringExtra("image_path"));
            Bitmap background = ((BitmapDrawable) AppFlow.start(intent).findViewById(R.id.drawing).getBackground()).getBitmap();
            assertEquals(20, background.getWidth());
            assertEquals(30, background.getHeight());
        }
    }

    @Test
    public void shareSendsContentUri() throws Exception {
        save("a.png");
        Activity all = openAll();
        longPressAndPick(all, 0, R.string.share);
        // The started intent is the chooser. The real ACTION_SEND intent is pulled out of its
        // EXTRA_INTENT.
        Intent send = shadowOf(all).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme, not file, shows the file went through the provider. The last path
        // segment keeps the file name.
        assertEquals("content", uri.getScheme());
        assertEquals("com.velroria.android.paint.provider", uri.getAuthority());
        assertEquals("a.png", uri.getLastPathSegment());
    }

    @Test
    public void deleteAfterYesRemovesFileAndReloads() throws Exception {
        save("a.png");
        save("b.png");
        Activity all = openAll();
        GridView grid = all.findViewById(R.id.gridView);
        // The path is read before deleting, because the item leaves the adapter once the grid
        // reloads.
        File file = new File(((ImageItem) grid.getItemAtPosition(1)).getId());
        longPressAndPick(all, 1, R.string.delete);
        // The delete entry opens a confirmation dialog, and its positive button does the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted after the deletion, so the reload and the
        // toast have happened before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(all.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }
}
