/*
 * Holds two values and, when the accepted object is a BiCallback, invokes it with those two values
 * in order.
 */
package app.tasks2;

public final class PairCall implements Consumer {

    public final Object first;
    public final Object second;

    @SuppressWarnings("unchecked")
    @Override
    public final void accept(Object object) {
        ((BiCallback) object).invoke(first, second);
    }

    public PairCall(Object first, Object second) {
        super();

        this.first = first;
        this.second = second;
    }

}
