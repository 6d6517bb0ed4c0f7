/*
 * Logs messages to Android logcat, filtered first by a global minimum level and then by per-tag
 * overrides, and can also copy each entry to a file. Callers pass a tag and loose arguments; log
 * joins them into text with stringify, appends any throwable's stack trace and picks the logcat
 * method by level. When the handler is enabled, each entry is posted to a lazily created Handler
 * and written by writeEntry, which falls back to an in-memory buffer that drainBuffer later writes
 * to a caller's writer. Level order drives every filter, so the enum's order matters.
 */
package com.lanvilor.utils;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.async.LazyValue;
import app.tasks2.CachingLoader;

public class Log {

    public static final int ZERO = 0;
    public static final int FLAG = 0;
    public static final int CLASS_INIT = 0;
    /**
     * Starts at ERROR, so only ERROR messages pass until setMinLevel lowers it.
     */
    private static volatile Level minLevel;
    private static volatile boolean handlerEnabled;
    /**
     * Per-tag minimum levels. Keys are held weakly, so an override lasts only while its name
     * string is strongly reachable elsewhere; every access synchronizes on the map because
     * WeakHashMap is not thread-safe.
     */
    private static final Map<String, Level> levelOverrides;
    private static final LazyValue<Handler> mainHandler;
    /**
     * Holds entries that could not go to the writer; drainBuffer resets it, and the next
     * writeEntry then creates a new one.
     */
    private static final LazyValue<StringBuilder> builderPool;
    private static final LazyValue<OutputStreamWriter> writerHolder;
    private static final LazyValue<SimpleDateFormat> dateFormat;
    private static final CachingLoader<Class<?>, Boolean> toStringCache;

    static {
        // Redirects System.out for the whole process as soon as this class initialises, before any
        // logging call runs.
        System.setOut(new NullPrintStream());
        minLevel = Level.ERROR;
        handlerEnabled = false;
        levelOverrides = new WeakHashMap<>(128);
        mainHandler = new LazyValue<>(LogHandlerProvider.INSTANCE);
        builderPool = new LazyValue<>(StringBuilderOrStorageProvider.STRING_BUILDER_PROVIDER);
        writerHolder = new LazyValue<>(LogWriterOrCacheDirProvider.LOG_WRITER_PROVIDER);
        dateFormat = new LazyValue<>(DateFormatOrMediaDirProvider.DATE_FORMAT_PROVIDER);

        toStringCache = new CachingLoader<>(ToStringOverrideChecker.INSTANCE);
    }

    public static void d(String tag, Object... params) {
        debug(tag, params);
    }

    public static void e(String tag, Object... params) {
        error(tag, params);
    }

    public static void debug(String tag, Object message, Throwable e) {
        log(Level.DEBUG, tag, new Object[]{message}, e);
    }

    public static void debug(String tag, Object...params) {
        log(Level.DEBUG, tag, params, null);
    }

    /**
     * Writes buffered entries only if the buffer was ever created, then reset(null) discards it so
     * the same text is not written twice. Flushing and closing the writer are left to the caller.
     */
    public static void drainBuffer(OutputStreamWriter writer) throws IOException {
        StringBuilder builder;
        LazyValue<StringBuilder> builderLater = builderPool;

        if (builderLater.isLoaded()) {
            builder = builderLater.getValue();
            writer.write(builder.toString());
            builderLater.reset(null);
        }
    }

    public static void error(String tag, Object message, Throwable e) {
        log(Level.ERROR, tag, new Object[]{message}, e);
    }

    public static void error(String tag, Throwable e) {
        // getMessage may be null; joinArgs then sees one null element, so the text becomes "null"
        // followed by the trace.
        log(Level.ERROR, tag, new String[]{e.getMessage()}, e);
    }

    public static void error(String tag, Object...params) {
        log(Level.ERROR, tag, params, null);
    }

    public static void info(String tag, Object... params) {
        log(Level.INFO, tag, params, null);
    }

    public static boolean isLoggable(Level minLevel) {
        // Passes when the level's ordinal is at or above the global minimum's: with minLevel INFO
        // (2), WARN (3) passes and DEBUG (1) does not. The parameter shadows the field, hence the
        // Log qualifier.
        return minLevel.ordinal() >= Log.minLevel.ordinal();
    }

    public static void setMinLevel(Level minLevel) {
        Log.minLevel = minLevel;
    }

    public static void setHandlerEnabled(boolean enabled) {
        handlerEnabled = enabled;
    }

