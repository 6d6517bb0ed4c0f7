package com.lanvilor.utils;

import collection.CompactHashMap;
import collection.CompactMap;

import app.tasks2.ValueCallable;

public final class PrimitiveWrapperMapFactory implements ValueCallable<CompactMap<Class<?>, Class<?>>> {

    public static final PrimitiveWrapperMapFactory INSTANCE = new PrimitiveWrapperMapFactory();

    @Override
    public CompactMap<Class<?>, Class<?>> call() {
        int classFlag = ClassUtils.FLAG;
        final CompactMap<Class<?>, Class<?>> map;
        map = new CompactHashMap<>(8);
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
