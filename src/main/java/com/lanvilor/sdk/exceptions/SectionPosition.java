package com.lanvilor.sdk.exceptions;

/**
 * Where a position of a sectioned list falls: the section, the section's row in the sections
 * cursor, and the position inside that section.
 */
public final class SectionPosition {
    public final Object section;
    public final int sectionPosition;
    public final int itemPosition;

    public SectionPosition(Object section, int sectionPosition, int itemPosition) {
        this.section = section;
        this.sectionPosition = sectionPosition;
        this.itemPosition = itemPosition;
    }
}
