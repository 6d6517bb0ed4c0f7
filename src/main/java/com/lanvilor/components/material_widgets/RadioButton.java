/*
 * AppCompatRadioButton under the app's own class name, so layouts can refer to it.
 */
package com.lanvilor.components.material_widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The app's radio button widget, tinted by the app theme.
 */
public class RadioButton extends AppCompatRadioButton {

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All three standard view constructors pass straight through, so the widget can be inflated
     * from XML with or without a style attribute.
     */
    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
