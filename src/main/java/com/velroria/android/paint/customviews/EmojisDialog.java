package com.velroria.android.paint.customviews;

import android.content.Context;

import com.velroria.android.paint.R;

/**
 * Shows the six emoji drawables in the shared drawable grid and hands the tapped emoji's resource
 * id straight to the listener, which runs just before the dialog closes.
 */
public class EmojisDialog extends DrawableGridDialog {

    private final OnEmojiSelectedListener onEmojiSelectedListener;

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(int resourceId);
    }

    public EmojisDialog(Context context, OnEmojiSelectedListener onEmojiSelectedListener) {
        super(context, R.drawable.emoji1, R.drawable.emoji2, R.drawable.emoji3,
                R.drawable.emoji4, R.drawable.emoji5, R.drawable.emoji6);
        this.onEmojiSelectedListener = onEmojiSelectedListener;
    }

    @Override
    void onPicked(int resourceId) {
        onEmojiSelectedListener.onEmojiSelected(resourceId);
    }
}
