/*
 * Stateless batch callback with one shared INSTANCE, since the private constructor allows no other
 * instance.
 */
package app.books;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.services.BooksManagerService;

import java.util.HashSet;

/**
 * Forwards every changed-item batch straight to ReaderViewMapper.addDefaultUris. Nothing is filtered here.
 */
public final class BooksManagerCollector implements BatchOperation.BatchCallback {
    public static final BooksManagerCollector INSTANCE = new BooksManagerCollector();

    private BooksManagerCollector() {
    }

    /**
     * Unlike LocalItemsCollector, there is no package check here, so each batch reaches
     * addDefaultUris.
     */
    @Override
    public final void onChanged(HashSet it) {
        int i = BooksManagerService.defaultFlags;
        ReaderViewMapper.addDefaultUris(it);
    }
}
