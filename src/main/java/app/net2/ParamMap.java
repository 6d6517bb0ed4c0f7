/*
 * A plain string map. Its put override only calls HashMap's put, so null values are stored as
 * usual.
 */
package app.net2;

import java.util.HashMap;

public class ParamMap extends HashMap<String, String> {
    @Override
    public String put(String key, String value) {
        return super.put(key, value);
    }
}
