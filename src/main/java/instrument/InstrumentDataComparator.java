/*
 * Orders InstrumentData objects for sorting by delegating to their compareTo, guarded by the SDK's
 * crash shield. A single shared instance is exposed and the constructor is private.
 */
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

    public final int compare(Object first, Object second) {
        InstrumentData instrumentData = (InstrumentData) first;
        InstrumentData other = (InstrumentData) second;
        ANRHandler anrHandler = ANRHandler.INSTANCE;
        // Checked before touching the data, so a flagged handler makes every pair compare equal.
        if (CrashShieldHandler.isObjectCrashing(ANRHandler.class)) {
            return 0;
        }
        try {
            Intrinsics.checkNotNullParameter(other, "o2");
            return instrumentData.compareTo(other);
        } catch (Throwable th) {
            // Reports the failure against ANRHandler, which can lead later calls to take the early
            // return above.
            CrashShieldHandler.handleThrowable(th, ANRHandler.class);
            return 0;
        }
    }
}
