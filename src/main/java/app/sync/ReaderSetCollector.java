package app.sync;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.HashSet;

/**
 * Batch callback that acts only in the reader build, where it passes the changed set to ReaderViewMapper.addDefaultUris;
 * otherwise the set is left as is.
 */
public final class ReaderSetCollector implements BatchOperation.BatchCallback {
    public static final ReaderSetCollector INSTANCE = new ReaderSetCollector();

    @Override
    public final void onChanged(HashSet hashSet) {
        int i = CloudSyncAdapter.STATE_NONE;
        if (PackageUtils.is4sharedReader()) {
            ReaderViewMapper.addDefaultUris(hashSet);
        }
    }

    private ReaderSetCollector() {}
}
