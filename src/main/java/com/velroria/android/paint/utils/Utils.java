/*
 * Static helpers shared by the activities. They build the fixed list of theme color pairs, hide
 * the status bar, share a saved PNG through the app's file provider, and open the system settings
 * page for this app. None of them keep state between calls.
 */
package com.velroria.android.paint.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

import com.velroria.android.paint.BuildConfig;
import com.velroria.android.paint.R;
import com.velroria.android.paint.models.ThemeItem;
import com.velroria.android.paint.provider.GenericFileProvider;

import java.io.File;
import java.util.ArrayList;

public class Utils {

    /**
     * Each theme is a pair of color resource ids: the main color and a darker one for the status
     * bar.
     */
    public static ArrayList<ThemeItem> getThemeItems() {
        // A new list is built on every call. The order is part of the contract: the themes grid
        // maps a tapped position to an index here, and HomeTest expects position 1 to be the red
        // pair.
        ArrayList<ThemeItem> themeItems = new ArrayList<>();
        themeItems.add(new ThemeItem(R.color.colorPrimary, R.color.colorPrimaryDark));
        themeItems.add(new ThemeItem(R.color.theme_red, R.color.theme_red_dark));
        themeItems.add(new ThemeItem(R.color.theme_pink, R.color.theme_pink_dark));
        themeItems.add(new ThemeItem(R.color.theme_purple, R.color.theme_purple_dark));
        themeItems.add(new ThemeItem(R.color.theme_teal, R.color.theme_teal_dark));
        themeItems.add(new ThemeItem(R.color.theme_green, R.color.theme_green_dark));
        themeItems.add(new ThemeItem(R.color.theme_orange, R.color.theme_orange_dark));
        themeItems.add(new ThemeItem(R.color.theme_brown, R.color.theme_brown_dark));
        return themeItems;
    }

    /**
     * Hides the status bar; call before setContentView.
     */
    public static void showFullScreen(Activity activity) {
        // Passing FLAG_FULLSCREEN as both the value and the mask changes only that one bit and
        // leaves the window's other flags as they were.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Offers the PNG to other apps through GenericFileProvider. A null file (storage missing)
     * sends nothing.
     */
    public static void sendFile(File file, Activity activity) {
        if (file == null) {
            return;
        }
        // The authority must equal the one declared for the provider, which is the application id
        // followed by ".provider". AllDrawingsTest expects "com.velroria.android.paint.provider".
        // A file outside the provider's configured roots makes getUriForFile throw.
        Uri uri = GenericFileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // This flag lets the receiving app read the content URI without a storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser wraps the send intent, so the started intent is the chooser. The ACTION_SEND
        // intent sits in its EXTRA_INTENT, and that is where AllDrawingsTest looks for it.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void startInstalledAppDetailsActivity(Activity activity) {
        // The "package:" URI tells the settings screen which app's details page to open.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
