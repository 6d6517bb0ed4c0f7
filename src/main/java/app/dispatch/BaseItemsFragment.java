/*
 * Connects the inherited items view to the contents-list host: the cursor comes from the view, and
 * the source-id getter and setter go straight to it.
 */
package app.dispatch;

import com.lanvilor.ItemsListFragment;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.views.items.ItemsView;

import app.preview.ContentsListHost;

public abstract class BaseItemsFragment extends ItemsListFragment implements ContentsListHost {
    public BaseItemsFragment() {
    }

    @Override
    public ContentsCursor getCursor() {
        ItemsView view = this.itemsView;
        return view != null ? view.getContentsCursor() : null;
    }

    @Override
    public void setSearchQuery(String sourceId) {
        // Needs itemsView to be set already, because unlike getCursor this has no null guard.
        this.itemsView.setCurrentSourceId(sourceId);
    }

    @Override
    public String getSearchQuery() {
        return this.itemsView.getCurrentSourceId();
    }
}
