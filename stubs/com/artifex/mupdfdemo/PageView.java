// Stand-in for the MuPDF Android demo's com.artifex.mupdfdemo.PageView, written from the page
// view that extends it: shows one page as a bitmap drawn in the background by the subclass's
// draw task, fitted inside the parent, plus a sharper patch (updateHq) when the page is zoomed.
// Search boxes, the text selection box and ink strokes are drawn over the page.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows one page as two stacked image views. setPage fits the page inside the parent, setting
 * mSize and mSourceScale, and starts the subclass's draw task into mEntireBm, while updateHq draws
 * the visible part of a zoomed page into the shared patch bitmap. run() executes each task on the
 * thread pool and, when the task completes, puts its bitmap into the target image view and
 * requests layout; setPage, blank and releaseResources cancel both running tasks, and update and
 * updateHq cancel the older task of their own kind before starting a new one. dispatchDraw paints
 * search boxes, link areas, the selection box and ink strokes over the children, multiplying page
 * units by currentScale, which is the fitted scale grown by the view's present width. selectText
 * and startDraw convert parent coordinates into those page units.
 */
public abstract class PageView extends ViewGroup {
    private static final int SEARCH_BOX_COLOR = 0x80FFEB3B;
    private static final int SELECT_BOX_COLOR = 0x803F51B5;
    private static final int LINK_COLOR = 0x40448AFF;
    private static final int INK_COLOR = 0xFFFF0000;

    protected final Context mContext;
    protected int mPageNumber;
    protected final Point mParentSize;
    /**
     * Page size at mSourceScale, in pixels.
     */
    protected Point mSize;
    /**
     * Pixels per page unit when the page is fitted inside the parent.
     */
    protected float mSourceScale;
    protected Bitmap mEntireBm;
    protected Bitmap mPatchBm;
    protected LinkInfo[] mLinks = new LinkInfo[0];

    private final ImageView mEntire;
    private final ImageView mPatch;
    private final Rect mPatchArea = new Rect();
    private android.os.AsyncTask<Void, Void, Void> mDrawEntire;
    private android.os.AsyncTask<Void, Void, Void> mDrawPatch;
    private com.artifex.mupdf.fitz.Rect[] mSearchBoxes;
    private boolean mHighlightLinks;
    private RectF mSelectBox;
    private final ArrayList<ArrayList<PointF>> mDrawing = new ArrayList<>();
    private final Paint mPaint = new Paint();

