package com.lanvilor.ads;

/**
 * Observer of a banner request; the banner code passes it through, often as null.
 */
public abstract class AdsListener {

    /** Called with the outcome of a banner request. */
    public void onStatusChanged(Status status) {
    }

    /**
     * Outcome of a banner request reported to the listener.
     */
    public enum Status {
        NO_AD
    }
}
