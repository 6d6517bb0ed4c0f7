/*
 * Builds a non-cancelable, width-capped dialog from a fixed layout and lets callers fill in its
 * title, HTML content and two buttons afterwards. Each setter hides its view when there is nothing
 * to show, so unused parts collapse. Callers should set the title before the content, because the
 * content's text size is chosen from the title at that moment.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.HTMLTextView;

public class DisclosureDialog extends Dialog {
    private HTMLTextView content;
    private AppCompatButton negativeButton;
    private AppCompatButton positiveButton;
    private AppCompatTextView title;

    public DisclosureDialog(Context context) {
        super(context, R.style.Dialog_Light);
        // Neither the back key nor an outside tap closes it, so callers must dismiss it from their
        // button listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_disclosure, null);
        setContentView(inflate);
        this.title = (AppCompatTextView) inflate.findViewById(R.id.title);
        AppCompatImageView icon = (AppCompatImageView) inflate.findViewById(R.id.icon);
        this.content = (HTMLTextView) inflate.findViewById(R.id.content);
        this.positiveButton = (AppCompatButton) inflate.findViewById(R.id.buttonPositive);
        this.negativeButton = (AppCompatButton) inflate.findViewById(R.id.buttonNegative);
        // Width = min(dialog_max_width, screen width − 2 × horizontal margin). For example, a 1080
        // px screen with a 32 px margin and a 600 px cap gives min(600, 1016) = 600, while a 480
        // px screen gives 416.
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int width = point.x;
        int horizontalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_horizontal_margin);
        int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_max_width);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only the width changes.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = Math.min(maxWidth, width - (horizontalMargin * 2));
        getWindow().setAttributes(layoutParams);
    }

    public void setContent(CharSequence charSequence) {
        // Uses 18sp when there is no title and 16sp otherwise; setting a title later does not
        // resize content that is already shown.
        this.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.isEmpty(this.title.getText()) ? 18.0f : 16.0f);
        this.content.setText(charSequence, TextView.BufferType.NORMAL);
        ViewUtils.setVisible(this.content, !TextUtils.isEmpty(charSequence));
    }

    public void setContentClickListener(View.OnClickListener onClickListener) {
        this.content.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves both buttons, so it has to tell them apart, for example by view id.
     */
    public void setButtonsClickListener(View.OnClickListener onClickListener) {
        this.positiveButton.setOnClickListener(onClickListener);
        this.negativeButton.setOnClickListener(onClickListener);
    }

    public void setNegativeButtonVisibility(int textResId) {
        ViewUtils.setTextRes(this.negativeButton, textResId);
        // A resource id of 0 means no button, and the button is hidden.
        ViewUtils.setVisible(this.negativeButton, textResId != 0);
    }

    public void setPositiveButtonVisibility(int textResId) {
        ViewUtils.setTextRes(this.positiveButton, textResId);
        ViewUtils.setVisible(this.positiveButton, textResId != 0);
    }

    @Override // android.app.Dialog
    public void setTitle(CharSequence charSequence) {
        ViewUtils.setText(this.title, charSequence);
        ViewUtils.setVisible(this.title, !TextUtils.isEmpty(charSequence));
    }
}
