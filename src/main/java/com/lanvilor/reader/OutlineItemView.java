/*
 * Draws one outline row from an inflated layout: a title, a page label and a spacer whose width
 * grows with the entry's level. Level 0 titles use the first outline style in bold, and deeper
 * levels use the second style in normal weight. The page label is always bold.
 */
package com.lanvilor.reader;

import com.lanvilor.app.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.placeholders.SizedView;

public class OutlineItemView extends RelativeLayout {

    protected TextView mTitle;
    protected TextView mPage;
    protected SizedView mIndentView;
    protected int mLevel = 0;
    /**
     * -1 until setPage is called.
     */
    protected int mPageNum = -1;

    public OutlineItemView(Context context) {
        super(context);
        init(context);
    }

    public OutlineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OutlineItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public OutlineItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_item_outline, this);
        mTitle = (TextView) findViewById(R.id.itemTitle);
        mPage = (TextView) findViewById(R.id.itemPage);
        mIndentView = (SizedView) findViewById(R.id.indentView);
        // With mLevel still 0 this call changes nothing, so updateTextStyle is called directly to
        // apply the level 0 style.
        updateIndent(mLevel);
        updateTextStyle(mLevel);
    }

    private void updateTextStyle(int mLevel) {
        // API 23 added the single-argument setTextAppearance; older releases need the form that
        // takes a context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTitle.setTextAppearance(mLevel > 0 ? R.style.txt_outline_title_2 : R.style.txt_outline_title_1);
        } else {
            mTitle.setTextAppearance(getContext(), mLevel > 0 ? R.style.txt_outline_title_2 : R.style.txt_outline_title_1);
        }
        // Set after the appearance, so the chosen weight is applied on top of the style.
        mTitle.setTypeface(mTitle.getTypeface(), mLevel > 0 ? Typeface.NORMAL : Typeface.BOLD);
        mPage.setTypeface(mPage.getTypeface(), Typeface.BOLD);
    }

    public int getPageNum() {
        return mPageNum;
    }

    public void setPage(int page) {
        mPageNum = page;
        // The label is one-based: page 0 shows "1".
        mPage.setText(String.valueOf(mPageNum + 1));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void updateIndent(int level) {
        // An unchanged level skips the layout work. Level 2 gives a spacer exactly twice
        // outline_indent wide, and level 0 or less passes -1 to both limits.
        if (mLevel != level) {
            mLevel = level;
            if (mLevel > 0) {
                int nIndentWidth = ViewUtils.getDimensionPixelSize(R.dimen.outline_indent) * mLevel;
                mIndentView.setMinWidth(nIndentWidth);
                mIndentView.setMaxWidth(nIndentWidth);
            } else {
                mIndentView.setMinWidth(-1);
                mIndentView.setMaxWidth(-1);
            }
            updateTextStyle(level);
            mIndentView.requestLayout();
        }
    }
}
