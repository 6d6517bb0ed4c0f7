/*
 * A deprecated holder of one static, shared AtomicBoolean that starts false.
 */
package app.sync;

import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class SyncFlags {
    public static AtomicBoolean flag = new AtomicBoolean(false);
}
