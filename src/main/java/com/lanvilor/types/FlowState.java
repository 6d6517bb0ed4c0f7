package com.lanvilor.types;

/**
 * Defines an execution flow state for various processes
 */
public enum FlowState {
    UNKNOWN,
    INACTIVE,
    INIT,
    LOAD,
    ACTIVE,
    PAUSE;

    /**
     * True for INIT and every constant declared after it, including PAUSE. This depends on
     * declaration order.
     */
    public boolean inProcess() {
        return ordinal() >= INIT.ordinal();
    }
}
