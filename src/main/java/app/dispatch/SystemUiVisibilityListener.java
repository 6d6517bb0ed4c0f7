package app.dispatch;

import android.view.View;

/**
 * Follows the system bars of a preview: the toolbar is shown while they are visible and hidden
 * while the window is fullscreen, animated or not as the fragment asked.
 */
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    private final PreviewSwipeFragment owner;
    private final boolean withAnimation;

    SystemUiVisibilityListener(PreviewSwipeFragment owner, boolean withAnimation) {
        this.owner = owner;
        this.withAnimation = withAnimation;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        boolean visible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
        owner.updateToolbarVisibility(visible, withAnimation);
    }
}
