// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.MuPDFView: what a reader view asks
// of a page view. Written from the page views that implement it.
package com.artifex.mupdfdemo;

public interface MuPDFView {
    enum Hit {
        Nothing
    }

    Hit passClickEvent(float x, float y);

    LinkInfo hitLink(float x, float y);

    void setScale(float scale);

    boolean copySelection();

    boolean markupSelection(Annotation.Type type);

    void deleteSelectedAnnotation();

    void deselectAnnotation();

    boolean saveDraw();

    void setChangeReporter(Runnable reporter);

    void updateHq(boolean update);

    void releaseBitmaps();
}