    private static void log(Level level, String tag, Object[] args, Throwable e) {
        Level matchLevel;
        String message;
        String realMessage;

        if (!isLoggable(level)) {
            return;
        }

        synchronized (levelOverrides) {
            matchLevel = levelOverrides.get(tag);
        }

        // An override can only drop a message the global level already let through, never admit
        // one below it: with WARN set for a tag, INFO is dropped and ERROR is logged.
        if (matchLevel != null && matchLevel.ordinal() > level.ordinal()) {
            return;
        }

        message = joinArgs(args);

        if (e != null) {
            // showAll is true here, so the whole cause chain is appended with no frames filtered
            // out.
            message = StringUtils.concatStrings(message, "\n", formatStackTrace(filterStackTrace(e, true)));
        }

        realMessage = message;

        // NONE has no logcat method and falls to the default branch.
        switch (level) {
            case VERBOSE:
                android.util.Log.v(tag, realMessage);
                break;
            case DEBUG:
                android.util.Log.d(tag, realMessage);
                break;
            case INFO:
                android.util.Log.i(tag, realMessage);
                break;
            case WARN:
                android.util.Log.w(tag, realMessage);
                break;
            case ERROR:
                android.util.Log.e(tag, realMessage);
                break;
            default:
                break;
        }

        if (handlerEnabled) {
            // The time is taken now rather than inside the posted task, so the file shows when the
            // call happened, not when the handler ran it.
            long currentTime = System.currentTimeMillis();

            mainHandler.getValue().post(() -> {
                writeEntry(currentTime, level, tag, realMessage);
            });
        }
    }

    /**
     * Joins arguments with no separator: ("count=", 3) gives "count=3". A null array gives "null"
     * and an empty one gives "".
     */
    private static String joinArgs(Object... args) {
        int N = 0;
        int I = 0;
        StringBuilder message;

        if (args == null) {
            return "null";
        }

        N = args.length;

        if (N == ZERO) {
            return "";
        }

        if (N == 1) {
            return stringify(args[0]);
        }

        message = new StringBuilder(512);

        N = args.length;

        for (I = 0; I < N; I++) {
            message.append(stringify(args[I]));
        }

        return message.toString();
    }

    /**
     * Each frame becomes one line such as "\tat pkg.Task.run(Task.java:42)\n"; a null file name is
     * appended as "null".
     */
    public static String formatStackTrace(List<StackTraceElement> elements) {
        StringBuilder builder = new StringBuilder(1024);

        for (StackTraceElement element : elements) {
            String name = element.getClassName();
            String methodName = element.getMethodName();
            String filename = element.getFileName();
            int line = element.getLineNumber();

            builder.append("\tat ")
                    .append(name)
                    .append('.')
                    .append(methodName)
                    .append('(')
                    .append(filename)
                    .append(':')
                    .append(line)
                    .append(')')
                    .append('\n');
        }

        return builder.toString();
    }

    /**
     * Lists the throwable's own frames and then, recursively, those of each cause in turn; addAll
     * relies on ArrayUtils.listOf returning a modifiable list.
     */
    public static List<StackTraceElement> collectStackTrace(Throwable throwable) {
        List<StackTraceElement> stackTrace;
        Throwable e;

        stackTrace = ArrayUtils.listOf(throwable.getStackTrace());
        e = throwable.getCause();

        if (e != null) {
            stackTrace.addAll(collectStackTrace(e));
        }

        return stackTrace;
    }

    /**
     * With showAll false, drops null frames and frames of classes whose names start with android.,
     * com.android. or java., keeping the rest in order.
     */
    public static List<StackTraceElement> filterStackTrace(Throwable e, boolean showAll) {
        List<StackTraceElement> result;

        if (showAll) {
            return collectStackTrace(e);
        }

        List<StackTraceElement> stackTrace = collectStackTrace(e);
        result = new ArrayList<>(stackTrace.size());

        for (StackTraceElement element : stackTrace) {
            if (element != null) {
                String name = element.getClassName();
                boolean include = false;

                include = !name.startsWith("android.");
                include = include && !name.startsWith("com.android.");
                include = include && !name.startsWith("java.");

                if (include) {
                    result.add(element);
                }
            }
        }

        return result;
    }

    /**
     * Stores an override under the class name from ClassUtils and returns that name for use as the
     * tag. VERBOSE is not stored, since a VERBOSE override would drop nothing; any existing
     * override for the name is then left as it was.
     */
    public static String setTagLevel(Class<?> cls, Level level) {
        String name = ClassUtils.getClassName(cls);

        if (level != Level.VERBOSE) {
            synchronized (levelOverrides) {
                levelOverrides.put(name, level);
            }
        }

        return name;
    }

