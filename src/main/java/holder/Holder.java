package holder;

/**
 * Marker object Api creates lazily, once per Api, for its account and config sections; Api only
 * checks that it exists before it reads the account or the config.
 */
public class Holder {
}
