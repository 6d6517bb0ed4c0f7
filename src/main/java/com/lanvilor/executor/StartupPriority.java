/*
 * Enumerates startup priorities: first, second, or delayed.
 */
package com.lanvilor.executor;

public enum StartupPriority {
    FIRST, SECOND, DELAYED
}
