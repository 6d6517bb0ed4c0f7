package com.lanvilor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose web addresses, e-mail addresses and phone numbers are clickable links.
 */
public class LinkTextView extends AppCompatTextView {

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the text with its links made clickable; highlighted text is shown in bold.
     */
    public void setLinkText(String text, boolean highlighted) {
        SpannableString spannable = new SpannableString(text != null ? text : "");
        if (Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setTypeface(null, highlighted ? Typeface.BOLD : Typeface.NORMAL);
        setText(spannable);
    }
}
