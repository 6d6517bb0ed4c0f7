package com.lanvilor.ads;

/**
 * Empty base type; the banner code only passes it through, often as null.
 */
public abstract class AdsListener {

    /**
     * Outcome of a banner request reported to the listener.
     */
    public enum Status {
        NO_AD
    }
}
