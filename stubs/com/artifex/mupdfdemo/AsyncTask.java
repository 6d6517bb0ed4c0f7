// Stand-in for the MuPDF Android demo's own copy of AsyncTask (com.artifex.mupdfdemo.AsyncTask):
// it runs on the platform's android.os.AsyncTask.
package com.artifex.mupdfdemo;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
