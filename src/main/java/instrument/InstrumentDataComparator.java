package instrument;

import com.facebook.internal.instrument.InstrumentData;

import java.util.Comparator;

import errors.ExceptionHandler;
import util.Checks;

/**
 * Shared single instance that delegates to InstrumentData.b. Returns 0 if SyncCallbacks is
 * disabled or the delegated comparison throws.
 */
public final class InstrumentDataComparator implements Comparator {

    public static final InstrumentDataComparator INSTANCE = new InstrumentDataComparator();

    private InstrumentDataComparator() {
    }

    public final int compare(Object obj, Object obj2) {
        InstrumentData instrumentData = (InstrumentData) obj;
        InstrumentData instrumentData2 = (InstrumentData) obj2;
        SyncCallbacks syncCallbacks = SyncCallbacks.INSTANCE;
        if (ExceptionHandler.isDisabled(SyncCallbacks.class)) {
            return 0;
        }
        try {
            Checks.checkNotNull(instrumentData2, "o2");
            return instrumentData.b(instrumentData2);
        } catch (Throwable th) {
            ExceptionHandler.handleThrowable(th, SyncCallbacks.class);
            return 0;
        }
    }
}
