package com.lanvilor.utils;

import android.content.Intent;

/**
 * Receives the result of an activity started for a result.
 */
public interface ActivityResultHandler {
    void onResult(int resultCode, Intent data);
}
