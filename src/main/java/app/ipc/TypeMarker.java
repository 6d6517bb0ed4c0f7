/*
 * Marker annotation for types. It is kept only in source and discarded at compile time, so
 * reflection cannot read it.
 */
package app.ipc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface TypeMarker {
}
