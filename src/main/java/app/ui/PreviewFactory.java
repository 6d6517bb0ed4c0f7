/*
 * Builds a Bitmap preview of the file at filePath, sized by size.
 */
package app.ui;

import android.graphics.Bitmap;

public interface PreviewFactory {
    Bitmap createPreview(String filePath, int size);
}
