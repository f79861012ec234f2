/*
 * Home screen with four entries (new sketch, all drawings, privacy policy and themes); each is a
 * clickable layout handled by one onClick. It locks the screen to portrait, limits ad content to
 * the PG rating in the global ad configuration, and reapplies theme colors on every onResume so
 * that a theme chosen elsewhere shows on return. A new sketch goes through the NewSketch chooser,
 * which starts the portrait or landscape paint screen.
 */
package com.velroria.android.paint.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.velroria.android.paint.R;
import com.velroria.android.paint.customviews.NewSketch;
import com.velroria.android.paint.utils.PaintPreferences;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOGGER = "HomeActivity";
    private LinearLayout ll1;
    /**
     * The four buttons and four labels are tinted with the primary theme color in setTheme.
     */
    private FloatingActionButton f1, f2, f3, f4;
    private TextView t1, t2, t3, t4;
    private PaintPreferences paintPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(LOGGER, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Starts from the current global configuration so its other settings are kept and only the
        // maximum content rating changes; ad requests made after this use it.
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        builder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG);
        MobileAds.setRequestConfiguration(builder.build());
        ll1 = findViewById(R.id.ll1);
        f1 = findViewById(R.id.f1);
        f2 = findViewById(R.id.f2);
        f3 = findViewById(R.id.f3);
        f4 = findViewById(R.id.f4);
        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        t3 = findViewById(R.id.t3);
        t4 = findViewById(R.id.t4);
        LinearLayout newLayout = findViewById(R.id.llNew);
        LinearLayout allLayout = findViewById(R.id.llAll);
        LinearLayout privacyLayout = findViewById(R.id.llPrivacy);
        LinearLayout themesLayout = findViewById(R.id.llThemes);
        newLayout.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        themesLayout.setOnClickListener(this);
        // Preferences are fetched here, before onResume runs, because setTheme reads them.
        paintPreferences = PaintPreferences.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs in onResume rather than onCreate so the colors follow changes made in
            // ThemesActivity; a failure only logs, and the layout's own colors stay.
            setTheme();
        } catch (Exception e) {
            Log.d(LOGGER, "Unable to set theme");
        }
    }

    private void showNewSketchChooserDialog() {
        // NewSketch gets false here and true from the drawings list; no image path extra is added,
        // unlike when a thumbnail is opened from that list.
        new NewSketch(this, false, isPortrait -> {
            Intent intent;
            if (isPortrait) {
                intent = new Intent(this, PaintActivity.class);
            } else {
                intent = new Intent(this, PaintActivityLandscape.class);
            }
            startActivity(intent);
        }).show();
    }

    @Override
    public void onClick(View v) {
        try {
            // intent stays null for llNew, whose dialog starts its own activity, and for any id
            // not listed, so an activity is started below only for the other three cases.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.llNew:
                    showNewSketchChooserDialog();
                    break;
                case R.id.llAll:
                    intent = new Intent(this, AllDrawingsActivity.class);
                    break;
                case R.id.llPrivacy:
                    // The policy page opens in whatever app handles ACTION_VIEW; if none exists,
                    // startActivity throws and the catch below logs it.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://paint-app.example/p/privacy-policy.html"));
                    break;
                case R.id.llThemes:
                    intent = new Intent(this, ThemesActivity.class);
                    break;
            }
            if (intent != null) startActivity(intent);
        } catch (Exception e) {
            Log.d(LOGGER, "onClick() :: Exception :: " + e.getMessage());
        }
    }

    /**
     * Applies the primary color to the top layout's background, to the button tints and to the
     * label text. From API 21 it also sets the sub-color on the status bar. A view that was not
     * found makes this throw, and onResume catches it.
     */
    private void setTheme() {
        int primaryColor = ContextCompat.getColor(this, paintPreferences.getThemeColor());
        ll1.setBackgroundColor(primaryColor);
        // One state entry paired with one color, so every button and label gets the same primary
        // color.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{primaryColor});
        f1.setBackgroundTintList(colorStateList);
        f2.setBackgroundTintList(colorStateList);
        f3.setBackgroundTintList(colorStateList);
        f4.setBackgroundTintList(colorStateList);
        t1.setTextColor(colorStateList);
        t2.setTextColor(colorStateList);
        t3.setTextColor(colorStateList);
        t4.setTextColor(colorStateList);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, paintPreferences.getThemeSubColor()));
        }
    }
}
