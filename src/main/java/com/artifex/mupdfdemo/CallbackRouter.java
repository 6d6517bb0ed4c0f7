/*
 * Forwards each file watcher event (deleted, moved to, moved from) to the matching static handler
 * of BooksManagerService, along with the file. A non-null target of any other type makes every
 * event throw ClassCastException.
 */
package com.artifex.mupdfdemo;

import com.lanvilor.services.BooksManagerService;

import java.io.File;

import watcher.FileWatcher;

/**
 * Routes the file watcher's events to the watching service (kind 4: the target is a
 * BooksManagerService).
 */
public final class CallbackRouter implements FileWatcher.Callback {

    /**
     * Cast to BooksManagerService on each event; fixed at construction.
     */
    public final Object target;
    public final int kind;

    public CallbackRouter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFileDeleted(File file) {
        BooksManagerService.onFileDeleted((BooksManagerService) target, file);
    }

    @Override
    public void onFileMovedTo(File file) {
        BooksManagerService.onFileMovedTo((BooksManagerService) target, file);
    }

    @Override
    public void onFileMovedFrom(File file) {
        BooksManagerService.onFileMovedFrom((BooksManagerService) target, file);
    }
}
