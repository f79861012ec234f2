/*
 * Checks the home screen and theme handling. The stored theme colors the tiles and status bar,
 * picking a theme in the themes screen stores it and recolors that screen and home, the privacy
 * tile opens a web link, and the New tile offers portrait and landscape paint screens. Theme
 * colors are written through the shared PaintPreferences instance, and the default is written back
 * after each test.
 */
package com.velroria.android.paint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velroria.android.paint.activities.HomeActivity;
import com.velroria.android.paint.activities.PaintActivity;
import com.velroria.android.paint.activities.PaintActivityLandscape;
import com.velroria.android.paint.activities.ThemesActivity;
import com.velroria.android.paint.utils.PaintPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    // The cached PaintPreferences outlives each test's Application: store through it, and put the defaults back.
    private final PaintPreferences preferences = PaintPreferences.getInstance(RuntimeEnvironment.getApplication());

    private static int color(int id) {
        // This resolves a color resource id to the ARGB value that views report.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    private static int background(Activity activity, int id) {
        // This expects the view's background to be a plain ColorDrawable and fails with a cast
        // error otherwise.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private void storeTheme(int color, int subColor) {
        preferences.putThemeColor(color);
        preferences.putThemeSubColor(subColor);
    }

    @After
    public void restoreDefaultTheme() {
        // The teardown writes colorPrimary as both the color and the sub color.
        storeTheme(R.color.colorPrimary, R.color.colorPrimary);
    }

    @Test
    public void startShowsTilesInStoredTheme() {
        storeTheme(R.color.theme_teal, R.color.theme_teal_dark);
        Activity home = AppFlow.startApp();
        assertTrue(RuntimeEnvironment.getApplication() instanceof PaintApplication);
        assertTrue(home instanceof HomeActivity);
        // The tile background and the t3 text take the main color, and the status bar takes the
        // sub color.
        assertEquals(color(R.color.theme_teal), background(home, R.id.ll1));
        assertEquals(color(R.color.theme_teal), ((TextView) home.findViewById(R.id.t3)).getCurrentTextColor());
        assertEquals(color(R.color.theme_teal_dark), home.getWindow().getStatusBarColor());
    }

    @Test
    public void pickedThemeIsStoredAndShown() {
        storeTheme(R.color.theme_teal, R.color.theme_teal_dark);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velroria.android.paint");
        // The controller is built here instead of through AppFlow, so the test can later pause and
        // resume the same home activity. This skips AppFlow's provider reset and storage mounting.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        home.get().findViewById(R.id.llThemes).performClick();
        Activity themes = AppFlow.start(shadowOf(home.get()).getNextStartedActivity());
        assertTrue(themes instanceof ThemesActivity);
        // Position 1 maps to the second pair in Utils.getThemeItems, the red one.
        shadowOf((GridView) themes.findViewById(R.id.gridView)).performItemClick(1);
        assertEquals(R.color.theme_red, preferences.getThemeColor());
        assertEquals(R.color.theme_red_dark, preferences.getThemeSubColor());
        assertEquals(color(R.color.theme_red), background(themes, R.id.toolbar));
        assertEquals(color(R.color.theme_red_dark), themes.getWindow().getStatusBarColor());
        // The home activity is paused and resumed so it re-reads the stored theme. The tile must
        // now be red without restarting the activity.
        home.pause().resume();
        assertEquals(color(R.color.theme_red), background(home.get(), R.id.ll1));
    }

    @Test
    public void privacyTileViewsPolicyLink() {
        Activity home = AppFlow.startApp();
        home.findViewById(R.id.llPrivacy).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the action and the https scheme are checked, not the address.
        assertEquals("https", intent.getData().getScheme());
    }

    @Test
    public void newTileOpensChosenPaintScreen() {
        Activity home = AppFlow.startApp();
        // Both buttons are tried on one home activity. Each click reopens the New dialog, and
        // getNextStartedActivity takes only that pass's intent.
        for (int button : new int[]{R.id.portrait, R.id.landscape}) {
            home.findViewById(R.id.llNew).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.new_sketch), ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
            dialog.findViewById(button).performClick();
            Class<?> screen = button == R.id.portrait ? PaintActivity.class : PaintActivityLandscape.class;
            assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
