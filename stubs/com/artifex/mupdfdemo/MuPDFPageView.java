// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.MuPDFPageView. PDF pages cannot be
// rendered in this build, so no instance is ever made and its dialog handler is never reached.
package com.artifex.mupdfdemo;

import android.content.DialogInterface;

public final class MuPDFPageView {

    private MuPDFPageView() {
    }

    public static void handleDialogClick(MuPDFPageView view, DialogInterface dialog, int which) {
    }
}