    /**
     * Strings come back as they are; arrays, lists and maps go through ObjectDescriber, classes
     * are shown by name, and other objects by toString or by class name and hash, as toStringCache
     * decides per class.
     */
    public static String stringify(Object value) {
        Class<?> valueClass;

        if (value == null) {
            return "null";
        }

        valueClass = value.getClass();

        if (valueClass == String.class) {
            return (String)value;
        }

        if (valueClass.isArray()) {
            ObjectDescriber describer = ObjectDescriber.forClass(value.getClass());
            int N = java.lang.reflect.Array.getLength(value);
            int I;

            describer.setMultiline(false);

            for (I = 0; I < N; I++) {
                describer.add(java.lang.reflect.Array.get(value, I));
            }

            return describer.toString();
        }

        if (value instanceof Class<?>) {
            return ClassUtils.getClassName((Class<?>)value);
        }

        if (value instanceof List) {
            List<?> list = (List<?>)value;
            ObjectDescriber describer = ObjectDescriber.forObject(value);
            int N = list.size();
            int I;

            // A list with more than one element is described over several lines, each keyed by its
            // index "0", "1" and so on; maps follow the same multiline rule.
            describer.setMultiline(N > 1);

            for (I = 0; I < N; I++) {
                describer.addPair(String.valueOf(I), list.get(I));
            }

            return describer.toString();
        }

        if (value instanceof Map) {
            Map<?,?> map = (Map<?,?>)value;
            ObjectDescriber describer = ObjectDescriber.forObject(value);
            int N = map.size();

            describer.setMultiline(N > 1);

            for (Map.Entry<?,?> entry : map.entrySet()) {
                describer.addPair(entry.getKey(), entry.getValue());
            }

            return describer.toString();
        }

        // The answer for each class comes from the CachingLoader built with
        // ToStringOverrideChecker.
        if (toStringCache.get(valueClass)) {
            return value.toString();
        } else {
            return toLogString(value);
        }
    }

    public static void verbose(String tag, Object... args) {
        log(Level.VERBOSE, tag, args, null);
    }

    public static void warn(String tag, Object message, Throwable e) {
        log(Level.WARN, tag, new Object[]{message}, e);
    }

    public static void warn(String tag, Throwable e) {
        log(Level.WARN, tag, new String[]{e.getMessage()}, e);
    }

    public static void warn(String tag, Object... params) {
        log(Level.WARN, tag, params, null);
    }

    /**
     * Builds one line as "<time> <first letter of level>/<tag>: <message>", so DEBUG gives "D/Net:
     * connected" after the time. The line is written and flushed when a writer exists; otherwise,
     * or when the write fails, it is appended to the in-memory buffer.
     */
    public static void writeEntry(long timeMs, Level level, String tag, String message) {
        String text;
        OutputStreamWriter writer;
        String time;

        // SimpleDateFormat is not thread-safe, so formatting holds the lock on its holder.
        synchronized(dateFormat) {
            time = dateFormat.getValue().format(new Date(timeMs));
        }

        text = StringUtils.concatStrings(time, " ", String.valueOf(level.name().charAt(0)), "/", tag, ": ", message, "\n");

        writer = writerHolder.getValue();

        if (writer != null) {
            try {
                writer.write(text);
                writer.flush();

                return;
            } catch (IOException e) {
                // After logging the failure, the writer holder is reset with QuietCloser, and this
                // entry falls through to the buffer so it is kept.
                error("LOG", e);

                writerHolder.reset(QuietCloser.INSTANCE);
            }
        }

        // Kept in memory until drainBuffer() writes it out
        builderPool.getValue().append(text);
    }

    /**
     * Identifies an object without calling its toString: class name from ClassUtils, "@", then
     * hashCode in hex, such as "Foo@1b6d3586".
     */
    public static String toLogString(Object value) {
        Class<?> cls = value.getClass();

        if (cls == String.class) {
            return (String)value;
        }

        return StringUtils.concatStrings(ClassUtils.getClassName(cls), "@", Integer.toHexString(value.hashCode()));
    }

    /**
     * Joins its arguments only when toString is called, so no text is built unless something reads
     * it.
     */
    public static class LazyMessage {
        private final Object[] args;

        public LazyMessage(Object... args) {
            this.args = args;
        }

        @Override
        public String toString() {
            return Log.joinArgs(args);
        }
    }

    /**
     * Filters compare ordinals, from VERBOSE (0) up to NONE (5). Setting minLevel to NONE silences
     * every method here, since none of them logs at NONE.
     */
    public enum Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        NONE
    }

    public static void w(String tag, Object... params) {
        warn(tag, params);
    }

    public static void warning(String tag, Object... params) {
        warn(tag, params);
    }

    public static void v(String tag, Object message, Throwable e) {
        log(Level.VERBOSE, tag, new Object[]{message}, e);
    }
}
