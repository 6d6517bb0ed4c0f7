/*
 * Stores the value it receives and then hands itself to the producer, so the producer reads the
 * result through this object.
 */
package app.tasks2;

import android.content.Intent;

import java.util.ArrayList;

public class Result<T> implements Consumer<T> {

    public ArrayList<String> messages = null;

    private final Producer<T> producer;
    private T value;

    public Result(Producer<T> producer) {
        super();
        this.producer = producer;
    }

    @Override
    public void accept(T value) {
        this.value = value;
        producer.produce(this);
    }

    static {
        new Intent();
    }

}
