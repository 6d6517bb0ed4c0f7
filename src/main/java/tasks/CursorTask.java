package tasks;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.provider.CursorDateGrouper;

import java.util.ArrayList;

/**
 * Copies the rows of a source cursor into a target cursor in the order of the positioned keys.
 * kind names the work; 2 is the copy of sorted records.
 */
public final class CursorTask implements Runnable {

    public final ContentsCursor target;
    public final ArrayList keys;
    public final ContentsCursor source;
    public final int kind;

    public CursorTask(ContentsCursor target, ArrayList keys, ContentsCursor source, int kind) {
        this.target = target;
        this.keys = keys;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public void run() {
        CursorDateGrouper.copyPositionedRows(target, keys, source);
    }
}
