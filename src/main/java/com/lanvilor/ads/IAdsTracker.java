/*
 * Tracker contract with an enabled flag and callbacks for init, start and stop; @Keep stops code
 * shrinking from removing it.
 */
package com.lanvilor.ads;

import androidx.annotation.Keep;

@Keep
public interface IAdsTracker {
    boolean isEnabled();
    void onInit();
    void onStart();
    void onStop();
}
