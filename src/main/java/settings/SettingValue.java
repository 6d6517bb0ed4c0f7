package settings;

/**
 * One named setting; its value stays unset (null) until setValue is called.
 */
public class SettingValue<T> {
    private final String key;
    private T value;

    public SettingValue(String key) {
        this.key = key;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
