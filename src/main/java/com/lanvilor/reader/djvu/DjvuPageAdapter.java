/*
 * Adapter that supplies one DjvuPageView per page of a DjvuCore, with the page count taken from
 * the core. Page sizes are cached by index. A missing size is fetched by an AsyncTask that calls
 * the core in the background and applies the result on the UI thread. Each newly created page view
 * receives a fresh parent-sized bitmap, which is also held as mSharedHqBm until it is replaced or
 * recycled.
 */
package com.lanvilor.reader.djvu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.artifex.mupdfdemo.IPageAdapter;
import com.lanvilor.views.booksettings.TextStyleRenderer;

import universe.constellation.orion.viewer.djvu.DjvuCore;

public class DjvuPageAdapter extends BaseAdapter implements IPageAdapter {
    private final DjvuCore mCore;
    private Context mContext;
    /**
     * Written only in onPostExecute, so it is updated on the UI thread.
     */
    private final SparseArray<PointF> mPageSizes = new SparseArray<>();
    private TextStyleRenderer mTextStyleProcessor;

    private Bitmap mSharedHqBm;

    public DjvuPageAdapter(Context context, DjvuCore core, TextStyleRenderer processor) {
        mContext = context;
        mCore = core;
        mTextStyleProcessor = processor;
    }

    public int getCount() {
        return mCore.countPages();
    }

    /**
     * No item objects or ids: views are built from the position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        DjvuPageView pageView;
        if (convertView == null) {
            // Create a brand new page view in the first instance
            if (mSharedHqBm == null || mSharedHqBm.getWidth() != parent.getWidth() || mSharedHqBm.getHeight() != parent.getHeight()) {
                if (mSharedHqBm != null && !mSharedHqBm.isRecycled()) {
                    mSharedHqBm = null;
                }
            }

            // At 4 bytes per ARGB_8888 pixel, a 1080x1920 parent costs 8,294,400 bytes for each
            // new view.
            mSharedHqBm = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
            pageView = new DjvuPageView(mContext, mCore, this, new Point(parent.getWidth(), parent.getHeight()), mSharedHqBm, mTextStyleProcessor);
        } else {
            // A recycled view is reused as it is; the setPage or blank call below assigns its new
            // page.
            pageView = (DjvuPageView) convertView;
        }

        PointF pageSize = mPageSizes.get(position);
        if (pageSize != null) {
            // We already know the page size. Set it up
            // immediately
            pageView.setPage(position, pageSize);
        } else {
            // Page size as yet unknown. Blank it for now, and
            // start a background task to find the size
            pageView.blank(position);

            // A local copy of the view that the anonymous task can capture.
            DjvuPageView finalPageView = pageView;
            AsyncTask<Void, Void, PointF> sizingTask = new AsyncTask<Void, Void, PointF>() {
                @Override
                protected PointF doInBackground(Void... params) {
                    return mCore.getPageSize(position);
                }

                @Override
                protected void onPostExecute(PointF result) {
                    // The view may have been recycled for another page while the size was loading.
                    // The size is cached either way, but it is applied only when the view still
                    // shows this position.
                    super.onPostExecute(result);
                    // We now know the page size
                    mPageSizes.put(position, result);
                    // Check that this view hasn't been reused for
                    // another page since we started
                    if (finalPageView.getPage() == position)
                        finalPageView.setPage(position, result);
                }
            };
            // AsyncTask.execute runs tasks one after another on a single background thread, so
            // size lookups queue rather than run in parallel.
            sizingTask.execute((Void) null);
        }

        return pageView;
    }

    /**
     * The previous bitmap is recycled unless it already was, then replaced.
     */
    public void setSharedHqBm(Bitmap b) {
        if (mSharedHqBm != null && !mSharedHqBm.isRecycled()) {
            mSharedHqBm.recycle();
        }

        mSharedHqBm = b;
    }

    @Override
    public void releaseBitmaps() {
        // Recycling frees the pixel memory, and a recycled bitmap can no longer be drawn.
        if (mSharedHqBm != null) {
            mSharedHqBm.recycle();
        }

        mSharedHqBm = null;
    }

    /**
     * After this, the context is null, so views created afterwards would receive a null context.
     */
    public void releaseResources() {
        mTextStyleProcessor = null;
        mContext = null;
        releaseBitmaps();
    }
}
