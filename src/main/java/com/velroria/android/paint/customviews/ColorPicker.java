/*
 * A hue and shade field drawn with two stacked gradients, plus a ring marking the chosen point.
 * The point is kept as fractions of the size, so it survives resizing, and it maps to one HSV
 * color both ways: setColor turns a color into a point, and a touch turns a point into a color.
 * onSizeChanged must run before drawing, since it builds the gradients for the current size.
 */
package com.velroria.android.paint.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue runs left to right; top to bottom the hue goes from white through the pure hue to black.
 * A touch picks the color under the finger.
 */
public class ColorPicker extends View {

    /**
     * The hue gradient is drawn first and the shade gradient is laid over it.
     */
    private final Paint mHuePaint = new Paint();
    private final Paint mShadePaint = new Paint();
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The chosen point as fractions of the width and height.
    private float mX;
    private float mY;
    private int mColor;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(4);
        setColor(Color.RED);
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mColor = color;
        mX = hsv[0] / 360;
        // Inverts the touch mapping, e.g. pure red (0, 1, 1) gives x 0 and y 0.5, black has value
        // 0 and gives y 1, and white has saturation 0 and gives y 0.
        mY = hsv[2] < 1 ? 1 - hsv[2] / 2 : hsv[1] / 2;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Seven stops from 0 to 360 degrees, evenly spaced because the positions are null, so both
        // edges are red.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60, 1, 1});
        }
        mHuePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        // Top half fades from white to transparent white, bottom half from transparent black to
        // black; the two stops at 0.5 let each half blend only its own color over the hues.
        mShadePaint.setShader(new LinearGradient(0, 0, 0, h,
                new int[]{Color.WHITE, 0x00FFFFFF, Color.TRANSPARENT, Color.BLACK},
                new float[]{0, 0.5f, 0.5f, 1}, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mHuePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mShadePaint);
        float x = mX * getWidth();
        float y = mY * getHeight();
        // A black ring with a white ring inside keeps the mark visible on both light and dark
        // shades.
        mMarkPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, 14, mMarkPaint);
        mMarkPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, 10, mMarkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a surrounding ScrollView from taking over vertical drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Clamped to 0..1, so dragging outside the view holds the point at the nearest edge.
        mX = Math.max(0, Math.min(1, event.getX() / getWidth()));
        mY = Math.max(0, Math.min(1, event.getY() / getHeight()));
        // Top half raises saturation at full value and bottom half lowers value at full
        // saturation, e.g. y 0.25 gives saturation 0.5 and value 1, y 0.75 gives saturation 1 and
        // value 0.5.
        mColor = Color.HSVToColor(new float[]{mX * 360, Math.min(1, mY * 2), Math.min(1, 2 - mY * 2)});
        invalidate();
        return true;
    }
}
