/*
 * Thread group whose atomic counter is moved only by explicit increment and decrement calls. Its
 * total adds, recursively, the totals of direct subgroups that are themselves UploadThreadGroups.
 */
package com.lanvilor.sdk.upload;

import java.util.concurrent.atomic.AtomicInteger;

public class UploadThreadGroup extends ThreadGroup {

    private final AtomicInteger counter = new AtomicInteger(0);

    public UploadThreadGroup(UploadThreadGroup parent, String name) {
        super(parent, name);
    }

    public UploadThreadGroup(String name) {
        super(name);
    }

    public void decrement() {
        counter.decrementAndGet();
    }

    /**
     * enumerate with false lists only direct subgroups, and the recursion reaches deeper ones. For
     * example, own 2, child 3 and grandchild 1 give 6. Groups created after the array is sized are
     * missed.
     */
    public synchronized int getTotalCount() {
        int totalCount = counter.get();
        ThreadGroup[] groups = new ThreadGroup[activeGroupCount()];
        int c = enumerate(groups, false);

        for (int i = 0; i < c; ++i) {
            ThreadGroup group = groups[i];
            if (group instanceof UploadThreadGroup) {
                totalCount += ((UploadThreadGroup) group).getTotalCount();
            }
        }
        return totalCount;
    }

    public void increment() {
        counter.incrementAndGet();
    }
}
