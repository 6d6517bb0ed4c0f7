package com.lanvilor.views;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error shown on a text input layout as soon as the user edits its text.
 */
public class TextInputErrorWatcher implements TextWatcher {
    private final TextInputLayout layout;

    public TextInputErrorWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (layout != null && layout.getError() != null) {
            layout.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
