package com.lanvilor.ads.types;

/**
 * Type of showing any content: preload, if loaded, forced,
 * show only previously pre-loaded;
 */
public enum ShowType {
    /**
     * Reordering these constants changes their ordinal values.
     */
    PREPARE,
    IF_READY,
    FORCED,
    ONLY_SHOW
}
