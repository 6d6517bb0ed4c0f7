package com.lanvilor.types;

import app.tasks2.ValueCallable;

import java.util.regex.Pattern;

/**
 * Builds the pattern of a duration text such as "1d 2h 30m 10s" (lower case; every part optional).
 * Days, hours, minutes and seconds are groups 2, 4, 6 and 8.
 */
enum DurationPatternSource implements ValueCallable<Pattern> {
    INSTANCE;

    @Override
    public Pattern call() {
        return Pattern.compile(
                "\\s*((\\d+)\\s*d)?\\s*((\\d+)\\s*h)?\\s*((\\d+)\\s*m)?\\s*((\\d+)\\s*s)?\\s*");
    }
}
