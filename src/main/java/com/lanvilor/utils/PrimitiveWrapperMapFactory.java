/*
 * Each call builds a new map from each of the eight primitive class objects, such as int.class
 * (Integer.TYPE), to its wrapper class, such as Integer.class. Void is not included, and every
 * caller gets its own mutable map.
 */
package com.lanvilor.utils;

import java.util.HashMap;
import java.util.Map;

import app.tasks2.ValueCallable;

public final class PrimitiveWrapperMapFactory implements ValueCallable<Map<Class<?>, Class<?>>> {

    public static final PrimitiveWrapperMapFactory INSTANCE = new PrimitiveWrapperMapFactory();

    @Override
    public Map<Class<?>, Class<?>> call() {
        int classFlag = ClassUtils.FLAG;
        final Map<Class<?>, Class<?>> map;
        map = new HashMap<>(8);
        map.put(Boolean.TYPE, Boolean.class);
        map.put(Character.TYPE, Character.class);
        map.put(Byte.TYPE, Byte.class);
        map.put(Short.TYPE, Short.class);
        map.put(Integer.TYPE, Integer.class);
        map.put(Long.TYPE, Long.class);
        map.put(Float.TYPE, Float.class);
        map.put(Double.TYPE, Double.class);
        return map;
    }
}
