package com.lanvilor.ads;

/**
 * The video ad session: running from its start until stopped, then cleared for the next ad.
 */
public final class AdsSession {

    private static volatile boolean running;
    private static volatile long startedAt;

    private AdsSession() {
    }

    public static void stop() {
        running = false;
    }

    public static void clear() {
        running = false;
        startedAt = 0L;
    }
}
