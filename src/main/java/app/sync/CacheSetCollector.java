/*
 * A batch callback that adds content URIs to the changed set it is given. Kind 0, used by EMPTY,
 * adds the users, permissions and feed view URIs. Any other kind, such as SHARE with kind 1, adds
 * only the trash folders URI.
 */
package app.sync;

import com.lanvilor.platform.BatchOperation;
import com.lanvilor.provider.CloudContract;

import java.util.HashSet;

public final class CacheSetCollector implements BatchOperation.BatchCallback {
	public static final CacheSetCollector EMPTY;
	public static final CacheSetCollector SHARE;
	public final int kind;

	public CacheSetCollector(int kind) {
		this.kind = kind;
	}

	static {
		CacheSetCollector empty = new CacheSetCollector(0);
		EMPTY = empty;

		CacheSetCollector share = new CacheSetCollector(1);
		SHARE = share;
	}

	@Override
	public final void onChanged(HashSet args) {
		switch (this.kind) {
			case 0:
				{
					int state = CloudSyncAdapter.STATE_NONE;
					args.add(CloudContract.Users.getUsersUri());
					args.add(CloudContract.Permissions.getPermissionsUri());
					args.add(CloudContract.FeedView.getFeedViewUri());
					return;
				}
			default:
				{
					args.add(CloudContract.TrashUris.getTrashFoldersUri());
					return;
				}
		}
	}
}
