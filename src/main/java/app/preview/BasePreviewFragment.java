package app.preview;

import android.view.Menu;

/**
 * Preview fragment with the hooks a book reader overrides: its own search box, its own back
 * handling and a view reset. By default there is no search box, back is not consumed and the menu
 * is prepared from the current item.
 */
public abstract class BasePreviewFragment extends PreviewFragment {

    public boolean isSearchBoxHidden() {
        return true;
    }

    /**
     * Called when the shown content is dropped; nothing to release here.
     */
    public void onResetView() {
    }

    protected boolean onPrepareMenu(Menu menu) {
        return updateMenuItems(menu);
    }

    /**
     * Returns true when the back press was consumed.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * The activity asks each page whether it takes the back press: the page answers with its own
     * back handling.
     */
    @Override
    public boolean isSearchable() {
        return handleBackPressed();
    }
}
