// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.CancellableTaskDefinition: the
// work of one page render, run in the background by PageView.
package com.artifex.mupdfdemo;

public interface CancellableTaskDefinition<Params, Result> {
    Result doInBackground(MuPDFCore.Cookie cookie, Params... params);
}
