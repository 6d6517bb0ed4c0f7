package app.events.internal;

import com.facebook.appevents.AccessTokenAppIdPair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The pending events of every session, keyed by access token and app id. Written to disk as a
 * whole by {@link AppEventsUtil#persistAllEvents}.
 */
public final class SessionEventMap {

    private final Map<AccessTokenAppIdPair, SessionEvents> sessions;

    public SessionEventMap(Map<AccessTokenAppIdPair, SessionEvents> sessions) {
        this.sessions = new HashMap<>(sessions);
    }

    /**
     * A copy of the keys, so iterating it is safe while the map changes.
     */
    public synchronized Set<AccessTokenAppIdPair> keys() {
        return new HashSet<>(sessions.keySet());
    }

    /**
     * The events of the session, or null if the map holds none for the key.
     */
    public synchronized SessionEvents get(AccessTokenAppIdPair key) {
        return sessions.get(key);
    }
}
