/*
 * Small helpers: an equality test that accepts nulls, and a builder that renders an object as its
 * simple class name followed by name=value pairs in braces.
 */
package app.gms;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ObjectHelper {

    public static ObjectHelper.ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object);
    }

    /**
     * a == b also covers both being null. A null a with a non-null b gives false; otherwise
     * a.equals(b) decides.
     */
    public static boolean equal(Object a, Object b) {
        if (a == b) {
            return true;
        } else if (a == null) {
            return false;
        } else if (a.equals(b)) {
            return true;
        } else {
            return false;
        }
    }

    public static final class ToStringHelper {

        private final Object instance;
        private final List valuePairs;

        ToStringHelper(Object instance) {
            Objects.requireNonNull(instance, "null reference");
            this.instance = instance;
            this.valuePairs = new ArrayList();
        }

        public ObjectHelper.ToStringHelper add(String name, Object obj) {
            // Each pair is turned into text at once, so later changes to obj do not show; a null
            // value prints as null.
            this.valuePairs.add(name + "=" + obj);
            return this;
        }

        @Override
        public String toString() {
            // Two pairs on a class Foo, id 7 and name null, give Foo{id=7, name=null}; with no
            // pairs the result is Foo{}.
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.instance.getClass().getSimpleName());
            builder.append('{');
            int size = this.valuePairs.size();

            for(int i = 0; i < size; ++i) {
                builder.append((String)this.valuePairs.get(i));
                if (i < size - 1) {
                    builder.append(", ");
                }
            }

            builder.append('}');
            return builder.toString();
        }

    }
}
