package h2;

import java.util.Map;
import java.util.TreeMap;

/**
 * A stand-in for the Google Analytics v4 (not served) helper that renders a hit parameter map
 * for toString(): entries sorted by name, empty values left out, e.g. "{id=42, nm=Book}".
 */
public final class p_2 {
    private p_2() {
    }

    public static String zzb(Map params) {
        StringBuilder builder = new StringBuilder("{");
        for (Object item : new TreeMap<Object, Object>(params).entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object value = entry.getValue();
            if (value == null || value.toString().isEmpty()) {
                continue;
            }
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(entry.getKey()).append('=').append(value);
        }
        return builder.append('}').toString();
    }
}
