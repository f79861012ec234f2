/*
 * Text editing dialog built through getInstance, which puts the starting text in the arguments so
 * it survives the fragment being recreated. The host activity must implement OnTextLayerCallback,
 * since onAttach casts it; every edit then calls textChanged with the whole current text, so the
 * caller updates live and the Done button only dismisses.
 */
package com.velroria.android.paint.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.velroria.android.paint.R;

/**
 * Edits the text of the selected text entity; every change goes to the host activity.
 */
public class TextEditorDialogFragment extends DialogFragment {

    /**
     * Key shared by getInstance and onCreateView for the starting text.
     */
    private static final String ARG_TEXT = "editor_text_arg";

    private OnTextLayerCallback callback;

    public interface OnTextLayerCallback {
        void textChanged(@NonNull String text);
    }

    public static TextEditorDialogFragment getInstance(String text) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't implement the interface makes this cast throw ClassCastException on
        // attach.
        callback = (OnTextLayerCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_editor_layout, container, false);
        EditText editText = view.findViewById(R.id.edit_text_view);
        editText.setText(getArguments().getString(ARG_TEXT));
        // Puts the cursor after the starting text, ready to type on.
        editText.setSelection(editText.length());
        // Attached after setText, so filling in the starting text doesn't report a change.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the full text after every change, an empty string included.
                callback.textChanged(s.toString());
            }
        });
        view.findViewById(R.id.text_editor_done).setOnClickListener(v -> dismiss());
        // Asks for the soft keyboard to show when the dialog window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }
}
