/*
 * A singleton BatchOperation callback that adds the shares URI to the set it receives. The private
 * constructor leaves INSTANCE as the only object.
 */
package app.sync2;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

public final class RootUriCollector implements BatchOperation.BatchCallback {
    public static final RootUriCollector INSTANCE = new RootUriCollector();

    private RootUriCollector() {
    }

    @Override
    public final void onChanged(HashSet changedUris) {
        changedUris.add(CloudContract.Shares.getSharesUri());
    }
}
