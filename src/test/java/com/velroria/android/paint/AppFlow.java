/*
 * Test helpers that walk the app from its manifest launcher the way a user would. startApp resets
 * FileProvider's cached roots, mounts external storage and launches. start builds and resumes
 * whatever activity an intent names, then drains the main looper. openPaintScreen chains the two
 * through the New tile's dialog. Tests call startApp or openPaintScreen first, so each test starts
 * from clean provider and storage state.
 */
package com.velroria.android.paint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: walks the app the way a user does, from its launcher activity. */
public class AppFlow {

    /** Starts the manifest's launcher activity with external storage mounted. */
    public static Activity startApp() {
        // FileProvider caches its roots statically, but Robolectric gives each test a new files folder.
        try {
            // sCache is a private static map, so it is reached by reflection and emptied. Without
            // this, a second test would resolve URIs against an earlier test's folder, and
            // getUriForFile would throw for files outside it.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once, instead of leaving stale roots
            // behind.
            throw new AssertionError(e);
        }
        // The app sees external storage as available, so saving and listing drawings work.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Builds and resumes the activity that the intent names, then runs what it posted. */
    public static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component; the class is loaded from that name and
            // must be an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, post-create and resume, and makes
            // it visible.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runnables posted during startup, such as layout callbacks, run before the caller
            // inspects views.
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Home, New tile, Portrait or Landscape in NewSketch: the paint screen that opens. */
    public static Activity openPaintScreen(boolean portrait) {
        Activity home = startApp();
        home.findViewById(R.id.llNew).performClick();
        // The New tile shows a dialog whose buttons pick the orientation. Clicking one only
        // records a started intent on the home activity.
        ShadowDialog.getLatestDialog().findViewById(portrait ? R.id.portrait : R.id.landscape).performClick();
        return start(shadowOf(home).getNextStartedActivity());
    }
}
