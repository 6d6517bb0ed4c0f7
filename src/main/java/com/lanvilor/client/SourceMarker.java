package com.lanvilor.client;

/**
 * Util interface used for identification of local sources data objects
 */
public interface SourceMarker {
}
