package events;

/**
 * Bus event of the sync: the user's e-mail is not verified, so the request was refused.
 */
public class SyncEvent {
}
