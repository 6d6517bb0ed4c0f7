package com.franlopez.flipcheckbox;

/**
 * Stand-in for FlipCheckBox's check listener (the library is not served; written from its
 * callers). a is called when the checked state changes, b when the flip has finished showing it.
 */
public interface a_2 {
    void a(FlipCheckBox checkBox, boolean newState);

    void b(FlipCheckBox checkBox, boolean newState);
}
