/*
 * Keeps the BookPreviewFragment it was built for and declares no methods of its own.
 */
package app.preview;

import com.lanvilor.components.IBookController;

public final class ControllerListener implements IBookController.SearchCallback {

    public final BookPreviewFragment owner;

    public ControllerListener(BookPreviewFragment owner) {
        this.owner = owner;
    }
}
