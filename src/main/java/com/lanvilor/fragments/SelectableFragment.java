package com.lanvilor.fragments;

/**
 * A fragment with a selection that takes the back press first, e.g. to leave the selection mode.
 */
public interface SelectableFragment {
    /**
     * True when the back press was consumed.
     */
    boolean handleBackPressed();
}
