/*
 * Pairs a value with a string key that is computed lazily on the first getKey call. Equality and
 * hashing go through the key: two instances are equal when their values are the same reference or
 * StringUtils.isSameString accepts their keys, and hashCode is the key's hash. empty returns one
 * shared instance holding null, cast to the requested type.
 */
package com.lanvilor.types;

import app.async.LazyValue;

import app.dispatch.ActionCallback;

import androidx.appcompat.widget.LambdaGroup;
import com.lanvilor.utils.StringUtils;

/**
 * Wraps a value of any type to associate it with a string.
 */
public class KeyedValue<T> {

    private static final KeyedValue<?> EMPTY = new KeyedValue<>();

    static {
        new KeyedValue<>();
    }

    private final T value;
    private final LazyValue<String> keyLazy;

    public static Boolean valuesEqual(KeyedValue a, KeyedValue b) {
        // == compares references, so equal but distinct values fall through to the key comparison.
        return a.value == b.value || StringUtils.isSameString(a.getKey(), b.getKey());
    }

    private KeyedValue() {
        keyLazy = new LazyValue<>(new ActionCallback(this, 6));
        value = null;
    }

    private KeyedValue(T value) {
        keyLazy = new LazyValue<>(new LambdaGroup(this, 8));
        this.value = value;
    }

    public static <T> KeyedValue<T> empty() {
        return (KeyedValue<T>) EMPTY;
    }

    public static <T> KeyedValue<T> of(T value) {
        return new KeyedValue<>(value);
    }

    public String getKey() {
        return keyLazy.getValue();
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        return valuesEqual(this, (KeyedValue<?>) o);
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
