/*
 * Resolves a fully qualified class name to a KeyedValue holding the loaded class. Class.forName
 * also initializes that class, and any Throwable from lookup or initialization is logged and
 * turned into KeyedValue.empty().
 */
package com.lanvilor.utils;

import com.lanvilor.types.KeyedValue;

import app.tasks2.UnaryFunction;

public final class ClassForNameFunction implements UnaryFunction<String, KeyedValue<Class<?>>> {

    public static final ClassForNameFunction INSTANCE = new ClassForNameFunction();

    private ClassForNameFunction() {
    }

    @Override
    public final KeyedValue<Class<?>> apply(String arg) {
        int classFlag = ClassUtils.FLAG;
        KeyedValue<Class<?>> result;
        try {
            result = KeyedValue.of(Class.forName(arg));
        } catch (Throwable e) {
            Log.warn("ClassUtils", e);
            result = KeyedValue.empty();
        }
        return result;
    }
}
