package app.books;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.services.BooksScanningService;

import java.util.HashSet;

/**
 * Hands every batch of changed items to ReaderViewMapper.addDefaultUris unchanged, the same as the other scanning
 * collectors.
 */
public final class BooksScanningCollectorThree implements BatchOperation.BatchCallback {
    public static final BooksScanningCollectorThree INSTANCE = new BooksScanningCollectorThree();

    private BooksScanningCollectorThree() {
    }

    @Override
    public final void onChanged(HashSet it) {
        int i = BooksScanningService.defaultFlags;
        ReaderViewMapper.addDefaultUris(it);
    }
}
