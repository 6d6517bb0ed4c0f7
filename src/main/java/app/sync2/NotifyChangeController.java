/*
 * Coalesces content-change notifications so each URI goes through PackageUtils.notifyChange at
 * most once per 500 ms. notifyChanges hands the URIs to a non-UI thread, where
 * scheduleNotifications widens them with related URIs, marks each one pending in the shared
 * uriStates map and opens wakeSignal. One daemon thread blocks on that signal. It sends pending
 * URIs whose last send is at least 500 ms old, drops entries that stayed idle, and sleeps 500 ms
 * between passes. startNotifyThread must run once before anything is sent, and
 * DefaultNotifyChangeController.obtain does this.
 */
package app.sync2;

import android.content.Context;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.ContentUriMatcher;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.UserUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class NotifyChangeController {
    /**
     * Started only by startNotifyThread and interrupted by finalize.
     */
    private final Thread notifyThread;
    /**
     * Holds per-URI send state shared by the scheduling threads and the notify thread. A missing
     * entry means nothing is pending or was recently sent for that URI.
     */
    private final ConcurrentHashMap<Uri, UriState> uriStates;
    /**
     * Opened when work is queued and closed by the notify thread once the map is empty, so the
     * thread waits instead of looping.
     */
    private final ConditionVariable wakeSignal;

    public NotifyChangeController() {
        this.wakeSignal = new ConditionVariable(false);
        this.uriStates = new ConcurrentHashMap<>(128);
        this.notifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Checked once per pass, before waiting. An interrupt during Thread.sleep
                        // below also ends the loop, through the InterruptedException catch.
                        if (NotifyChangeController.this.notifyThread.isInterrupted()) {
                            return;
                        }

                        wakeSignal.block();
                        // One timestamp is taken per pass, so every URI sent in this pass records
                        // the same time. uptimeMillis is used because it does not jump when the
                        // wall clock is changed.
                        long currentTime = SystemClock.uptimeMillis();
                        // A ConcurrentHashMap key-set iterator allows entries to be added or
                        // removed during the walk, so schedulers can keep writing while this runs.
                        Iterator<Uri> iter = uriStates.keySet().iterator();

                        while (iter.hasNext()) {
                            Uri uri = iter.next();
                            UriState state = uriStates.get(uri);
                            if (state != null) {
                                // A new entry has lastNotifyTime 0, so its delta is the whole
                                // uptime. For example, at uptime 120000 the delta is 120000, so
                                // the entry is sent on the first pass.
                                long delta = Math.abs(currentTime - state.lastNotifyTime.get());
                                // A Uri is notified at most once per 500 ms; idle entries are dropped
                                if (delta >= 500) {
                                    // pending is cleared before the send. A schedule that arrives
                                    // during notifyChange sets it back to true and is sent on a
                                    // later pass instead of being lost.
                                    if (state.pending.compareAndSet(true, false)) {
                                        PackageUtils.notifyChange(uri);
                                        state.lastNotifyTime.set(currentTime);
                                    } else {
                                        // The entry is removed only if pending is still false
                                        // inside the atomic compute, so a scheduler that set it in
                                        // between keeps the entry. For example, after a send at
                                        // t=1000 with no new schedule, at t=1500 the delta is 500
                                        // and pending is false, so the entry is removed.
                                        uriStates.computeIfPresent(uri, (key, value) -> value.pending.get() ? value : null);
                                    }
                                }
                            }
                        }

                        // The code closes the signal and then checks again. If a scheduler added
                        // an entry and opened the signal between the first size check and close,
                        // the second check reopens it so that work is not left waiting.
                        if (uriStates.size() == 0) {
                            wakeSignal.close();
                            if (uriStates.size() != 0) {
                                wakeSignal.open();
                            }
                        } else {
                            // This throttles passes while entries remain. A URI scheduled right
                            // after its send waits for a pass at which 500 ms have gone by since
                            // that send.
                            Thread.sleep(500);
                        }
                    }
                } catch (InterruptedException ignored) {
                    // Thread stopped
                }
            }
        }, "NotifyChangeController.notifyThread");
    }

    /**
     * Every input URI adds the favourites, grouped history, history and feed view URIs. Inputs
     * whose match code is 5, 6, 7, 8 or 44 also add the contents URI of their second path segment.
     * When that segment equals UserUtils.getPackageData(), the app_root_folder_id contents URI is
     * added as well.
     */
    public static void scheduleNotifications(NotifyChangeController controller, ArrayList<Uri> uris) {
        // The set starts from the inputs, so each input URI is also notified, and duplicates
        // collapse into one entry.
        HashSet<Uri> fillAll = new HashSet<>(uris);

        for (Uri notifyUri : uris) {
            switch(ContentUriMatcher.getInstance().match(notifyUri)) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 44:
                    // This expects the matched URIs to have at least two path segments; get(1)
                    // throws on a shorter path.
                    String folderId = notifyUri.getPathSegments().get(1);
                    if (!TextUtils.isEmpty(folderId)) {
                        if (TextUtils.equals(folderId, UserUtils.getPackageData())) {
                            fillAll.add(CloudContract.FolderUris.getFolderContentsUri("app_root_folder_id"));
                        }

                        fillAll.add(CloudContract.FolderUris.getFolderContentsUri(folderId));
                    }
                    // fall through
                default:
                    fillAll.add(CloudContract.Favourites.getFavouritesUri());
                    fillAll.add(CloudContract.GroupedHistory.getGroupedHistoryUri());
                    fillAll.add(CloudContract.History.getHistoryUri());
                    fillAll.add(CloudContract.FeedView.getFeedViewUri());
            }
        }

        Iterator<Uri> iterator = fillAll.iterator();

        while(iterator.hasNext()) {
            Uri uri = iterator.next();
            UriState state = controller.uriStates.get(uri);
            // A new UriState starts pending, with lastNotifyTime 0. For an existing state, pending
            // is set back to true. If the notify thread removed the entry after the get above,
            // putIfAbsent puts the same, now pending, state back so the change is not dropped.
            if (state == null) {
                UriState newState = new UriState();
                controller.uriStates.put(uri, newState);
            } else {
                state.pending.compareAndSet(false, true);
                controller.uriStates.putIfAbsent(uri, state);
            }
        }
        // Opened only after all entries are written, so the woken thread sees all of them.
        controller.wakeSignal.open();
    }

    /**
     * This is synchronized on the class, which serialises the lazy creation in
     * DefaultNotifyChangeController.obtain for callers that go through this method.
     */
    public static synchronized NotifyChangeController getInstance() {
        Context context = PackageUtils.getAppContext();
        NotifyChangeController instance = DefaultNotifyChangeController.obtain(context);
        return instance;
    }

    /**
     * Single-URI form of notifyChanges, going through the same copy and background scheduling.
     */
    public void notifyChange(Uri notifyUri) {
        ArrayList<Uri> contentUris = new ArrayList<>();
        contentUris.add(notifyUri);
        this.notifyChanges(contentUris);
    }

    @Override
    protected void finalize() throws Throwable {
        // Opening the signal after the interrupt wakes a thread that is waiting in block().
        this.notifyThread.interrupt();
        this.wakeSignal.open();
        super.finalize();
    }

    public void notifyChanges(Collection<Uri> uris) {
        // An empty collection is ignored. The URIs are copied so that later changes to the
        // caller's collection do not affect the queued work.
        if (uris.size() > 0) {
            ArrayList<Uri> contentUris = new ArrayList<>(uris);
            PackageUtils.runInNotUIThread(() -> scheduleNotifications(this, contentUris));
        }
    }

    protected void startNotifyThread() {
        // Made a daemon so the thread does not keep the process alive. Calling this a second time
        // throws IllegalThreadStateException from Thread.start.
        this.notifyThread.setDaemon(true);
        this.notifyThread.start();
    }

    /**
     * lastNotifyTime is the uptime of the last send, and 0 before the first send. pending is true
     * while a change is waiting to be sent.
     */
    private static class UriState {
        final AtomicLong lastNotifyTime;
        final AtomicBoolean pending;

        private UriState() {
            this.lastNotifyTime = new AtomicLong(0L);
            this.pending = new AtomicBoolean(true);
        }
    }
}
