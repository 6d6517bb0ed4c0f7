/*
 * Callback for a header tap, given the group position and the grouped cursor.
 */
package app.adapters2;

import com.lanvilor.core.GroupedContentsCursor;

public interface HeaderClickListener {
    void onHeaderClick(int position, GroupedContentsCursor cursor);
}
