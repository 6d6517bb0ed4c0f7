// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.MuPDFActivity. This build has no
// PDF engine, so the activity cannot show a document: it closes at once. It shows no controls, so
// none of the click handlers below can be reached; they are here for the listener groups that
// name them.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }

    public static void handleActionClick(MuPDFActivity activity, View view) {
    }

    public static void handlePrimaryClick(MuPDFActivity activity, View view) {
    }

    public static void handleSecondaryClick(MuPDFActivity activity, View view) {
    }

    public static void handleViewActionClick(MuPDFActivity activity, View view) {
    }

    public static void handleDialogAction(MuPDFActivity activity, DialogInterface dialog, int which) {
    }

    public static void handleDialogChoice(MuPDFActivity activity, DialogInterface dialog, int which) {
    }

    public static void handleDialogClick(MuPDFActivity activity, DialogInterface dialog, int which) {
    }
}
