/*
 * Stateless singleton Comparator that orders InstrumentData items by delegating to their own
 * compareTo. It casts both arguments, so items of any other type throw ClassCastException.
 */
package app.instrument;

import com.facebook.internal.instrument.InstrumentData;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class InstrumentDataComparator implements Comparator {
    public static final app.instrument.InstrumentDataComparator INSTANCE;

    @Override
    public final int compare(Object first, Object second) {
        InstrumentData data = (InstrumentData) first;
        InstrumentData other = (InstrumentData) second;
        // A null second item is rejected here by name; a null first item fails at compareTo
        // instead.
        Intrinsics.checkNotNullParameter(other, "o2");
        return data.compareTo(other);
    }

    private InstrumentDataComparator() {
    }

    static {
        INSTANCE = new app.instrument.InstrumentDataComparator();
    }
}
