/*
 * Registers broadcast receivers for an owner object and ties their lifetime to that owner.
 * register wraps the producer in a Result and builds a ReceiverWrapper that holds the owner only
 * weakly. It records the receiver under the owner in a WeakHashMap and registers it for the given
 * actions. Once the owner is collected, its entry can drop out of the map, and the ReceiverRef
 * finalizer then unregisters the receiver. subscribe moves a single-action registration onto the
 * service queue.
 */
package app.async;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import app.tasks2.Producer;
import app.tasks2.Result;

import com.lanvilor.utils.AppContext;
import com.lanvilor.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

public class LocalReceivers {
    private static final WeakHashMap<Object, List<ReceiverRef>> listenersByOwner = new WeakHashMap<>();

    public LocalReceivers() {
    }

    public static void register(Producer producer, Object receiverKey, boolean removeOnConsume, boolean ignoreOtherMessages, String[] actions) {
        Result result = new Result<>(producer);
        WeakReference ownerRef = new WeakReference<>(receiverKey);
        ReceiverWrapper receiver = new ReceiverWrapper(ownerRef, result, removeOnConsume);
        ArrayList messages;
        // With ignoreOtherMessages set, the callback keeps a mutable copy of the actions, and the
        // wrapper fires only after every listed action has arrived; for example, actions {A, B}
        // need both A and B before the callback runs.
        if (ignoreOtherMessages) {
            messages = new ArrayList(Arrays.asList(actions));
            result.messages = messages;
        }
        WeakHashMap<Object, List<ReceiverRef>> byOwner = listenersByOwner;
        synchronized (byOwner) {
            List<ReceiverRef> listenersByReceiver = byOwner.get(receiverKey);
            if (listenersByReceiver == null) {
                listenersByReceiver = new ArrayList<>();
                byOwner.put(receiverKey, listenersByReceiver);
            }

            listenersByReceiver.add(new ReceiverRef(receiver));
        }

        // Empty action strings are left out of the filter.
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            if (StringUtils.isNotEmpty(action)) {
                filter.addAction(action);
            }
        }

        AppContext.getDefaultHelper().registerReceiver(receiver, filter);
    }

    public static <T> void subscribe(T receiver, String action, Producer<T> callback) {
        final String[] actions = new String[]{action};
        Threads.executeOnServiceQueue(() -> register(callback, receiver, false, false, actions));
    }

    private static class ReceiverRef {
        private final BroadcastReceiver receiver;

        ReceiverRef(BroadcastReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        protected void finalize() throws Throwable {
            AppContext.getDefaultHelper().unregisterReceiver(this.receiver);
            super.finalize();
        }
    }
}
