package com.lanvilor.utils;

public class ObjectUtils {

    public static final Object lock = new Object();

    /**
     * Returns true for the same reference or both null, and false when only one is null. Strings
     * are compared with StringUtils.isSameString; everything else uses first.equals.
     */
    public static <T> boolean equalsSafe(T first, T second) {
        boolean result;

        if (first == second) {
            return true;
        }

        if (first == null || second == null) {
            return false;
        }

        if (first.getClass() == String.class) {
            String firstString = (String) first;
            String secondString = (String) second;

            return StringUtils.isSameString(firstString, secondString);
        }

        result = first.equals(second);
        return result;
    }

    public static <T> boolean isNotNull(T obj) {
        return obj != null;
    }
}
