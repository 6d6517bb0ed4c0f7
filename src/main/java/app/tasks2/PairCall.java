package app.tasks2;

public final class PairCall implements Consumer {

    public final Object first;
    public final Object second;

    @SuppressWarnings("unchecked")
    @Override
    public final void accept(Object object) {
        ((BiCallback) object).invoke(first, second);
    }

    public PairCall(Object arg1, Object arg2) {
        super();

        this.first = arg1;
        this.second = arg2;
    }

}
