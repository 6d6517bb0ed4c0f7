package app.preview;

import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;

import com.lanvilor.views.ToolbarWithActionMode;

/**
 * Preview fragment that owns a toolbar of its own (a details pane). Back handling is left to the
 * host when the host is a Navigator.
 */
public abstract class BaseDetailsFragment extends PreviewFragment {

    /**
     * A host that can take the back press of a pane.
     */
    public interface Navigator {
        boolean canHandleBack();
    }

    private static final Navigator NO_NAVIGATOR = () -> false;

    public ToolbarWithActionMode getToolbar() {
        return getActionModeToolbar();
    }

    public boolean isMenuEnabled() {
        return true;
    }

    /**
     * Inflates the pane's own menu; returns true when it did. There is none here.
     */
    public boolean inflateDetailsMenu() {
        return false;
    }

    /**
     * Reports that the preview was shown; subclasses add what they track.
     */
    public void trackPreviewView() {
    }

    /**
     * The pane takes part in the activity's options menu only when its menu is enabled; otherwise
     * its own toolbar carries the menu.
     */
    protected void setupOptionsMenu() {
        setHasOptionsMenu(isMenuEnabled());
    }

    /**
     * Runs once the pane's views are bound: reports the shown preview.
     */
    protected void initDetails() {
        trackPreviewView();
    }

    protected boolean prepareOptionsMenu(Menu menu) {
        return updateMenuItems(menu);
    }

    /**
     * Wires the prepared menu's items; subclasses add their own actions.
     */
    protected void setupMenuActions(MenuBuilder menu) {
    }

    /**
     * Prepares the pane toolbar's menu again for the current item.
     */
    protected void refreshToolbar() {
        ToolbarWithActionMode toolbar = getToolbar();
        if (toolbar != null && toolbar.getToolbar() != null) {
            prepareOptionsMenu(toolbar.getToolbar().getMenu());
        }
    }

    protected Navigator getNavigator() {
        return getActivity() instanceof Navigator ? (Navigator) getActivity() : NO_NAVIGATOR;
    }

    /**
     * Returns true when the back press was consumed.
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * The activity asks each page whether it takes the back press: the pane answers with its own
     * back handling.
     */
    @Override
    public boolean isSearchable() {
        return handleBack();
    }

    public void onSelectionCleared() {
    }
}
