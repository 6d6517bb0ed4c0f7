/*
 * Shared Callable that builds date groups from the media list alone through buildGroups.
 */
package com.lanvilor.provider;

import java.util.concurrent.Callable;

public final class ItemsCallable implements Callable {

    public static final ItemsCallable INSTANCE = new ItemsCallable();

    private ItemsCallable() {}

    @Override
    public final Object call() {
        return CursorDateGrouper.buildGroups();
    }

}
