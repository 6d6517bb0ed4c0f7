package app.books;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.services.BooksScanningService;

import java.util.HashSet;

/**
 * Hands every batch of changed items to ReaderViewMapper.addDefaultUris unchanged, the same as the other scanning
 * collectors.
 */
public final class BooksScanningCollectorTwo implements BatchOperation.BatchCallback {
    public static final BooksScanningCollectorTwo INSTANCE = new BooksScanningCollectorTwo();

    private BooksScanningCollectorTwo() {
    }

    @Override
    public final void onChanged(HashSet it) {
        int i = BooksScanningService.defaultFlags;
        ReaderViewMapper.addDefaultUris(it);
    }
}
