/*
 * Reflection helpers backed by caches. Class lookup by name and class names go through
 * CachingLoader instances, and getOrCreate keeps one instance per class in a concurrent map.
 * getOrCreate calls instantiate, which first tries a public getInstance method matching the
 * arguments through findMethod. If that fails, instantiate falls back to construct, which picks
 * the first declared constructor whose parameters accept the arguments. isAssignable, used by both
 * matchers, treats a primitive and its wrapper as compatible through a lazily built map.
 */
package com.lanvilor.utils;

import app.tasks2.CachingLoader;
import app.async.LazyValue;
import com.lanvilor.types.KeyedValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassUtils {

    public static final int FLAG = 0;
    public static final int INIT_MARKER = 0;

    /**
     * Keyed by class name; forName unwraps the KeyedValue, so a name whose loaded value is null
     * yields null.
     */
    private static final CachingLoader<String, KeyedValue<Class<?>>> classCacheByName = new CachingLoader<>(ClassForNameFunction.INSTANCE);
    /**
     * Holds one shared instance per class and is filled only by getOrCreate; 64 is just the
     * initial capacity.
     */
    private static final Map<Class<?>, Object> instanceCache = new ConcurrentHashMap<>(64);

    /**
     * Built on first use by isSameOrWrapperOf; maps a primitive class to the class paired with it.
     */
    private static final LazyValue<Map<Class<?>, Class<?>>> primitiveToWrapper = new LazyValue<>(PrimitiveWrapperMapFactory.INSTANCE);

    private static final CachingLoader<Class<?>, String> classNameCache;
    static {
        final CachingLoader<Class<?>, String> cache = new CachingLoader<>(SimpleClassNameFunction.INSTANCE);
        cache.setDirectLoad(true);
        classNameCache = cache;
    }

    /**
     * The result is cast unchecked to Class<T>, so a wrong T fails only where the caller uses the
     * class.
     */
    public static <T> Class<T> forName(String className) {
        return castOrNull(classCacheByName.get(className).getValue());
    }

    public static String getClassName(Class<?> clazz) {
        return classNameCache.get(clazz);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T>[] getArgTypes(Object... args) {
        Class<T>[] argTypes = null;
        if (ArrayUtils.isArrayNotEmpty(args)) {
            argTypes = new Class[args.length];
            for (int n = 0; n < args.length; ++n) {
                argTypes[n] = args[n] != null ? (Class<T>) args[n].getClass() : null;
            }
        }
        return argTypes;
    }

    /**
     * Double-checked locking: the lock-free read serves the common case, and the second read under
     * the class's monitor keeps two threads from both creating an instance. args matter only on
     * the first call for a class; later calls return the cached object whatever they pass. A
     * creation failure is logged, rethrown as IllegalArgumentException, and nothing is cached.
     */
    public static <T> T getOrCreate(final Class<T> clazz, Object... args) {
        T result = castOrNull(instanceCache.get(clazz));
        if (result == null) {
            synchronized (clazz) {
                result = castOrNull(instanceCache.get(clazz));
                if (result == null) {
                    try {
                        instanceCache.put(clazz, result = instantiate(clazz, args));
                    } catch (Exception e) {
                        Log.error("ClassUtils", e);
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true as soon as one target accepts classOrPrim. The first target that is not
     * assignable but has a primitive on either side ends the loop with the wrapper check. Example:
     * isAssignable(Integer.class, int.class) fails isAssignableFrom and then returns whether the
     * map pairs int with Integer. A null classOrPrim gives false.
     */
    public static boolean isAssignable(Class<?> classOrPrim, Class<?>... classOrWrapper) {
        if (classOrPrim != null) {
            for (Class<?> clazz : classOrWrapper) {
                boolean assignable = clazz.isAssignableFrom(classOrPrim);
                if (assignable) {
                    return true;
                } else if (clazz.isPrimitive()) {
                    return isSameOrWrapperOf(clazz, classOrPrim);
                } else if (classOrPrim.isPrimitive()) {
                    return isSameOrWrapperOf(classOrPrim, clazz);
                }
            }
        }
        return false;
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    private static boolean isSameOrWrapperOf(Class<?> primitive, Class<?> wrapper) {
        return primitive == wrapper
                || wrapper == primitiveToWrapper.getValue().get(primitive);
    }

    /**
     * Picks the first declared constructor, in the order the runtime lists them, that has the same
     * parameter count and whose parameters accept each argument.
     */
    public static <T> T construct(Class<T> clazz, Object... args) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {

        Class<T>[] argTypes = getArgTypes(args);

        Constructor<T> ctor;
        if (argTypes != null && argTypes.length > 0) {
            //noinspection unchecked
            final Constructor<T>[] ctore = (Constructor<T>[]) clazz.getDeclaredConstructors();
            for(int j = 0, size = ctore.length ; j < size ; j++) {
                final Constructor<T> constructor = ctore[j];
                final Class<?>[] parameterTypes = constructor.getParameterTypes();
                if (parameterTypes.length == argTypes.length) {
                    boolean isAssignable = true;
                    for (int i = 0; i < parameterTypes.length; i++) {
                        // A null argument cannot fill a primitive parameter; a non-null argument
                        // must pass isAssignable, so an Integer matches an int parameter.
                        if (argTypes[i] == null ? parameterTypes[i].isPrimitive() : !isAssignable(argTypes[i], parameterTypes[i])) {
                            isAssignable = false;
                            break;
                        }
                    }
                    if (isAssignable) {
                        return constructor.newInstance(args);
                    }
                }
            }
            // No loose match was found, so look up the exact runtime types; this throws
            // NoSuchMethodException when no such constructor exists.
            ctor = clazz.getDeclaredConstructor(argTypes);
        } else {
            // With no arguments argTypes is null, which selects the no-argument constructor.
            ctor = clazz.getDeclaredConstructor(argTypes);
        }
        return ctor.newInstance(args);
    }


    /**
     * getInstance is invoked with clazz as the receiver, which Method.invoke ignores for a static
     * method. If getInstance is missing or returns null, construct builds a new object; any other
     * reflection failure from getInstance propagates.
     */
    public static <T> T instantiate(Class<T> clazz, Object... args) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {

        T result = null;
        try {
            final Class<T>[] argTypes = getArgTypes(args);
            final Object instance = findMethod(clazz, "getInstance", argTypes)
                .invoke(clazz, args);
            result = castOrNull(instance);
        } catch (NoSuchMethodException e) {
            Log.warn("ClassUtils", e.getMessage(), "; Create new instance.");
        }

        return result != null ? result : ClassUtils.construct(clazz, args);
    }

    /**
     * Tries an exact public match, inherited methods included, first. On failure it scans every
     * public method with the same name and parameter count, where a null entry in paramTypes
     * matches any parameter, even a primitive one. With no paramTypes, only a public no-argument
     * method is returned.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) throws
            NoSuchMethodException {
        if (ArrayUtils.isArrayEmpty(paramTypes)) {
            return clazz.getMethod(methodName);
        } else {
            try {
                return clazz.getMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                // Fall back to a public method whose parameters accept the given types
                final Method[] methods = clazz.getMethods();
                for (int m = 0, count = methods.length; m < count; ++m) {
                    final Method method = methods[m];
                    if (StringUtils.isSameString(method.getName(), methodName)) {
                        boolean found = true;
                        final Class<?>[] mParamTypes = method.getParameterTypes();
                        if (mParamTypes.length == paramTypes.length) {
                            for (int i = 0; i < mParamTypes.length; ++i) {
                                if (paramTypes[i] == null || isAssignable(paramTypes[i], mParamTypes[i])) {
                                    continue;
                                }
                                found = false;
                                break;
                            }
                            if (found) {
                                return method;
                            }
                        }
                    }
                }
                throw new NoSuchMethodException(
                        StringUtils.concatStrings("Method ", methodName, " not found in class ", clazz.getName()));
            }
        }
    }

    /**
     * Returns true only when the field was found on the class itself and was set; getDeclaredField
     * does not search superclasses. The write uses a null receiver, so the field must be static.
     * Lookup failures are logged as warnings and set failures as errors.
     */
    public static boolean setStaticField(String className, String fieldName, Object value) {
        Field field = null;
        final Class<?> clazz = ClassUtils.forName(className);
        if (clazz != null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                if (field != null && !field.isAccessible()) {
                    field.setAccessible(true);
                }
            } catch (Throwable e) {
                Log.warn("ClassUtils", e);
            }
        }

        if (field != null) {
            try {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                field.set(null, value);
                return true;
            } catch (Throwable e) {
                Log.error("ClassUtils", e);
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <T> T castOrNull(Object value) {
        return value == null ? null : (T) value;
    }

}
