/*
 * Five possible outcomes of a check, from ERROR to ENABLED.
 */
package com.lanvilor.types;

public enum CheckResultType {
    ERROR,
    UNAVAILABLE,
    DISABLED,
    SKIP,
    ENABLED
}
