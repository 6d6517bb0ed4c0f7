/*
 * Stateless callback whose onChanged passes the URI set to ReaderViewMapper.addDefaultUris;
 * PRIMARY and SECONDARY are two distinct instances with identical behavior.
 */
package app.sync2;

import com.artifex.mupdfdemo.ReaderViewMapper;
import com.lanvilor.platform.BatchOperation;
import errors.ErrorHandler;

import java.util.HashSet;

public final class DemoUriCollector implements ErrorHandler.Callback, BatchOperation.BatchCallback {
    public static final DemoUriCollector PRIMARY = new DemoUriCollector();
    public static final DemoUriCollector SECONDARY = new DemoUriCollector();

    @Override
    public void onChanged(HashSet out) {
        ReaderViewMapper.addDefaultUris(out);
    }
}
