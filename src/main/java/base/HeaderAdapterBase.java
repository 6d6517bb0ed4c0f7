package base;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;

import app.items.grid.PositionComparator;

import com.lanvilor.views.PinnedSectionListView2;

/**
 * Shows section headers between the rows of a wrapped adapter. A section is given by the wrapped
 * position of its first row. With more than one column (see GridHeaderAdapterBase) each header
 * starts a new row and the cells left over in a row are filled with blank cells.
 */
public abstract class HeaderAdapterBase extends BaseAdapter
        implements PinnedSectionListView2.PinnedSectionAdapter {

    /** Header title and the wrapped position of the section's first row. */
    public static class Section {
        /** Wrapped position of the section's first row. */
        public final int position;
        private final CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.position = firstPosition;
            this.title = title;
        }

        public int getFirstPosition() {
            return position;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    protected static final int KIND_ITEM = 0;
    protected static final int KIND_HEADER = 1;
    protected static final int KIND_HEADER_FILLER = 2;
    protected static final int KIND_ITEM_FILLER = 3;

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final int sectionResourceId;
    protected final int textResourceId;
    private final ListAdapter baseAdapter;

    private Section[] sections = new Section[0];
    private int columns = 1;

    // Per adapter position: the kind of cell and its value (wrapped position for items and item
    // fillers, section index for headers and header fillers). Null until rebuilt.
    private int[] kinds;
    private int[] values;
    // Per wrapped position: its adapter position.
    private int[] itemPositions;

    public HeaderAdapterBase(Context context, int sectionResourceId, int textResourceId,
                             ListAdapter baseAdapter) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                kinds = null;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                kinds = null;
                notifyDataSetInvalidated();
            }
        });
    }

    /** Replaces the sections; they need not be sorted. */
    public void setSections(Section... newSections) {
        Section[] sorted = newSections == null ? new Section[0] : newSections.clone();
        int count = 0;
        for (Section section : sorted) {
            if (section != null) {
                sorted[count++] = section;
            }
        }
        sorted = Arrays.copyOf(sorted, count);
        Arrays.sort(sorted, PositionComparator.INSTANCE);
        this.sections = sorted;
        this.kinds = null;
        notifyDataSetChanged();
    }

    /** Number of cells per row; 1 for a list. */
    protected int getColumnCount() {
        return 1;
    }

    private void ensureRows() {
        int cols = Math.max(1, getColumnCount());
        if (kinds != null && cols == columns) {
            return;
        }
        columns = cols;
        int n = baseAdapter.getCount();
        int capacity = n + sections.length * 2 * cols + cols;
        int[] k = new int[capacity];
        int[] v = new int[capacity];
        int[] items = new int[n];
        int size = 0;
        int column = 0;
        int s = 0;
        for (int i = 0; i < n; i++) {
            while (s < sections.length && sections[s].position <= i) {
                // A header starts a row: the rest of the current row is filled first.
                while (column != 0) {
                    k[size] = KIND_ITEM_FILLER;
                    v[size++] = i - 1;
                    column = (column + 1) % cols;
                }
                k[size] = KIND_HEADER;
                v[size++] = s;
                for (int c = 1; c < cols; c++) {
                    k[size] = KIND_HEADER_FILLER;
                    v[size++] = s;
                }
                s++;
            }
            items[i] = size;
            k[size] = KIND_ITEM;
            v[size++] = i;
            column = (column + 1) % cols;
        }
        kinds = Arrays.copyOf(k, size);
        values = Arrays.copyOf(v, size);
        itemPositions = items;
    }

    protected int kindAt(int position) {
        ensureRows();
        return kinds[position];
    }

    public boolean isHeader(int position) {
        ensureRows();
        return position >= 0 && position < kinds.length && kinds[position] == KIND_HEADER;
    }

    /** The wrapped position shown at an adapter position, or -1 for a header or blank cell. */
    public int cursorPositionAt(int position) {
        ensureRows();
        if (position < 0 || position >= kinds.length || kinds[position] != KIND_ITEM) {
            return -1;
        }
        return values[position];
    }

    public int getCursorPosition(int position) {
        return cursorPositionAt(position);
    }

    /** The adapter position at which a wrapped position is shown, or -1 when out of range. */
    public int itemTypeAt(int cursorPosition) {
        ensureRows();
        if (cursorPosition < 0 || cursorPosition >= itemPositions.length) {
            return -1;
        }
        return itemPositions[cursorPosition];
    }

    public abstract int getItemType(int position);

    protected CharSequence sectionTitleAt(int position) {
        ensureRows();
        return sections[values[position]].title;
    }

    @Override
    public int getCount() {
        ensureRows();
        return kinds.length;
    }

    @Override
    public Object getItem(int position) {
        ensureRows();
        return kinds[position] == KIND_ITEM ? baseAdapter.getItem(values[position]) : null;
    }

    @Override
    public long getItemId(int position) {
        ensureRows();
        return kinds[position] == KIND_ITEM ? baseAdapter.getItemId(values[position])
                : Integer.MAX_VALUE - position;
    }

    @Override
    public boolean hasStableIds() {
        return baseAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return baseAdapter.getViewTypeCount() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        ensureRows();
        int base = baseAdapter.getViewTypeCount();
        switch (kinds[position]) {
            case KIND_HEADER:
                return base;
            case KIND_HEADER_FILLER:
                return base + 1;
            case KIND_ITEM_FILLER:
                return base + 2;
            default:
                return baseAdapter.getItemViewType(values[position]);
        }
    }

    /** Header rows stay pinned at the top of a PinnedSectionListView2. */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == baseAdapter.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ensureRows();
        return kinds[position] == KIND_ITEM && baseAdapter.isEnabled(values[position]);
    }

    @Override
    public boolean isEmpty() {
        return baseAdapter.isEmpty();
    }

    /** Inflates a header view; the title is set by getView. */
    protected View newHeaderView(ViewGroup parent) {
        return inflater.inflate(sectionResourceId, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ensureRows();
        switch (kinds[position]) {
            case KIND_HEADER:
            case KIND_HEADER_FILLER: {
                View view = convertView != null ? convertView : newHeaderView(parent);
                TextView title = view.findViewById(textResourceId);
                if (title != null) {
                    title.setText(sectionTitleAt(position));
                }
                onHeaderBound(view, kinds[position] == KIND_HEADER);
                return view;
            }
            case KIND_ITEM_FILLER: {
                // A copy of the row's last item keeps the row height; it is not shown.
                View view = baseAdapter.getView(values[position], null, parent);
                view.setVisibility(View.INVISIBLE);
                return view;
            }
            default:
                return baseAdapter.getView(values[position], convertView, parent);
        }
    }

    /** Called after a header cell is bound; visible is false for the blank cells after it. */
    protected void onHeaderBound(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
