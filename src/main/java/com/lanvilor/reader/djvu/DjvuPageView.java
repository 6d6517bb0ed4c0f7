/*
 * Page view that renders DjVu pages through a DjvuCore. Its draw and update tasks wrap
 * core.drawPage and core.updatePage in task definitions that the PageView base class runs. Before
 * each page change, it replaces the whole-page bitmap when the bitmap's shape no longer suits the
 * page. After each bitmap update, it applies the optional text-style renderer. Links and text
 * lines come from the core for the current page number, and touch points are mapped into page
 * space for link hits. Annotation, drawing, markup and copy operations do nothing, return false or
 * report no hit.
 */
package com.lanvilor.reader.djvu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

import com.artifex.mupdfdemo.CancellableTaskDefinition;
import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFView;
import com.artifex.mupdfdemo.PageView;
import com.artifex.mupdfdemo.TextWord;
import com.lanvilor.views.booksettings.TextStyleRenderer;

import universe.constellation.orion.viewer.djvu.DjvuCore;

public class DjvuPageView extends PageView implements MuPDFView {
    private final DjvuPageAdapter mDjvuPageAdapter;
    private final DjvuCore mCore;
    private RectF mWidgetAreas[];
    /**
     * May be null; updateBitmapAndPage checks it before use.
     */
    private final TextStyleRenderer mTextStyleProcessor;

    public DjvuPageView(final Context context, final DjvuCore core, final DjvuPageAdapter djvuPageAdapter, final Point parentSize, final Bitmap sharedHqBm, TextStyleRenderer processor) {
        super(context, parentSize, sharedHqBm);
        mCore = core;
        mDjvuPageAdapter = djvuPageAdapter;
        mTextStyleProcessor = processor;
    }

    @Override
    public void setPage(final int page, PointF size) {
        if (mEntireBm != null) {
            // A page counts as vertical when it is narrower than tall: 600x800 gives 0.75.
            boolean isCurrentPageVertical = size.x / size.y < 1;
            float savedPagePortional = ((float) mEntireBm.getWidth()) / mEntireBm.getHeight();
            float pagePortional = savedPagePortional;

            // Fits the page inside the parent. A 1080x1920 parent with a 600x800 page gives
            // min(1.8, 2.4) = 1.8, so the view is 1080x1440.
            float scale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
            Point viewSize = new Point((int) (size.x * scale), (int) (size.y * scale));

            // A new bitmap is needed when its shape opposes the page's, or when it is smaller in
            // either dimension. For example, a 1080x1440 bitmap (0.75) and an 800x600 page give
            // scale min(1.35, 3.2) = 1.35 and a 1080x810 view; the page is not vertical and the
            // ratio is below 1, so a 1080x810 bitmap is made. A square bitmap never mismatches by
            // shape.
            if (isCurrentPageVertical && pagePortional > 1 || !isCurrentPageVertical && pagePortional < 1 || mEntireBm.getWidth() < viewSize.x || mEntireBm.getHeight() < viewSize.y) {
                this.mEntireBm = Bitmap.createBitmap(viewSize.x, viewSize.y, Bitmap.Config.ARGB_8888);
            }
        }

        // Runs after any replacement, so the base class works with the bitmap chosen above.
        super.setPage(page, size);
    }

    @Override
    public void updateBitmapAndPage(final ImageView page, final Bitmap pageBitmap) {
        // The base update comes first; the renderer then restyles the same bitmap.
        super.updateBitmapAndPage(page, pageBitmap);
        if (mTextStyleProcessor != null) {
            mTextStyleProcessor.updateTextStyle(page, pageBitmap);
        }
    }

    @Override
    protected CancellableTaskDefinition<Void, Void> getUpdatePageTask(final Bitmap bm,
                                                                      final float scale,
                                                                      final int pageNum,
                                                                      final int sizeX, final int sizeY,
                                                                      final int patchX, final int patchY,
                                                                      final int patchWidth, final int patchHeight) {
        // The cookie is ignored, and the core is passed to the task definition. The page size and
        // patch rectangle reach the core unchanged.
        return new DjvuCancellableTaskDefinition<Void, Void>(this.mCore) {
            @Override
            public Void doInBackground(final MuPDFCore.Cookie cookie, final Void... params) {
                DjvuPageView.this.mCore.updatePage(bm, scale, pageNum, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
                return null;
            }
        };
    }

    @Override
    protected CancellableTaskDefinition<Void, Void> getDrawPageTask(final Bitmap bm,
                                                                    final float scale,
                                                                    final int pageNum,
                                                                    final int sizeX, final int sizeY,
                                                                    final int patchX, final int patchY,
                                                                    final int patchWidth, final int patchHeight) {
        return new DjvuCancellableTaskDefinition<Void, Void>(this.mCore) {
            @Override
            public Void doInBackground(final MuPDFCore.Cookie cookie, final Void... params) {
                DjvuPageView.this.mCore.drawPage(bm, scale, pageNum, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
                return null;
            }
        };
    }

    @Override
    public LinkInfo hitLink(float x, float y) {
        // Converts view coordinates into the units of the link rectangles. With mSourceScale 1.8,
        // a width of 2160 and mSize.x 1080, the scale is 3.6, so a tap 360 pixels right of the
        // left edge gives docRelX 100.
        float scale = mSourceScale * getWidth() / mSize.x;
        float docRelX = (x - getLeft()) / scale;
        float docRelY = (y - getTop()) / scale;

        // Returns the first link whose rectangle contains the point, in array order.
        for (LinkInfo link : mLinks) {
            if (link.rect.contains(docRelX, docRelY))
                return link;
        }

        return null;
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    protected void addMarkup(PointF[] quadPoints, com.artifex.mupdfdemo.Annotation.Type type) {
        // not supported
    }

    @Override
    public boolean copySelection() {
        return false;
    }

    @Override
    public void deleteSelectedAnnotation() {

    }

    @Override
    public void deselectAnnotation() {

    }

    @Override
    public boolean markupSelection(com.artifex.mupdfdemo.Annotation.Type type) {
        return false;
    }

    @Override
    public boolean saveDraw() {
        return false;
    }

    @Override
    public void setChangeReporter(Runnable changeReporter) {

    }

    @Override
    protected LinkInfo[] getLinkInfo() {
        // Both lookups use the current mPageNumber, so they follow whichever page setPage assigned
        // last.
        return mCore.getPageLinks(mPageNumber);
    }

    @Override
    protected TextWord[][] getText() {
        return mCore.textLines(mPageNumber);
    }

    @Override
    public MuPDFView.Hit passClickEvent(float x, float y) {
        // Always reports Nothing, so taps never hit widgets or annotations on this page.
        return MuPDFView.Hit.Nothing;
    }

    @Override
    public void updateHq(boolean update) {
        if (this.mPatchBm != null) {
            // Both flags test width over height greater than 1, that is, wider than tall. A
            // 1080x1920 patch bitmap against an mSize of 1080x810 disagrees, so the base HQ update
            // is skipped. Nothing happens at all when no patch bitmap exists.
            boolean oldIsVertical = (float) this.mPatchBm.getWidth() / this.mPatchBm.getHeight() > 1;
            boolean newIsVertical = (float) mSize.x / mSize.y > 1;
            if (oldIsVertical == newIsVertical)
                super.updateHq(update);
        }
    }
}
