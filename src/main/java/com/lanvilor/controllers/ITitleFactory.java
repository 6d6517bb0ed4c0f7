/*
 * Supplies int arrays for the shared mode and the sync mode.
 */
package com.lanvilor.controllers;

public interface ITitleFactory {
    public int[] createForShared();
    public int[] createForSync();
}
