/*
 * The constructor keeps the list reference it is given, and getOutlineItems returns that same
 * list, which may be null.
 */
package com.lanvilor.reader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds outline items  and current page number
 */

public class OutlinesHolder implements Serializable {

    private int currentPage;
    private ArrayList<OutlineItem> outlineItems;

    public OutlinesHolder(int currentPage, ArrayList<OutlineItem> outlineItems) {
        this.currentPage = currentPage;
        this.outlineItems = outlineItems;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public ArrayList<OutlineItem> getOutlineItems() {
        return outlineItems;
    }
}
