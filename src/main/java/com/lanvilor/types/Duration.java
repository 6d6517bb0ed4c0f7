/*
 * Turns a duration string into milliseconds and keeps both. parse lowercases and interns the text,
 * then asks a CachingLoader keyed by that text. On first request the loader builds a Duration
 * through the constructor, so equal normalised strings share one instance. The constructor matches
 * the whole string against a lazily built pattern and sums days, hours, minutes and seconds from
 * groups 2, 4, 6 and 8. Empty, non-matching or unparsable input leaves the value at 0 ms.
 */
package com.lanvilor.types;

import app.async.LazyValue;

import androidx.annotation.Keep;

import com.lanvilor.utils.Log;
import com.lanvilor.utils.ObjectDescriber;
import com.lanvilor.utils.StringUtils;
import com.lanvilor.utils.ClassUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.tasks2.CachingLoader;

public class Duration {

    public static final int NONE;

    static {
        NONE = 0;
        int zero = Log.ZERO;
    }

    private final static long ONE_SECOND_MS = TimeUnit.SECONDS.toMillis(1);
    private final static long ONE_MINUTE_S = TimeUnit.MINUTES.toSeconds(1);
    private final static long ONE_HOUR_S = TimeUnit.HOURS.toSeconds(1);
    private final static long ONE_DAY_S = TimeUnit.DAYS.toSeconds(1);
    private static final String TAG = ClassUtils.getClassName(Duration.class);

    private static final LazyValue<Pattern> durationPattern = new LazyValue<>(DurationPatternSource.INSTANCE);
    private static final CachingLoader<String, Duration> cache = new CachingLoader<>(Duration::new);

    private final long millis;
    private final String text;

    @Keep
    Duration(String durationStr) {
        long durationMs = 0;
        text = durationStr;
        if (StringUtils.isNotEmpty(durationStr)) {
            final Pattern pattern = durationPattern.getValue();
            final Matcher matcher = pattern.matcher(durationStr);
            if (matcher.matches()) {
                try {
                    final int days = parseOrZero(matcher.group(2));
                    final int hours = parseOrZero(matcher.group(4));
                    final int mins = parseOrZero(matcher.group(6));
                    final int secs = parseOrZero(matcher.group(8));
                    // Example: days 1, hours 2 and the rest absent give 86,400,000 + 7,200,000 =
                    // 93,600,000 ms.
                    durationMs =
                        TimeUnit.DAYS.toMillis(days) 
                            + TimeUnit.HOURS.toMillis(hours) 
                            + TimeUnit.MINUTES.toMillis(mins) 
                            + TimeUnit.SECONDS.toMillis(secs);
                }
                catch (Exception e) {
                    Log.warn(TAG, e);
                }
            }
        }

        millis = durationMs;
    }

    private static int parseOrZero(String str) {
        // A group that took no part in the match is null and counts as zero.
        return str != null ? Integer.parseInt(str) : 0;
    }

    public static Duration parse(String durationStr) {
        durationStr = StringUtils.toLowerCaseSafe(durationStr);
        durationStr = StringUtils.internString(durationStr);
        return cache.get(durationStr);
    }

    public long getMillis() {
        return millis;
    }

    @Override
    public String toString() {
        final ObjectDescriber describer = ObjectDescriber.forName(TAG);
        describer.addPair("durationMs", millis);
        describer.addPair("durationStr", text);
        return describer.toString();
    }
}
