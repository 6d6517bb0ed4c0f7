// Stand-in for the MuPDF viewer's com.artifex.mupdf.viewer.Stepper: runs an animation step on a
// view; step(stepper) performs one step.
package com.artifex.mupdf.viewer;

import android.view.View;

public class Stepper {
    protected final View view;
    protected final Runnable task;

    public Stepper(View view, Runnable task) {
        this.view = view;
        this.task = task;
    }

    public static void step(Stepper stepper) {
        stepper.task.run();
    }
}
