package com.gms;

/**
 * The install referrer string of this installation.
 */
public final class ReferrerInfo {
    private final String referrer;

    public ReferrerInfo(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }
}
