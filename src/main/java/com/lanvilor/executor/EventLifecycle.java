/*
 * Enumerates lifecycle pairings for executor events, plus none and a one-shot option.
 */
package com.lanvilor.executor;

public enum EventLifecycle {
    NONE, CREATE_DESTROY, START_STOP, RESUME_PAUSE, ONCE
}
