/*
 * Holds a package-visible Context field that subclasses such as ThumbnailCache assign directly.
 */
package app.dispatch;

import android.content.Context;

public class ContextHolder {
    Context context;

    public ContextHolder() {
    }
}
