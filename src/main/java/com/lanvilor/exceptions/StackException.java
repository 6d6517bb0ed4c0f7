/*
 * Checked exception with no message or cause, signalling failure by its type alone.
 */
package com.lanvilor.exceptions;

public class StackException extends Exception {
    public StackException() {
        super();
    }
}
