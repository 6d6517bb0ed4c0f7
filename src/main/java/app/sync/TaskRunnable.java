/*
 * A Runnable chosen by kind. Kind 0 calls CloudSyncAdapter.notifyIfOffline on the owner, and any
 * other kind calls syncMyAccount on it.
 */
package app.sync;

public final class TaskRunnable implements Runnable {
	public final int kind;
	public final CloudSyncAdapter owner;

	public TaskRunnable(CloudSyncAdapter owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				CloudSyncAdapter.notifyIfOffline(this.owner);
				return;
			default:
				CloudSyncAdapter.syncMyAccount(this.owner);
				return;
		}
	}
}
