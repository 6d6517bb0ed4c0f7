/*
 * Maps integer time-bucket codes from -1 to 8 to named constants. getEnum searches by id and
 * returns TIME_NONE for an unknown value instead of throwing.
 */
package com.lanvilor.provider;

public enum TimeTypes {
    TIME_NONE(-1),
    TIME_IN_PROGRESS(0),
    TIME_JUST_NOW(1),
    TIME_MINUTE(2),
    TIME_HOUR(3),
    TIME_DAY(4),
    TIME_WEEK(5),
    TIME_MONTH(6),
    TIME_YEAR(7),
    TIME_EARLIER(8);

    private int id;

    TimeTypes(int id) {
        this.id = id;
    }

    public static TimeTypes getEnum(int value) {
        for (TimeTypes v : values()) {
            if (v.getValue() == value) {
                return v;
            }
        }
        return TIME_NONE;
    }

    public int getValue() {
        return id;
    }
}
