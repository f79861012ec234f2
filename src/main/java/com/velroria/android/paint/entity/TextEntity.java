/*
 * Text sticker: the TextLayer's text and Font are drawn into a bitmap, which MotionEntity then
 * treats like any image. After the layer's text or font changes, updateEntity must be called to
 * draw a new bitmap; it keeps the box centred where it was even though its size changes.
 */
package com.velroria.android.paint.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.velroria.android.paint.utils.FontProvider;
import com.velroria.android.paint.viewmodel.Font;
import com.velroria.android.paint.viewmodel.TextLayer;

public class TextEntity extends MotionEntity {
    private final FontProvider fontProvider;

    public TextEntity(TextLayer textLayer, int canvasWidth, int canvasHeight, FontProvider fontProvider) {
        super(textLayer, canvasWidth, canvasHeight);
        this.fontProvider = fontProvider;
        // Rendered in the constructor, because MotionEntity needs a bitmap before the entity is
        // drawn, moved or hit tested.
        bitmap = renderText();
    }

    public TextLayer getLayer() {
        return (TextLayer) layer;
    }

    /**
     * Renders the layer's text again, keeping the entity's centre.
     */
    public void updateEntity() {
        // The centre is taken before the new bitmap changes the box, then restored.
        PointF center = absoluteCenter();
        bitmap = renderText();
        moveCenterTo(center);
    }

    private Bitmap renderText() {
        Font font = getLayer().getFont();
        String text = getLayer().getText();
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(font.getColor());
        // Size scales with the canvas width, e.g. 0.05 on a 1080 px wide canvas gives 54 px text.
        paint.setTextSize(font.getSize() * canvasWidth);
        paint.setTypeface(fontProvider.getTypeface(font.getTypeface()));
        // At least one text size wide, so that an empty text can still be touched.
        int width = (int) Math.max(paint.getTextSize(), Math.min(canvasWidth, Layout.getDesiredWidth(text, paint))) + 1;
        // Wraps at that width and centres each line; multiplier 1 and extra 0 keep the font's own
        // line spacing.
        StaticLayout textLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1F, 0F, false);
        // Sized to the layout plus one pixel in height; ARGB_8888 keeps the area around the glyphs
        // transparent.
        Bitmap textBitmap = Bitmap.createBitmap(width, textLayout.getHeight() + 1, Bitmap.Config.ARGB_8888);
        textLayout.draw(new Canvas(textBitmap));
        return textBitmap;
    }
}