    public PageView(Context context, Point parentSize, Bitmap sharedHqBm) {
        super(context);
        mContext = context;
        mParentSize = parentSize;
        mPatchBm = sharedHqBm;
        mSize = new Point(parentSize.x, parentSize.y);
        setWillNotDraw(false);
        mEntire = new ImageView(context);
        mEntire.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mEntire);
        mPatch = new ImageView(context);
        mPatch.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mPatch);
    }

    protected abstract CancellableTaskDefinition<Void, Void> getDrawPageTask(Bitmap bm, float scale, int pageNum,
            int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight);

    protected abstract CancellableTaskDefinition<Void, Void> getUpdatePageTask(Bitmap bm, float scale, int pageNum,
            int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight);

    protected abstract LinkInfo[] getLinkInfo();

    protected abstract TextWord[][] getText();

    protected abstract void addMarkup(PointF[] quadPoints, Annotation.Type type);

    public int getPage() {
        return mPageNumber;
    }

    /**
     * Clears the view while the page size is not known yet.
     */
    public void blank(int page) {
        cancelTasks();
        mPageNumber = page;
        mSearchBoxes = null;
        mSelectBox = null;
        mDrawing.clear();
        mEntire.setImageBitmap(null);
        mPatch.setImageBitmap(null);
        invalidate();
    }

    public void setPage(int page, PointF size) {
        cancelTasks();
        mPageNumber = page;
        mSourceScale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
        mSize = new Point((int) (size.x * mSourceScale), (int) (size.y * mSourceScale));
        if (mEntireBm == null || mEntireBm.isRecycled()) {
            mEntireBm = Bitmap.createBitmap(Math.max(1, mSize.x), Math.max(1, mSize.y), Bitmap.Config.ARGB_8888);
        }
        LinkInfo[] links = getLinkInfo();
        mLinks = links != null ? links : new LinkInfo[0];
        mEntire.setImageBitmap(null);
        mDrawEntire = run(getDrawPageTask(mEntireBm, mSourceScale, page, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y),
                mEntire, mEntireBm);
        requestLayout();
    }

    /**
     * Redraws the whole page into its bitmap.
     */
    public void update() {
        if (mEntireBm == null || mEntireBm.isRecycled()) {
            return;
        }
        if (mDrawEntire != null) {
            mDrawEntire.cancel(true);
        }
        mDrawEntire = run(getUpdatePageTask(mEntireBm, mSourceScale, mPageNumber, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y),
                mEntire, mEntireBm);
        updateHq(true);
    }

    /**
     * When the view is larger than the fitted page, draws the part inside the parent at full
     * resolution into the shared patch bitmap.
     */
    public void updateHq(boolean update) {
        if (mPatchBm == null || mPatchBm.isRecycled() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
        if (viewArea.width() <= mSize.x && viewArea.height() <= mSize.y) {
            removeHq();
            return;
        }
        Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);
        if (!patchArea.intersect(viewArea)) {
            return;
        }
        patchArea.offset(-viewArea.left, -viewArea.top);
        patchArea.right = Math.min(patchArea.right, patchArea.left + mPatchBm.getWidth());
        patchArea.bottom = Math.min(patchArea.bottom, patchArea.top + mPatchBm.getHeight());
        mPatchArea.set(patchArea);
        float scale = mSourceScale * viewArea.width() / mSize.x;
        if (mDrawPatch != null) {
            mDrawPatch.cancel(true);
        }
        CancellableTaskDefinition<Void, Void> task = update
                ? getUpdatePageTask(mPatchBm, scale, mPageNumber, viewArea.width(), viewArea.height(),
                        patchArea.left, patchArea.top, patchArea.width(), patchArea.height())
                : getDrawPageTask(mPatchBm, scale, mPageNumber, viewArea.width(), viewArea.height(),
                        patchArea.left, patchArea.top, patchArea.width(), patchArea.height());
        mDrawPatch = run(task, mPatch, mPatchBm);
    }

    public void removeHq() {
        if (mDrawPatch != null) {
            mDrawPatch.cancel(true);
            mDrawPatch = null;
        }
        mPatch.setImageBitmap(null);
    }

    public void updateBitmapAndPage(ImageView page, Bitmap pageBitmap) {
        page.setImageBitmap(pageBitmap);
        page.invalidate();
    }

    public void setSearchBoxes(com.artifex.mupdf.fitz.Rect[] searchBoxes) {
        mSearchBoxes = searchBoxes;
        invalidate();
    }

    public void setLinkHighlighting(boolean highlight) {
        mHighlightLinks = highlight;
        invalidate();
    }

    /**
     * Selects the page area spanned by the two points, given in parent coordinates.
     */
    public void selectText(float x0, float y0, float x1, float y1) {
        float scale = currentScale();
        float left = (Math.min(x0, x1) - getLeft()) / scale;
        float top = (Math.min(y0, y1) - getTop()) / scale;
        float right = (Math.max(x0, x1) - getLeft()) / scale;
        float bottom = (Math.max(y0, y1) - getTop()) / scale;
        mSelectBox = new RectF(left, top, right, bottom);
        invalidate();
    }

    /**
     * Starts a new ink stroke at a point given in parent coordinates.
     */
    public void startDraw(float x, float y) {
        ArrayList<PointF> stroke = new ArrayList<>();
        stroke.add(toPage(x, y));
        mDrawing.add(stroke);
        invalidate();
    }

    public void continueDraw(float x, float y) {
        if (!mDrawing.isEmpty()) {
            mDrawing.get(mDrawing.size() - 1).add(toPage(x, y));
            invalidate();
        }
    }

    public void releaseResources() {
        cancelTasks();
        mEntire.setImageBitmap(null);
        mPatch.setImageBitmap(null);
        mSearchBoxes = null;
        mSelectBox = null;
        mDrawing.clear();
    }

    /**
     * Recycles this page's own bitmap; the shared patch bitmap belongs to the adapter.
     */
    public void releaseBitmaps() {
        releaseResources();
        if (mEntireBm != null) {
            mEntireBm.recycle();
            mEntireBm = null;
        }
    }

    private float currentScale() {
        return mSize.x > 0 && getWidth() > 0 ? mSourceScale * getWidth() / mSize.x : mSourceScale;
    }

    private PointF toPage(float x, float y) {
        float scale = currentScale();
        return new PointF((x - getLeft()) / scale, (y - getTop()) / scale);
    }

    private void cancelTasks() {
        if (mDrawEntire != null) {
            mDrawEntire.cancel(true);
            mDrawEntire = null;
        }
        if (mDrawPatch != null) {
            mDrawPatch.cancel(true);
            mDrawPatch = null;
        }
    }

    private android.os.AsyncTask<Void, Void, Void> run(final CancellableTaskDefinition<Void, Void> task,
                                                      final ImageView target, final Bitmap bitmap) {
        android.os.AsyncTask<Void, Void, Void> asyncTask = new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return task.doInBackground(new MuPDFCore.Cookie());
            }

            @Override
            protected void onPostExecute(Void result) {
                updateBitmapAndPage(target, bitmap);
                requestLayout();
            }
        };
        asyncTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        return asyncTask;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mSize.x : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mSize.y : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        mEntire.layout(0, 0, width, height);
        android.graphics.Matrix fit = new android.graphics.Matrix();
        if (mEntireBm != null && !mEntireBm.isRecycled() && mSize.x > 0) {
            fit.setScale((float) width / mSize.x, (float) width / mSize.x);
        }
        mEntire.setImageMatrix(fit);
        mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float scale = currentScale();
        mPaint.setStyle(Paint.Style.FILL);
        if (mSearchBoxes != null) {
            mPaint.setColor(SEARCH_BOX_COLOR);
            for (com.artifex.mupdf.fitz.Rect box : mSearchBoxes) {
                canvas.drawRect(box.x0 * scale, box.y0 * scale, box.x1 * scale, box.y1 * scale, mPaint);
            }
        }
        if (mHighlightLinks) {
            mPaint.setColor(LINK_COLOR);
            for (LinkInfo link : mLinks) {
                canvas.drawRect(link.rect.left * scale, link.rect.top * scale,
                        link.rect.right * scale, link.rect.bottom * scale, mPaint);
            }
        }
        if (mSelectBox != null) {
            mPaint.setColor(SELECT_BOX_COLOR);
            canvas.drawRect(mSelectBox.left * scale, mSelectBox.top * scale,
                    mSelectBox.right * scale, mSelectBox.bottom * scale, mPaint);
        }
        if (!mDrawing.isEmpty()) {
            mPaint.setColor(INK_COLOR);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3 * scale);
            for (ArrayList<PointF> stroke : mDrawing) {
                Path path = new Path();
                for (int i = 0; i < stroke.size(); i++) {
                    PointF p = stroke.get(i);
                    if (i == 0) {
                        path.moveTo(p.x * scale, p.y * scale);
                    } else {
                        path.lineTo(p.x * scale, p.y * scale);
                    }
                }
                canvas.drawPath(path, mPaint);
            }
        }
    }
}
