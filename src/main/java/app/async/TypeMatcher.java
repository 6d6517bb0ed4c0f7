/*
 * Tests whether a holder's value is assignable to a given type; when the value is itself a Class,
 * the class it names is tested instead.
 */
package app.async;

public final class TypeMatcher<T> {
    public static boolean isInstance(Holder holder, Class cls) {
        Object value = holder.getValue();
        if (value == null) {
            return false;
        }
        Class type = value.getClass();
        // For example, value String.class tested against CharSequence.class gives true, the same
        // as value "abc".
        if (type == Class.class) {
            type = (Class) value;
        }
        return cls.isAssignableFrom(type);
    }
}
