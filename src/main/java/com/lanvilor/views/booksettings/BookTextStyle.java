/*
 * Lists the reader's color styles, which settings store by ordinal.
 */
package com.lanvilor.views.booksettings;

public enum BookTextStyle {
    NORMAL(0),
    INVERT(1),
    SEPIA(2);

    protected int value;

    BookTextStyle(int value) {
        this.value = value;
    }

    /**
     * Matches by ordinal, so 1 gives INVERT, and unknown numbers such as 7 or -1 fall back to
     * NORMAL.
     */
    public static BookTextStyle fromInt(int value) {
        for (BookTextStyle style : values()) {
            if (style.ordinal() == value) {
                return style;
            }
        }
        return NORMAL;
    }

}
