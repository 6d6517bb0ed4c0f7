/*
 * Accepts a file exactly when BooksManagerService.isIndexableFile accepts it with false as the
 * second argument, through one shared stateless instance.
 */
package app.books;

import com.lanvilor.services.BooksManagerService;

import java.io.File;
import java.io.FileFilter;

public final class BooksFileFilter implements FileFilter {
    public static final BooksFileFilter INSTANCE = new BooksFileFilter();

    private BooksFileFilter() {
    }

    @Override
    public final boolean accept(File it) {
        return BooksManagerService.isIndexableFile(it, false);
    }
}
