package app.events.internal;

import android.util.Log;

import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.AppEvent;
import com.lanvilor.utils.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the app events that could not be sent yet in a file under the app's files dir, so they
 * survive until a later send. Callers load the saved events with {@link #accumulator()}, add the
 * new ones and write the whole set back with {@link #save(Accumulator)}.
 */
public final class PersistedEventsStore {

    private static final String TAG = "PersistedEventsStore";

    private static final String FILE_NAME = "app_events.persisted";

    private PersistedEventsStore() {
    }

    /**
     * The events saved so far. A missing file gives an empty accumulator; so does an unreadable
     * one, which the next save then replaces.
     */
    public static synchronized Accumulator accumulator() {
        File file = getFile();
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return (Accumulator) in.readObject();
        } catch (FileNotFoundException e) {
            return new Accumulator();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.w(TAG, "Discarding unreadable persisted events", e);
            return new Accumulator();
        }
    }

    /**
     * Replaces the saved events with the accumulator's.
     */
    public static synchronized void save(Accumulator accumulator) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(getFile())))) {
            out.writeObject(accumulator);
        }
    }

    private static File getFile() {
        return new File(AppContext.getContext().getFilesDir(), FILE_NAME);
    }

    /**
     * The events of every session, in the order they were added.
     */
    public static final class Accumulator implements Serializable {

        private static final long serialVersionUID = 1L;

        private final HashMap<AccessTokenAppIdPair, List<AppEvent>> events = new HashMap<>();

        public synchronized void add(AccessTokenAppIdPair key, List<AppEvent> appEvents) {
            List<AppEvent> list = events.get(key);
            if (list == null) {
                list = new ArrayList<>();
                events.put(key, list);
            }
            list.addAll(appEvents);
        }
    }
}
