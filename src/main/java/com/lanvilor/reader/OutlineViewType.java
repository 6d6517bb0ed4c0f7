/*
 * Converts adapter view-type ints to entries: 0 gives CONTENT, and fromInt returns NONE for -1 or
 * any other unmatched value.
 */
package com.lanvilor.reader;

enum OutlineViewType {
    NONE(-1),
    CONTENT(0);

    private int value;

    OutlineViewType(int value) {
        this.value = value;
    }

    public static com.lanvilor.reader.OutlineViewType fromInt(final int value) {
        for (com.lanvilor.reader.OutlineViewType type: com.lanvilor.reader.OutlineViewType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }

    public int getValue() {
        return value;
    }
}
