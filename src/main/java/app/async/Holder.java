/*
 * Read access to one value, used by TypeMatcher and the chain classes.
 */
package app.async;

interface Holder<T> {
    T getValue();
}
