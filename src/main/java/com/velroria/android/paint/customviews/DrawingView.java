/*
 * Holds a drawing as two layers drawn in order: freehand strokes, each a Path paired with a copy
 * of the brush Paint taken when it began, and MotionEntity objects above them. Every gesture
 * starts in onDown, which either grabs the topmost entity under the finger or starts a new stroke;
 * later events of that gesture drag that entity or extend that path. Undo and redo move whole
 * strokes between two lists and never touch entities. Selection changes and entity double taps go
 * out through MotionViewCallback.
 */
package com.velroria.android.paint.customviews;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velroria.android.paint.entity.MotionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas: finger strokes drawn over the view's own background, with image and text entities
 * on top of them. Each stroke keeps a copy of the brush it was drawn with.
 */
public class DrawingView extends View {

    public interface MotionViewCallback {
        void onEntitySelected(@Nullable MotionEntity entity);

        void onEntityDoubleTap(@NonNull MotionEntity entity);
    }

    /**
     * Template brush: its settings affect only strokes begun later, because onDown gives each new
     * stroke a copy of it.
     */
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint();
    private final List<Pair<Path, Paint>> strokes = new ArrayList<>();
    /**
     * Strokes taken off by undo, newest last; a new stroke empties it, so redo works only until
     * the next drawing.
     */
    private final List<Pair<Path, Paint>> undoneStrokes = new ArrayList<>();
    private final List<MotionEntity> entities = new ArrayList<>();
    private MotionViewCallback motionViewCallback;
    /**
     * draggedEntity lives for one gesture, selectedEntity until another selection, and
     * lastTappedEntity is the first tap of a possible double tap.
     */
    private MotionEntity selectedEntity, draggedEntity, lastTappedEntity;
    /**
     * The stroke the current gesture extends; null while an entity is being dragged.
     */
    private Path path;
    /**
     * Position of the previous event, used to turn moves into drag offsets.
     */
    private float lastX, lastY;
    private long lastDownTime;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeCap(Paint.Cap.ROUND);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3F);
        selectionPaint.setColor(Color.GRAY);
    }

    public void setColor(String color) {
        // Goes through eraser, so a color string also clears any pattern; Color.parseColor throws
        // on a string it can't parse.
        eraser(Color.parseColor(color));
    }

    public void setBrushSize(int size) {
        // Size is in dp and converted to pixels for the display density, e.g. 4 at density 2.0
        // gives an 8 px stroke.
        brush.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics()));
    }

    /**
     * Paints the strokes that follow with the named pattern drawable, tiled.
     */
    public void setPattern(String pattern) {
        // Looks the drawable up by its entry name, the form BrushesDialog reports.
        int id = getResources().getIdentifier(pattern, "drawable", getContext().getPackageName());
        // REPEAT on both axes tiles the bitmap in canvas coordinates, so the pattern stays put
        // while the stroke moves across it.
        brush.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), id),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    /**
     * The strokes that follow are drawn in this plain colour.
     */
    public void eraser(int color) {
        // The shader is cleared because a pattern shader left on the brush would paint instead of
        // the color.
        brush.setShader(null);
        brush.setColor(color);
    }

    public void onClickUndo() {
        moveLastStroke(strokes, undoneStrokes);
    }

    public void onClickRedo() {
        moveLastStroke(undoneStrokes, strokes);
    }

    /**
     * Moves the newest stroke across; an empty source list does nothing, so extra undo or redo
     * taps are ignored.
     */
    private void moveLastStroke(List<Pair<Path, Paint>> from, List<Pair<Path, Paint>> to) {
        if (!from.isEmpty()) {
            to.add(from.remove(from.size() - 1));
            invalidate();
        }
    }

    public void clearDrawView(Context context) {
        strokes.clear();
        undoneStrokes.clear();
        entities.clear();
        // Deselects only when something was selected, so the callback isn't told of a selection
        // that was already empty.
        if (selectedEntity != null) {
            select(null);
        }
        invalidate();
    }

    /**
     * True while the canvas holds strokes or entities; the callers then ask before clearing or
     * closing.
     */
    public boolean hasContent() {
        return !strokes.isEmpty() || !entities.isEmpty();
    }

    public void setMotionViewCallback(MotionViewCallback motionViewCallback) {
        this.motionViewCallback = motionViewCallback;
    }

    /**
     * Centres the entity on its canvas, puts it topmost and selects it, which also notifies the
     * callback.
     */
    public void addEntityAndPosition(MotionEntity entity) {
        entity.moveToCanvasCenter();
        entities.add(entity);
        select(entity);
        invalidate();
    }

    @Nullable
    public MotionEntity getSelectedEntity() {
        return selectedEntity;
    }

    /**
     * Every selection change goes through here so the callback hears of it; no callback is
     * allowed.
     */
    private void select(@Nullable MotionEntity entity) {
        selectedEntity = entity;
        if (motionViewCallback != null) {
            motionViewCallback.onEntitySelected(entity);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes first and entities after, so entities always cover strokes; within each list
        // later entries cover earlier ones.
        for (Pair<Path, Paint> stroke : strokes) {
            canvas.drawPath(stroke.first, stroke.second);
        }
        for (MotionEntity entity : entities) {
            // Only the selected entity gets the gray outline.
            entity.draw(canvas, entity == selectedEntity ? selectionPaint : null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Every later event of the gesture, up and cancel included, reaches the drag or path
        // branch below.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(x, y, event.getEventTime());
        } else if (draggedEntity != null) {
            PointF center = draggedEntity.absoluteCenter();
            // Drags by the offset since the last event, e.g. from (100, 100) to (110, 95) shifts
            // the centre by (10, -5).
            center.offset(x - lastX, y - lastY);
            draggedEntity.moveCenterTo(center);
        } else if (path != null) {
            path.lineTo(x, y);
        }
        // Also updated on the down event, so the first move's offset starts at the touch point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * A touch on an entity (the topmost first) selects it for dragging, a second one on the same
     * entity within the double tap timeout is a double tap; a touch elsewhere starts a stroke.
     */
    private void onDown(float x, float y, long time) {
        PointF point = new PointF(x, y);
        draggedEntity = null;
        // Scans from the end because later entities are drawn on top, and stops at the first hit.
        for (int i = entities.size() - 1; i >= 0 && draggedEntity == null; i--) {
            if (entities.get(i).pointInLayerRect(point)) {
                draggedEntity = entities.get(i);
            }
        }
        if (draggedEntity != null) {
            // A double tap needs the same entity as the previous single tap and less than the
            // system double tap timeout between the two downs' event times.
            boolean doubleTap = draggedEntity == lastTappedEntity && time - lastDownTime < ViewConfiguration.getDoubleTapTimeout();
            select(draggedEntity);
            if (doubleTap && motionViewCallback != null) {
                motionViewCallback.onEntityDoubleTap(draggedEntity);
            }
            // Cleared after a double tap, so a third quick tap starts a new pair instead of firing
            // again.
            lastTappedEntity = doubleTap ? null : draggedEntity;
            // No path during an entity drag, so its moves can't extend the previous stroke.
            path = null;
        } else {
            if (selectedEntity != null) {
                select(null);
            }
            lastTappedEntity = null;
            path = new Path();
            path.moveTo(x, y);
            // The brush is copied so later color, size or pattern changes leave this stroke as
            // drawn; the Path is shared, so lineTo calls after this keep growing the stored
            // stroke.
            strokes.add(new Pair<>(path, new Paint(brush)));
            // Starting a new stroke discards the redo history.
            undoneStrokes.clear();
        }
        // Recorded on every down, on an entity or not, for the next double tap test.
        lastDownTime = time;
    }
}
