package com.velroria.android.paint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.velroria.android.paint.activities.PaintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenImageTest {
    @Test // J23
    public void viewIntentForImageOpensPaintActivityWithItAsBackground() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri image = Uri.fromFile(PaintScreenTest.png(Color.BLUE));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(image, "image/png");
        String target = context.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(PaintActivity.class.getName(), target);
        view.setClassName(context, target);
        BitmapDrawable background = (BitmapDrawable) AppFlow.start(view).findViewById(R.id.drawing).getBackground();
        assertEquals(Color.BLUE, background.getBitmap().getPixel(5, 3));
    }
}
