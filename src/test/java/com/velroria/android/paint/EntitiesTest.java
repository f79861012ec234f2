/*
 * Exercises entities on the paint screen, once in portrait and once in landscape. Each run opens
 * the screen through the home New dialog. It then adds a text entity and edits it from the editor
 * dialog and from the side panel, turns stickers, emojis, camera bitmaps and picked files into
 * image entities, and drives touches to select, drag and deselect. Native graphics mode makes
 * canvas pixels real, so the tests can read colors after drawing.
 */
package com.velroria.android.paint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.velroria.android.paint.customviews.ColorPicker;
import com.velroria.android.paint.customviews.DrawingView;
import com.velroria.android.paint.entity.ImageEntity;
import com.velroria.android.paint.entity.MotionEntity;
import com.velroria.android.paint.entity.TextEntity;
import com.velroria.android.paint.fragments.TextEditorDialogFragment;
import com.velroria.android.paint.viewmodel.Font;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntitiesTest {
    /**
     * true runs against the portrait paint screen; false runs against the landscape one.
     */
    private final boolean portrait;
    private Activity activity;
    private DrawingView drawView;

    public EntitiesTest(boolean portrait) {
        this.portrait = portrait;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "portrait={0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[]{true}, new Object[]{false});
    }

    @Before
    public void open() {
        activity = AppFlow.openPaintScreen(portrait);
        drawView = activity.findViewById(R.id.drawing);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after each click lets dialogs, fragments and panel visibility changes posted by
        // the handler take effect.
        ShadowLooper.idleMainLooper();
    }

    private EditText editor() {
        // show() only queues the fragment transaction, and running it is what makes the fragment
        // findable by its class-name tag.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(TextEditorDialogFragment.class.getName());
        return f.getDialog().findViewById(R.id.edit_text_view);
    }

    private void closeEditor() {
        ((View) editor().getParent()).findViewById(R.id.text_editor_done).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag(TextEditorDialogFragment.class.getName()));
    }

    private void touch(int action, float x, float y, long time) {
        // Down time and event time are equal, and meta state is 0. Passing in the time lets
        // callers space events to make or avoid a double tap.
        drawView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private static AdapterView<?> pick(AdapterView<?> list, int position) {
        // There is no child view, so null is passed and the id equals the position. Callers read
        // the picked item back with getItemAtPosition.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static AdapterView<?> fonts() {
        // The font chooser is an alert dialog whose custom view is the list itself.
        return (AdapterView<?>) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }

    private static AdapterView<?> grid() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.stickersGrid);
    }

    private TextEntity addText() {
        click(R.id.text);
        // Adding text selects the new entity and, as the first test shows, opens the text editor.
        return (TextEntity) drawView.getSelectedEntity();
    }

    @Test
    public void textEntityIsEditedFromEditorAndPanel() {
        TextEntity entity = addText();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());
        PointF right = entity.absoluteCenter();
        // Font size is a fraction of the view width, so this offset is one font size in pixels.
        // For example, 0.05 on a 1000 pixel wide view gives 50 pixels right of center. The empty
        // text's rectangle does not reach that point, but after "Hello" it does.
        right.offset(entity.getLayer().getFont().getSize() * drawView.getWidth(), 0);
        assertFalse(entity.pointInLayerRect(right));
        editor().setText("Hello");
        // Typing updates the layer straight away, before the editor is closed.
        assertEquals("Hello", entity.getLayer().getText());
        assertTrue(entity.pointInLayerRect(right));
        closeEditor();

        Font font = entity.getLayer().getFont();
        float size = font.getSize();
        click(R.id.text_entity_font_size_increase);
        assertTrue(font.getSize() > size);
        click(R.id.text_entity_font_size_decrease);
        // One increase and then one decrease must return to the start within 1e-6. This holds only
        // if both use the same step and the 0.01 floor is not hit.
        assertEquals(size, font.getSize(), 1e-6);

        click(R.id.text_entity_color_change);
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ColorPicker) colors.findViewById(R.id.colorPicker)).setColor(Color.BLUE);
        colors.findViewById(R.id.ok).performClick();
        assertEquals(Color.BLUE, font.getColor());

        click(R.id.text_entity_font_change);
        // The stored typeface equals the list item at position 2, so the list items are the
        // typeface name strings themselves.
        assertEquals(pick(fonts(), 2).getItemAtPosition(2), font.getTypeface());

        click(R.id.text_entity_edit);
        assertEquals("Hello", editor().getText().toString());
        closeEditor();
        PointF c = entity.absoluteCenter();
        long now = SystemClock.uptimeMillis();
        // A down, up and down at the center within 100 milliseconds counts as a double tap, which
        // reopens the editor with the current text.
        touch(MotionEvent.ACTION_DOWN, c.x, c.y, now);
        touch(MotionEvent.ACTION_UP, c.x, c.y, now + 50);
        touch(MotionEvent.ACTION_DOWN, c.x, c.y, now + 100);
        assertEquals("Hello", editor().getText().toString());
    }

    @Test
    public void stickerPickedAndPhotosBecomeImageEntities() throws Exception {
        // A successful result with no data must add nothing. No entity is selected afterwards.
        shadowOf(activity).callOnActivityResult(3333, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertNull(drawView.getSelectedEntity());

        click(R.id.stickers);
        pick(grid(), 2);
        assertTrue(drawView.getSelectedEntity() instanceof ImageEntity);

        // Clearing drops the sticker, so the next selected entity can only be the one made from
        // the result.
        drawView.clearDrawView(activity);
        shadowOf(activity).callOnActivityResult(3333, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        assertTrue(drawView.getSelectedEntity() instanceof ImageEntity);

        drawView.clearDrawView(activity);
        Uri png = Uri.fromFile(PaintScreenTest.png(Color.BLUE));
        // For this request code the image comes from the intent's data URI, not from an extra.
        shadowOf(activity).callOnActivityResult(3334, Activity.RESULT_OK, new Intent().setData(png));
        ShadowLooper.idleMainLooper();
        MotionEntity picked = drawView.getSelectedEntity();
        assertTrue(picked instanceof ImageEntity);
        Bitmap canvas = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        drawView.draw(new Canvas(canvas));
        PointF c = picked.absoluteCenter();
        // The whole view is rendered into a bitmap. The picked image's center pixel must be blue,
        // which proves the file's pixels were drawn where the entity sits.
        assertEquals(Color.BLUE, canvas.getPixel((int) c.x, (int) c.y));
    }

    @Test
    public void emojiPickedBecomesImageEntity() {
        click(R.id.emojis);
        pick(grid(), 0);
        MotionEntity emoji = drawView.getSelectedEntity();
        assertTrue(emoji instanceof ImageEntity);
        Bitmap canvas = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        drawView.draw(new Canvas(canvas));
        PointF c = emoji.absoluteCenter();
        // The pixel sampled lies above the center by an eighth of the canvas's shorter side. For a
        // 480 by 800 canvas that is 60 pixels up. It must not be white.
        assertNotEquals(Color.WHITE, canvas.getPixel((int) c.x, (int) (c.y - Math.min(canvas.getWidth(), canvas.getHeight()) / 8)));
    }

    @Test
    public void touchSelectsDragsAndDeselectsEntity() {
        MotionEntity entity = addText();
        closeEditor();
        View panel = activity.findViewById(R.id.main_motion_text_entity_edit_panel);
        long t = SystemClock.uptimeMillis();
        // The tap at 1,1 assumes no entity covers that corner. It must clear the selection and
        // hide the text panel.
        touch(MotionEvent.ACTION_DOWN, 1, 1, t);
        touch(MotionEvent.ACTION_UP, 1, 1, t);
        assertNull(drawView.getSelectedEntity());
        assertEquals(View.GONE, panel.getVisibility());

        PointF c = entity.absoluteCenter();
        // This is 1000 milliseconds after the earlier tap, so it is a plain touch and not a double
        // tap. It selects the entity and shows the panel again.
        touch(MotionEvent.ACTION_DOWN, c.x, c.y, t + 1000);
        assertSame(entity, drawView.getSelectedEntity());
        assertEquals(View.VISIBLE, panel.getVisibility());
        touch(MotionEvent.ACTION_MOVE, c.x + 10, c.y + 5, t + 1100);
        touch(MotionEvent.ACTION_MOVE, c.x + 30, c.y + 20, t + 1200);
        touch(MotionEvent.ACTION_UP, c.x + 30, c.y + 20, t + 1300);
        // The moves add up to 30,20 and the center shifts by exactly that, so dragging moves the
        // entity one pixel per touch pixel.
        assertEquals(c.x + 30, entity.absoluteCenter().x, 0.01);
        assertEquals(c.y + 20, entity.absoluteCenter().y, 0.01);

        touch(MotionEvent.ACTION_DOWN, 1, 1, t + 2000);
        assertNull(drawView.getSelectedEntity());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
