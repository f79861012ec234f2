/*
 * Reuses the drawable grid for six sticker drawables, reporting a tapped sticker's resource id,
 * and also makes the layout's row of sticker buttons visible. The gallery and camera buttons start
 * activities on the given Activity with request codes from Constants, so a picked or captured
 * image arrives in that activity's onActivityResult and never through this dialog's listener.
 */
package com.velroria.android.paint.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.velroria.android.paint.R;
import com.velroria.android.paint.utils.Constants;
import com.velroria.android.paint.utils.PaintPreferences;

/**
 * Sticker grid, plus a photo from the gallery or camera; photo results come back to the
 * activity's onActivityResult.
 */
public class StickersDialog extends DrawableGridDialog {

    /**
     * startActivityForResult is an Activity method, and the result is delivered back to that same
     * activity.
     */
    private final Activity mActivity;
    private final OnStickerSelectedListener onStickerSelectedListener;

    public interface OnStickerSelectedListener {
        void onStickerSelected(int resourceId);
    }

    public StickersDialog(Context context, Activity activity, OnStickerSelectedListener onStickerSelectedListener) {
        super(context, R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3,
                R.drawable.sticker4, R.drawable.sticker5, R.drawable.sticker6);
        mActivity = activity;
        this.onStickerSelectedListener = onStickerSelectedListener;
    }

    @Override
    void onPicked(int resourceId) {
        onStickerSelectedListener.onStickerSelected(resourceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets the stickers_dialog layout these views come from.
        findViewById(R.id.stickerButtons).setVisibility(View.VISIBLE);
        Button gallery = findViewById(R.id.chooseFromGallery);
        Button camera = findViewById(R.id.chooseFromCamera);
        // Resolved once from the theme's color resource id and used for both buttons.
        int themeColor = ContextCompat.getColor(getContext(), PaintPreferences.getInstance(getContext()).getThemeColor());
        gallery.setBackgroundColor(themeColor);
        camera.setBackgroundColor(themeColor);
        gallery.setOnClickListener(v -> pickImageFromGallery());
        camera.setOnClickListener(v -> captureCameraImage());
    }

    // Each launches and dismisses only if some app handles the intent.
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            // The chooser lists the apps every time; the request code tells onActivityResult that
            // this image came from the gallery.
            mActivity.startActivityForResult(Intent.createChooser(intent, mActivity.getString(R.string.select_picture)),
                    Constants.STICKER_PICK_IMAGE_REQUEST);
            dismiss();
        }
    }

    private void captureCameraImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            // Without an EXTRA_OUTPUT Uri the camera app returns only a small bitmap in the
            // result's extras; the request code marks it as a camera result.
            mActivity.startActivityForResult(intent, Constants.STICKER_CAMERA_REQUEST);
            dismiss();
        }
    }
}
