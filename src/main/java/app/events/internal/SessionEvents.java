package app.events.internal;

import com.facebook.appevents.AppEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app events of one session (one access token and app id) that are waiting to be sent, and
 * are written to disk by {@link AppEventsUtil#persistEvent} when they cannot be sent yet.
 */
public final class SessionEvents {

    private final List<AppEvent> events;

    public SessionEvents(List<AppEvent> events) {
        this.events = new ArrayList<>(events);
    }

    /**
     * A copy of the events, so the caller may keep it while this session changes.
     */
    public synchronized List<AppEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
