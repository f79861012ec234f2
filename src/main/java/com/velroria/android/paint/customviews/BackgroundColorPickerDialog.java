/*
 * Dialog for choosing a canvas background: a color wheel, fixed white or black, a memo option, or
 * an image from the gallery or camera. The host passes in the starting color and a listener. OK
 * reports the choice through that listener. The image buttons instead start an activity on the
 * host Activity with a request code and leave the result to its onActivityResult. The Activity and
 * Context references are dropped in onStop, so the buttons and theming work only while the dialog
 * is live. Button and title colors follow the app theme stored in PaintPreferences.
 */
package com.velroria.android.paint.customviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velroria.android.paint.R;
import com.velroria.android.paint.utils.Constants;
import com.velroria.android.paint.utils.PaintPreferences;

public class BackgroundColorPickerDialog extends AlertDialog {

    private ColorPicker mColorPickerView;
    private Button mOk;
    private Button mGallery;
    private Button mCamera;
    private RadioButton mBlack;
    private RadioButton mWhite;
    private RadioButton mMemo;
    private TextView mDialogTitle;
    private Activity mActivity;
    private Context mContext;

    /**
     * Set on the wheel in onCreate, so OK reports it unchanged when the user neither moves the
     * wheel nor checks a radio button.
     */
    private final int mInitialColor;

    /**
     * Receives one callback per OK tap; the gallery and camera paths never call it.
     */
    private final OnColorSelectedListener onColorSelectedListener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);

        void onMemoSelected();
    }

    public BackgroundColorPickerDialog(Context context, Activity activity, int initialColor, OnColorSelectedListener onColorSelectedListener) {
        super(context);
        mActivity = activity;
        mContext = context;
        this.onColorSelectedListener = onColorSelectedListener;
        mInitialColor = initialColor;
    }

    /**
     * Cleared so the dialog no longer refers to the host Activity after it stops;
     * pickImageFromGallery, captureCameraImage and setTheme all dereference these fields.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mActivity = null;
        mContext = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_color_chooser_dialog);
        mColorPickerView = findViewById(R.id.colorPicker);
        mDialogTitle = findViewById(R.id.dialogTitle);
        mBlack = findViewById(R.id.black);
        mWhite = findViewById(R.id.white);
        mMemo = findViewById(R.id.memo);
        mGallery = findViewById(R.id.chooseFromGallery);
        mCamera = findViewById(R.id.chooseFromCamera);

        mOk = findViewById(R.id.ok);
        mOk.setOnClickListener(v -> tapOk());
        mGallery.setOnClickListener(v -> pickImageFromGallery());
        mCamera.setOnClickListener(v -> captureCameraImage());
        // Views exist only after setContentView, so the initial color and theme are applied here
        // and not in the constructor.
        mColorPickerView.setColor(mInitialColor);
        try {
            setTheme();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * The radio buttons are checked before the wheel, in the order white, black, memo. For
     * example, with white checked and the wheel on red, the listener gets Color.WHITE. The wheel
     * color is used only when none of the three is checked.
     */
    private void tapOk() {
        final int color = mColorPickerView.getColor();
        if (mWhite.isChecked()) {
            this.onColorSelectedListener.onColorSelected(Color.WHITE);
        } else if (mBlack.isChecked()) {
            this.onColorSelectedListener.onColorSelected(Color.BLACK);
        } else if (mMemo.isChecked()) {
            this.onColorSelectedListener.onMemoSelected();
        } else {
            this.onColorSelectedListener.onColorSelected(color);
        }
        dismiss();
    }

    private void pickImageFromGallery() {
        // Create an Intent with action as ACTION_GET_CONTENT
        Intent intent = new Intent();
        // Sets the type as image/*. This ensures only components of type image are selected
        intent.setType("image/*");
        // Launching the Intent
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Launches only if some app can handle the request. If none can, nothing happens and the
        // dialog stays open so the user can choose another option.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            // PICK_IMAGE_REQUEST marks a gallery result for the activity's onActivityResult.
            mActivity.startActivityForResult(
                    Intent.createChooser(intent, mActivity.getString(R.string.select_picture)),
                    Constants.PICK_IMAGE_REQUEST
            );
            dismiss();
        }
    }

    private void captureCameraImage() {
        PackageManager packageManager = mActivity.getPackageManager();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // As with the gallery, the dialog is dismissed only after a camera app has been found and
        // started.
        if (cameraIntent.resolveActivity(packageManager) != null) {
            // CAMERA_REQUEST marks a camera result for the activity's onActivityResult.
            mActivity.startActivityForResult(cameraIntent, Constants.CAMERA_REQUEST);
            dismiss();
        }
    }

    /**
     * Theme values are resource ids resolved against mContext, so this must run before onStop
     * clears it; onCreate calls it right after the buttons are looked up.
     */
    private void setTheme() {
        final PaintPreferences paintPreferences = PaintPreferences.getInstance(mContext);
        // Application theme color
        int themeColor = ContextCompat.getColor(mContext, paintPreferences.getThemeColor());
        mOk.setBackgroundColor(themeColor);
        mGallery.setBackgroundColor(themeColor);
        mCamera.setBackgroundColor(themeColor);
        mDialogTitle.setTextColor(themeColor);
        // StatusBar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The window is used on the line above before this check runs.
            assert window != null;
            window.setStatusBarColor(ContextCompat.getColor(mContext, paintPreferences.getThemeSubColor()));
        }
    }
}
