/*
 * A singleton batch callback that adds the trash files URI to the changed set.
 * processPendingStates uses it after a successful file batch.
 */
package app.sync;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

public final class TrashKeyCollector implements BatchOperation.BatchCallback {
	public static final TrashKeyCollector INSTANCE = new TrashKeyCollector();

	private TrashKeyCollector() {
	}

	@Override
	public final void onChanged(HashSet args) {
		args.add(CloudContract.TrashUris.getTrashFilesUri());
	}
}
