package access;

import android.content.Context;

import com.lanvilor.sdk.wrapper.Api;

/**
 * Holds the process-wide Api. It is created and configured on first request.
 */
public final class ApiFactory {
    private static Api api;

    private ApiFactory() {
    }

    public static synchronized Api getApi(Context context) {
        if (api == null) {
            Api created = new Api();
            created.applyConfig();
            api = created;
        }
        return api;
    }
}
