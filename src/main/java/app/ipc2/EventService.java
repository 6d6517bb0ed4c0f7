/*
 * Declares an event-logging service: sending and immediately logging named events with Bundle
 * parameters, reading user properties and event parameters by origin and prefix, setting defaults,
 * and reporting app identity.
 */
package app.ipc2;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface EventService {
    void cancel(String key);

    void sendEvent(String origin, String name, Bundle params);

    List getUserProperties(String origin, String prefix);

    Map getEventParams(String origin, String prefix, boolean includeAll);

    void deleteKey(String key);

    void setDefaults(Bundle defaults);

    void logEventNow(String origin, String name, Bundle extras);

    int resolveIndex(String key);

    long getTimestamp();

    String getAppId();

    String getAppName();

    String getOrigin();

    String getVersion();
}
