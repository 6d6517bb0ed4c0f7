// Stand-in for AStickyHeader's dev.dworks.libs.astickyheader.ui.PinnedSectionListView (no registry
// serves it): a plain ListView. Section headers scroll with the list instead of being pinned; the
// shadow under a pinned header is only recorded.
package dev.dworks.libs.astickyheader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {
    private boolean shadowVisible = true;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
    }
}
