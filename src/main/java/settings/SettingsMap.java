package settings;

import java.util.HashMap;

/**
 * Settings by name.
 */
public class SettingsMap<K, V> extends HashMap<K, SettingValue<V>> {
}
