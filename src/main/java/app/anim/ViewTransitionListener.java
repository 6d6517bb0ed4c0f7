/*
 * Callback pair fired when a transition on a view of type T starts and when it ends.
 */
package app.anim;

import android.view.View;

public interface ViewTransitionListener<T extends View> {

    public abstract void onTransitionStart(T view);
    public abstract void onTransitionEnd(T view);
}
