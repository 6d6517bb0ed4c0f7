// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.MuPDFCore (JNI renderer not
// available here). Written from its callers: opening always fails with an unchecked exception,
// which the callers catch and report as a failed open.
package com.artifex.mupdfdemo;

public class MuPDFCore {

    /**
     * Handle that lets a running render be aborted; the renderers here never start one.
     */
    public static class Cookie {
    }

    public MuPDFCore(String path) {
        throw new UnsupportedOperationException("No PDF engine in this build: cannot open " + path);
    }

    public void requestCountPages() {
    }

    public int countPages() {
        return 0;
    }

    public void onDestroy() {
    }
}
