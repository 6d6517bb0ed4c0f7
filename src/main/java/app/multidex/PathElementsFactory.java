/*
 * Declares one hook that builds the element array for a dex path list.
 */
package app.multidex;

import java.io.File;
import java.util.List;

public interface PathElementsFactory {
    Object[] makePathElements(Object dexPathList, List files, File optimizedDirectory, List suppressedExceptions);
}
