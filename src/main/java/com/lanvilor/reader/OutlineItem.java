package com.lanvilor.reader;

import java.io.Serializable;

/**
 * One table-of-contents entry: its title, its page and its nesting level (0 for the top level).
 * Serializable, since OutlinesHolder writes its items.
 */
public class OutlineItem implements Serializable {
    private final String title;
    private final int page;
    private final int level;

    public OutlineItem(String title, int page, int level) {
        this.title = title;
        this.page = page;
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public int getPage() {
        return page;
    }

    public int getLevel() {
        return level;
    }
}
