/*
 * Static helpers for arrays and collections that treat null as empty in their emptiness and size
 * checks. They also provide linear membership tests, concatenation and range copies that build
 * arrays of the source component type through reflection, and conversions between varargs, lists
 * and typed arrays.
 */
package com.lanvilor.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ArrayUtils {

    /**
     * Compares with value.equals, so value must be non-null whenever values has elements; a null
     * or empty values array gives false without touching value.
     */
    @SafeVarargs
    public static <T> boolean contains(T value, T... values) {
        if(isArrayNotEmpty(values))
            for (final T t : values)
                if(value.equals(t))
                    return true;
        return false;
    }

    public static <T> boolean arrayContains(T[] data, T value) {
        if (isArrayNotEmpty(data))
            for (final T t : data)
                if (value.equals(t))
                    return true;
        return false;
    }

    public static <T> boolean isCollectionEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean isArrayNotEmpty(T[] array) {
        return array != null && array.length > 0;
    }

    /**
     * The result type comes from the first non-empty array, found when the running count first
     * turns positive. E.g. ({}, {"a"}, {"b", "c"}) gives a new String[3] of a, b, c, with null or
     * empty arrays skipped.
     */
    @SafeVarargs
    public static <T> T[] concatArrays(T[]... arrays) {
        int count = 0;
        Class<?> componentType = null;
        for (T[] array : arrays) {
            count += array != null ? array.length : 0;
            if (componentType == null && count > 0)
                componentType = array.getClass().getComponentType();
        }
        if (componentType != null && count > 0) {
            final T[] dest = newArray(componentType, count);
            int last = 0;
            for (T[] array : arrays) {
                if (isArrayNotEmpty(array)) {
                    System.arraycopy(array, 0, dest, last, array.length);
                    last += array.length;
                }
            }
            return dest;
        }
        // When every array is null or empty, the first argument is returned as is instead of a new
        // array.
        return arrays[0];
    }

    static <T> T[] newArray(Class<?> componentType, int length) {
        //noinspection unchecked
        return (T[]) Array.newInstance(componentType, length);
    }

    public static <T> int collectionSize(Collection<T> collection) {
        return collection != null ? collection.size() : 0;
    }

    /**
     * Clamps start up to 0 and end down to original.length, then copies. E.g. a length of 5 with
     * start -2 and end 10 copies all 5 elements, and an end at or before start gives an empty
     * array of the same component type.
     */
    public static <T> T[] copyOfRange(T[] original, int start, int end) {
        Class<?> componentType = original.getClass().getComponentType();
        if (componentType == null)
            return null;
        int length;
        start = start < 0 ? 0 : start;
        end = end > original.length ? original.length : end;
        if ((length = end - start) > 0) {
            T[] result = newArray(componentType, length);
            System.arraycopy(original, start, result, 0, length);
            return result;
        } else
            return newArray(componentType, 0);
    }

    /**
     * The array is sized to the collection, so toArray fills it in place; a null or empty
     * collection yields a zero-length array of cls.
     */
    public static <T> T[] toTypedArray(Collection<T> collection, Class<T> cls) {
        final T[] array = newArray(cls, collectionSize(collection));
        final boolean empty = (collection == null || collection.isEmpty());
        return !empty ? collection.toArray(array) : array;
    }

    @SafeVarargs
    public static <T> ArrayList<T> listOf(T... values) {
        // Copies into a new ArrayList, so the result can grow and does not write through to the
        // varargs array.
        return new ArrayList<>(Arrays.asList(values));
    }

    @SafeVarargs
    public static <T> ArrayList<T> asList(T... values) {
        return listOf(values);
    }

    public static <T> T[] toArray(Collection<T> collection, Class<T> cls) {
        return toTypedArray(collection, cls);
    }
}
