/*
 * A batch callback chosen by kind. Kind 0, used by EMPTY, leaves the changed set untouched. Any
 * other kind, such as TRASH with kind 1, adds the trash files URI. processPendingStates uses TRASH
 * when a file batch fails.
 */
package app.sync;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

public final class DeleteTargetCollector implements BatchOperation.BatchCallback {
	public static final DeleteTargetCollector EMPTY;
	public static final DeleteTargetCollector TRASH;
	public final int kind;

	public DeleteTargetCollector(int kind) {
		this.kind = kind;
	}

	static {
		DeleteTargetCollector empty = new DeleteTargetCollector(0);
		EMPTY = empty;

		DeleteTargetCollector trash = new DeleteTargetCollector(1);
		TRASH = trash;
	}

	@Override
	public final void onChanged(HashSet args) {
		switch (this.kind) {
			case 0:
				{
					int state = CloudSyncAdapter.STATE_NONE;
					return;
				}
			default:
				{
					args.add(CloudContract.TrashUris.getTrashFilesUri());
					return;
				}
		}
	}
}
