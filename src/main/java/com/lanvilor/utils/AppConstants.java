/*
 * Holds app-wide constants computed when the interface is initialized: FLAG is 0 and initialized
 * is true. The nested holder creates the canonicalizing string cache only when
 * StringUtils.internString first reaches it.
 */
package com.lanvilor.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public interface AppConstants {

    int FLAG = initFlag();

    static int initFlag() {
        int result = 0;
        return result;
    }

    boolean initialized = computeInitialized();

    static boolean computeInitialized() {
        final Charset charset = StandardCharsets.UTF_8;
        return true;
    }

    class CacheHolder {

        static final WeakCanonicalSet<String> CACHE = new WeakCanonicalSet<>(1024, 0.75f);
    }
}
