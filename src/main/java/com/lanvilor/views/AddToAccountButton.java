/*
 * Deprecated button whose label holds the app name in upper case, with its icon hidden. The
 * constructors inflate nothing, so the two child views come from the XML content. onFinishInflate
 * finds them and fills the text.
 */
package com.lanvilor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;

import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class AddToAccountButton extends LinearLayout {
    private TextView savedText;
    private ImageView savedIcon;

    private AtomicBoolean pending = new AtomicBoolean();

    public AddToAccountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void refreshText() {
        if (this.getLayoutParams() != null) {
            // -2 is LayoutParams.WRAP_CONTENT, so the width follows the new text.
            this.getLayoutParams().width = -2;
        }
        String appName = this.getResources().getString(R.string.app_name).toUpperCase();
        ViewUtils.setText(savedText, getResources().getString(com.lanvilor.app.R.string.details_save, appName));
        ViewUtils.setVisible(savedIcon, false);
        this.invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        savedText = (TextView) findViewById(R.id.btn_saved_text);
        // Single-line mode keeps a long app name from wrapping. refreshText needs both children
        // found before it runs.
        savedText.setSingleLine(true);
        savedIcon = (ImageView) findViewById(R.id.btn_saved_icon);

        refreshText();
    }

    public AddToAccountButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
