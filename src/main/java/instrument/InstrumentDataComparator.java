package instrument;

import com.facebook.internal.instrument.InstrumentData;

import java.util.Comparator;

import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared single instance that delegates to InstrumentData.compareTo. Returns 0 if ANRHandler is
 * disabled or the delegated comparison throws.
 */
public final class InstrumentDataComparator implements Comparator {

    public static final InstrumentDataComparator INSTANCE = new InstrumentDataComparator();

    private InstrumentDataComparator() {
    }

    public final int compare(Object obj, Object obj2) {
        InstrumentData instrumentData = (InstrumentData) obj;
        InstrumentData instrumentData2 = (InstrumentData) obj2;
        ANRHandler syncCallbacks = ANRHandler.INSTANCE;
        if (CrashShieldHandler.isObjectCrashing(ANRHandler.class)) {
            return 0;
        }
        try {
            Intrinsics.checkNotNullParameter(instrumentData2, "o2");
            return instrumentData.compareTo(instrumentData2);
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, ANRHandler.class);
            return 0;
        }
    }
}
