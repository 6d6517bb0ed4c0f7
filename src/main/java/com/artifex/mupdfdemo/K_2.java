package com.artifex.mupdfdemo;

import android.net.Uri;

import java.util.HashSet;

/**
 * Reader-build URI helper: a change to items also changes the book library views.
 */
public final class K_2 {

    private K_2() {
    }

    /** Adds the library URIs to the set of changed URIs (see ReaderViewMapper.addDefaultUris). */
    public static void a(HashSet<Uri> uris) {
        ReaderViewMapper.addDefaultUris(uris);
    }
}
