/*
 * First-match type switch over a subject. The first whenInstanceOf whose class fits stores its
 * lookup's result, later calls are skipped, and resolve returns the stored value.
 */
package app.async;

class ResultChain<T, V> implements Resolver<T, V>, Holder<T> {
    private final T subject;
    private V value = null;
    private boolean matched;

    ResultChain(T subject) {
        this.matched = false;
        this.subject = subject;
    }

    @Override
    public T getValue() {
        return this.subject;
    }

    // The token is not consulted; an unmatched chain yields TRUE
    public V resolve(Resolver.Token<V> token) {
        if (matched == false) {
            value = (V) Boolean.TRUE;
        }
        return value;
    }

    public <T1> Resolver<T, V> whenInstanceOf(Class<T1> cls, Lookup<T1, V> lookup) {
        if (!matched && TypeMatcher.isInstance(this, cls)) {
            matched = true;
            // A lookup that returns null still sets matched, so resolve then returns null rather
            // than TRUE.
            value = lookup.get((T1) subject);
        }
        return this;
    }
}
