/*
 * Autocomplete text field that gives the input method the hint of an enclosing TextInputLayout
 * when the field has no hint of its own. The hint stays visible to the keyboard even though the
 * layout displays it.
 */
package com.lanvilor.views;

import android.content.Context;
import com.google.android.material.textfield.TextInputLayout;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class TextInputAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public TextInputAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        final InputConnection ic = super.onCreateInputConnection(outAttrs);

        // The hint is borrowed only when a connection exists and no hint has been set, so the
        // field's own hint takes precedence.
        if (ic != null && outAttrs.hintText == null) {
            // If we don't have a hint and our parent is a TextInputLayout, use its hint for the
            // EditorInfo.
            final ViewParent parent = getParent();
            // Only the direct parent is checked; a TextInputLayout further up the tree is not
            // used.
            if (parent instanceof TextInputLayout) {
                outAttrs.hintText = ((TextInputLayout) parent).getHint();
            }
        }

        return ic;
    }
}
