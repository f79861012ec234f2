/*
 * Checks rules that hold without an activity. A DrawingView is built straight on the application
 * context and driven with touch events and direct calls. The tests cover the Font size floor, the
 * hit test of an image entity after it is moved, undo and redo history when new strokes are drawn,
 * and clearing strokes, entities and redo history together.
 */
package com.velroria.android.paint;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velroria.android.paint.customviews.DrawingView;
import com.velroria.android.paint.entity.ImageEntity;
import com.velroria.android.paint.entity.MotionEntity;
import com.velroria.android.paint.viewmodel.Font;
import com.velroria.android.paint.viewmodel.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EntityRulesTest {
    /**
     * There is no layout or activity, so the view is used only through its methods and
     * onTouchEvent.
     */
    private final DrawingView view = new DrawingView(RuntimeEnvironment.getApplication(), null);

    private void stroke(float x) {
        long t = SystemClock.uptimeMillis();
        // Each stroke is a DOWN at x,5 and one MOVE to x+20,25, both with the same timestamp and
        // no UP.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 20, 25, 0));
    }

    private static MotionEntity image() {
        return new ImageEntity(new Layer(), Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), 100, 100);
    }

    @Test
    public void fontSizeStopsAtItsMinimum() {
        Font font = new Font();
        font.setSize(0.02F);
        font.decreaseSize(0.008F);
        font.decreaseSize(0.008F);
        font.decreaseSize(0.008F);
        // Trace: 0.02 minus 0.008 is 0.012. The next step would give 0.004, which clamps to 0.01,
        // and the third clamps to 0.01 again.
        assertEquals(0.01F, font.getSize(), 1e-6);
    }

    @Test
    public void pointInLayerRectFollowsTheEntity() {
        MotionEntity entity = image();
        entity.moveCenterTo(new PointF(50, 50));
        assertTrue(entity.pointInLayerRect(new PointF(50, 50)));
        // With the entity centered at 50,50, points 20 pixels to either side and 10 pixels up or
        // down count as inside. 50,70, 20 pixels straight down, does not.
        assertTrue(entity.pointInLayerRect(new PointF(70, 40)));
        assertTrue(entity.pointInLayerRect(new PointF(30, 60)));
        assertFalse(entity.pointInLayerRect(new PointF(10, 10)));
        assertFalse(entity.pointInLayerRect(new PointF(50, 70)));
    }

    @Test
    public void undoRedoHistory() {
        // Undo and redo on an empty view must do nothing and must not throw.
        view.onClickUndo();
        view.onClickRedo();
        assertFalse(view.hasContent());
        stroke(0);
        view.onClickUndo();
        // The new stroke after an undo must drop the undone first stroke from redo. Otherwise the
        // two redos would restore both strokes, the final undo would leave one, and hasContent
        // would be true.
        stroke(50);
        view.onClickUndo();
        view.onClickRedo();
        view.onClickRedo();
        view.onClickUndo();
        assertFalse(view.hasContent());
    }

    @Test
    public void clearDrawViewEmptiesStrokesAndEntities() {
        stroke(0);
        stroke(50);
        // This leaves one drawn stroke and one undone stroke waiting for redo, before an entity is
        // added.
        view.onClickUndo();
        view.addEntityAndPosition(image());
        assertTrue(view.hasContent());
        view.clearDrawView(RuntimeEnvironment.getApplication());
        assertFalse(view.hasContent());
        assertNull(view.getSelectedEntity());
        // Clearing also empties redo history, so the stroke undone before the clear cannot come
        // back.
        view.onClickRedo();
        assertFalse(view.hasContent());
    }
}
