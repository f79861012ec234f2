/*
 * Entity base: the layer holds the top-left position and the scale, the bitmap gives the size, and
 * rect() combines them into the on-screen box that drawing, hit tests and centring all use.
 * Subclasses must set bitmap before any of these run. Moving asks the layer to translate by the
 * gap between the current and wanted centres, so the position is only ever changed through Layer.
 */
package com.velroria.android.paint.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.velroria.android.paint.utils.MathUtils;
import com.velroria.android.paint.viewmodel.Layer;

/**
 * A bitmap placed on the canvas by its layer's position and scale.
 */
public abstract class MotionEntity {
    protected final Layer layer;
    protected final int canvasWidth;
    protected final int canvasHeight;
    protected Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    protected MotionEntity(Layer layer, int canvasWidth, int canvasHeight) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    /**
     * Unrotated box: top-left at the layer's x and y, size of the bitmap times scale, e.g. a 200
     * by 100 bitmap at (10, 20) with scale 2 gives (10, 20, 410, 220).
     */
    private RectF rect() {
        float x = layer.getX(), y = layer.getY(), scale = layer.getScale();
        return new RectF(x, y, x + bitmap.getWidth() * scale, y + bitmap.getHeight() * scale);
    }

    /**
     * selectionPaint outlines the entity; null draws it unselected.
     */
    public void draw(Canvas canvas, @Nullable Paint selectionPaint) {
        RectF rect = rect();
        // The null source rectangle draws the whole bitmap stretched into the box; the filter flag
        // smooths the scaling.
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
        if (selectionPaint != null) {
            canvas.drawRect(rect, selectionPaint);
        }
    }

    public PointF absoluteCenter() {
        RectF rect = rect();
        return new PointF(rect.centerX(), rect.centerY());
    }

    public void moveCenterTo(PointF center) {
        PointF current = absoluteCenter();
        // A relative move, e.g. centre (210, 120) and target (540, 960) translate the layer by
        // (330, 840).
        layer.postTranslate(center.x - current.x, center.y - current.y);
    }

    public void moveToCanvasCenter() {
        // Uses the canvas size given at construction, not the view's current size.
        moveCenterTo(new PointF(canvasWidth * 0.5F, canvasHeight * 0.5F));
    }

    public boolean pointInLayerRect(PointF point) {
        RectF rect = rect();
        PointF topLeft = new PointF(rect.left, rect.top);
        PointF bottomRight = new PointF(rect.right, rect.bottom);
        // Splits the box along its top-left to bottom-right diagonal and tests both triangles,
        // which together cover the box.
        return MathUtils.pointInTriangle(point, topLeft, new PointF(rect.right, rect.top), bottomRight)
                || MathUtils.pointInTriangle(point, topLeft, bottomRight, new PointF(rect.left, rect.bottom));
    }
}
