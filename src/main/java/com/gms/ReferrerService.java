package com.gms;

import app.async.BoundKey;

/**
 * Key under which the install referrer is published to waiting helpers.
 */
public final class ReferrerService implements BoundKey {

    private ReferrerService() {
    }
}
