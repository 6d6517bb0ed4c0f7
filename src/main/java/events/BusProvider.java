package events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's single Otto event bus. Events posted off the main thread are delivered on the main
 * thread, so subscribers may touch views.
 */
public final class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    public static Bus getBus() {
        return BUS;
    }

    public static Bus get() {
        return BUS;
    }

    private static final class MainThreadBus extends Bus {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainHandler.post(() -> MainThreadBus.super.post(event));
            }
        }
    }
}
