package base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * HeaderAdapterBase for a GridView: each header starts a row and spans the grid's width; the
 * other cells of a header row are blank.
 */
public abstract class GridHeaderAdapterBase extends HeaderAdapterBase {

    private final int headerLayoutResourceId;
    private GridView gridView;

    public GridHeaderAdapterBase(Context context, ListAdapter baseAdapter, int sectionResourceId,
                                 int headerLayoutResourceId, int textResourceId) {
        super(context, sectionResourceId, textResourceId, baseAdapter);
        this.headerLayoutResourceId = headerLayoutResourceId;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
        notifyDataSetChanged();
    }

    /** Columns the rows are laid out for; changed only when the grid reads the count again. */
    private int columnsInUse = 1;

    @Override
    protected int getColumnCount() {
        return columnsInUse;
    }

    @Override
    public int getCount() {
        if (gridView != null && gridView.getNumColumns() > 0) {
            columnsInUse = gridView.getNumColumns();
        }
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A grid that was not set is taken from the first cell request.
        if (gridView == null && parent instanceof GridView) {
            gridView = (GridView) parent;
        }
        // The grid worked out its columns after reading the count: it is told to read again.
        if (gridView != null && gridView.getNumColumns() > 0 && gridView.getNumColumns() != columnsInUse) {
            gridView.post(this::notifyDataSetChanged);
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    protected View newHeaderView(ViewGroup parent) {
        FullWidthCell cell = new FullWidthCell(context);
        cell.addView(inflater.inflate(sectionResourceId, cell, false));
        return cell;
    }

    /** The blank cells after a header are hidden whole, so they take no touches over it. */
    @Override
    protected void onHeaderBound(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        View header = view.findViewById(headerLayoutResourceId);
        if (header != null) {
            header.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** A cell measured to the grid's inner width instead of one column. */
    private final class FullWidthCell extends FrameLayout {
        FullWidthCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (gridView != null && gridView.getWidth() > 0) {
                int width = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
