package com.lanvilor.utils;

/**
 * The listener of media scans that need no callback of their own: MediaScanner only rebroadcasts
 * each scanned file.
 */
final class ScanCompletedNoOp implements ScanCompletionListener {

    static final ScanCompletedNoOp INSTANCE = new ScanCompletedNoOp();

    private ScanCompletedNoOp() {
    }
}
