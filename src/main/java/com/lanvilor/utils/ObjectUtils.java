package com.lanvilor.utils;

public class ObjectUtils {

    public static final Object lock = new Object();

    /**
     * Returns true for the same reference or both null, and false when only one is null. Strings
     * are compared with StringUtils.isSameString; everything else uses obj1.equals.
     */
    public static <T> boolean equalsSafe(T obj1, T obj2) {
        boolean result;

        if (obj1 == obj2) {
            return true;
        }

        if (obj1 == null || obj2 == null) {
            return false;
        }

        if (obj1.getClass() == String.class) {
            String str1 = (String) obj1;
            String str2 = (String) obj2;

            return StringUtils.isSameString(str1, str2);
        }

        result = obj1.equals(obj2);
        return result;
    }

    public static <T> boolean isNotNull(T obj) {
        return obj != null;
    }
}
