/*
 * Grid adapter base that passes the wrapped list adapter and the section, header layout and text
 * resource ids unchanged to GridHeaderAdapterBase, adding no behaviour of its own.
 */
package app.items.grid;

import android.content.Context;
import android.widget.ListAdapter;

import base.GridHeaderAdapterBase;

/**
 * Grid adapter with section headers over a wrapped cursor adapter.
 */
public abstract class GridCursorAdapterBase extends GridHeaderAdapterBase {

    public GridCursorAdapterBase(Context context, ListAdapter baseAdapter, int sectionResourceId,
                                 int headerLayoutResourceId, int textResourceId) {
        super(context, baseAdapter, sectionResourceId, headerLayoutResourceId, textResourceId);
    }
}
