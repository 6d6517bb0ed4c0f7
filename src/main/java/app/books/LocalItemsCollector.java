/*
 * Batch callback that passes each changed set to ReaderViewMapper.addDefaultUris only when the
 * PackageUtils check returns true, and otherwise drops it; one stateless INSTANCE serves all
 * callers.
 */
package app.books;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.services.LocalItemsService;

import java.util.HashSet;

public final class LocalItemsCollector implements BatchOperation.BatchCallback {
    public static final LocalItemsCollector INSTANCE = new LocalItemsCollector();

    private LocalItemsCollector() {
    }

    @Override
    public final void onChanged(HashSet it) {
        int i = LocalItemsService.DEFAULT_FLAGS;
        if (PackageUtils.is4sharedReader()) {
            ReaderViewMapper.addDefaultUris(it);
        }
    }
}
