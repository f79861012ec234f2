/*
 * Checks that a VIEW intent for a PNG resolves to PaintActivity through the manifest, and that the
 * activity puts the image behind the drawing view. The test tries a file URI, and a content URI
 * whose stream is registered with the content resolver, then compares one pixel against each
 * source's color.
 */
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

import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenImageTest {
    @Test // A file URI, and a content URI as a gallery app sends it
    public void viewIntentForImageOpensPaintActivityWithItAsBackground() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri content = Uri.parse("content://gallery/images/1");
        // Registering the stream makes the content resolver serve the green PNG for this made-up
        // content URI. The read in the app goes through the resolver rather than a file path.
        shadowOf(context.getContentResolver()).registerInputStream(content, new FileInputStream(PaintScreenTest.png(Color.GREEN)));
        Uri[] images = {Uri.fromFile(PaintScreenTest.png(Color.BLUE)), content};
        int[] colours = {Color.BLUE, Color.GREEN};
        for (int i = 0; i < images.length; i++) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(images[i], "image/png");
            // Resolving through the package manager tests the manifest intent filter, not just the
            // activity class.
            String target = context.getPackageManager().resolveActivity(view, 0).activityInfo.name;
            assertEquals(PaintActivity.class.getName(), target);
            // AppFlow.start needs an explicit component, so the resolved class name is set on the
            // intent.
            view.setClassName(context, target);
            BitmapDrawable background = (BitmapDrawable) AppFlow.start(view).findViewById(R.id.drawing).getBackground();
            // Pixel 5,3 must carry the source's color, blue for the file and green for the content
            // URI.
            assertEquals(colours[i], background.getBitmap().getPixel(5, 3));
        }
    }
}
