/*
 * Tracks whether the device has a working network path to a set of API hosts and publishes that
 * state to bound clients. Connectivity broadcasts, resetConnection and removeApiHost all lead into
 * scheduleUpdate. scheduleUpdate queues deduplicated ConnectionStateTask runs on one shared worker
 * thread, and each run probes the registered hosts and seed domains, caches live addresses and
 * records the connection type through setConnectionState. That method is the only writer of the
 * type: it opens stateReady when the type first leaves -3, so callers blocked in isStateKnown or
 * awaitStateKnown can proceed, and it broadcasts each change through the listener's executor
 * context.
 */
package com.lanvilor.sdk.client;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.net2.ApiPinger;
import app.net2.ValueFlag;
import org.androidannotations.api.BackgroundExecutor;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionMonitorService extends Service {
    private IBinder binder = new LocalBinder();

    private static final String TAG = "ConnectionMonitor";

    // -3: state not known yet, -2: no working connection, otherwise the network type
    private final AtomicInteger connectionType = new AtomicInteger(-3);
    /**
     * Recorded alongside connectionType; the two change together only inside setConnectionState.
     */
    private final AtomicInteger connectionSubtype = new AtomicInteger(-3);
    /**
     * Derived from type and subtype in setConnectionState: true only for the listed types, or for
     * type 0 with one of the listed subtypes.
     */
    private final AtomicBoolean online = new AtomicBoolean(false);
    /**
     * Held true for the whole of updateConnectionState, so an overlapping call does nothing
     * instead of probing in parallel.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Keys of queued update tasks, guarded by its own monitor; the key all_api_hosts stands for a
     * full update requested with a null host.
     */
    private final HashSet<String> pendingUpdates = new HashSet<>(8);
    /**
     * Opened when the type first leaves -3 and closed when it returns to -3; the blocking waits in
     * isStateKnown and awaitStateKnown wait on it.
     */
    private final ConditionVariable stateReady = new ConditionVariable(false);
    /**
     * Last address found live for each host name; storing a null address removes the entry
     * instead.
     */
    private final ConcurrentHashMap<String, InetAddress> hostAddresses = new ConcurrentHashMap<>(8);
    /**
     * Registered hosts keyed by ValueFlag.getValue(); every flagged entry must answer for
     * checkAllHosts to report success.
     */
    private final ConcurrentHashMap<String, ValueFlag> apiHosts = new ConcurrentHashMap<>(8);

    /**
     * Set once resolveApiHost finds a live seed domain; while it is set, updateConnectionState
     * skips the host-specific check and checkAllHosts.
     */
    private final AtomicBoolean apiAvailable = new AtomicBoolean(false);

    private BroadcastReceiver connectivityReceiver;
    private ConnectivityManager connectivityManager;

    /**
     * Host name taken from the live seed domain; it becomes the alternate domain, without its
     * first four characters, in setHostAddress.
     */
    private String currentHost = null;

    public interface ConnectionListener {
        void onConnected();
    }

    private ConnectionListener listener = null;

    /**
     * Returned from onBind; callers in this package reach the service instance through getService.
     */
    public class LocalBinder extends Binder {
        ConnectionMonitorService getService() {
            return ConnectionMonitorService.this;
        }
    }

    /**
     * One core and one maximum thread over an unbounded queue, so update tasks run one at a time
     * in submission order.
     */
    private static class UpdateExecutor extends ThreadPoolExecutor {
        UpdateExecutor() {
            // Static fields initialize in textual order, so threadFactory and taskQueue already
            // exist when updateExecutor is built below.
            super(1, 1, 0, TimeUnit.SECONDS, taskQueue, threadFactory);
        }
    }

    protected static class UpdateThreadFactory implements java.util.concurrent.ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, UpdateThreadFactory.class.getName() + " UpdateConnectionStateTask #" + counter.getAndIncrement());
        }
    }

    private static final ThreadFactory threadFactory = new UpdateThreadFactory();
    private static final LinkedBlockingDeque<Runnable> taskQueue = new LinkedBlockingDeque<>();
    /**
     * Static, so every instance of this service shares one worker thread and one queue.
     */
    private static final UpdateExecutor updateExecutor = new UpdateExecutor();

    /**
     * Keeps the current host if its cached address still answers a ping. Otherwise it tries the
     * seed domains, each prefixed with api., in random order and adopts the first one with a live
     * address. Returns false when none answers or any step throws.
     */
    private boolean resolveApiHost() {
        try {
            String currentHost = this.currentHost;
            if (!TextUtils.isEmpty(currentHost)) {
                InetAddress addr = getHostAddress(currentHost);
                if (addr != null) {
                    if (ApiPinger.pingHost(addr)) {
                        return true;
                    }
                }
            }
            // Collections.shuffle below writes to this list, so it must be modifiable; an
            // UnsupportedOperationException would be caught and the method would return false.
            List<String> seeds = com.google.firebase.MergedHelpers.getSeedDomains(getApplicationContext());
            if (seeds.size() > 0) {
                Collections.shuffle(seeds);
                for (String host : seeds) {
                    InetAddress addr = ApiPinger.findLiveIp("api." + host);
                    if (addr != null) {
                        // currentHost is assigned before setHostAddress, so the alternate domain
                        // pushed there comes from the new host name.
                        this.currentHost = addr.getHostName();
                        apiAvailable.set(true);
                        setHostAddress(this.currentHost, addr);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Pings the cached address first, and only when there is none or it fails does it look up a
     * live address and cache it. Returns false when both fail, and leaves any earlier cache entry
     * in place.
     */
    private boolean checkHost(String host) {
        InetAddress addr = getHostAddress(host);
        if (addr != null) {
            if (ApiPinger.pingHost(addr)) {
                return true;
            }
        }
        addr = ApiPinger.findLiveIp(host);
        if (addr != null) {
            setHostAddress(host, addr);
            return true;
        }
        return false;
    }

    /**
     * Checks every registered host in parallel on BackgroundExecutor and returns true when no
     * flagged host failed; an empty host map returns false. Unflagged hosts are counted before
     * their check runs, so their results never change the return value or lengthen the wait.
     */
    private boolean checkAllHosts() {
        if (apiHosts.size() > 0) {
            final Collection<ValueFlag> valueFlagCollection = apiHosts.values();
            final AtomicBoolean allAvailable = new AtomicBoolean(true);
            final AtomicInteger checkedCount = new AtomicInteger(0);
            for (final ValueFlag apiHost : valueFlagCollection) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (apiHost.isFlag()) {
                            if (!checkHost(apiHost.getValue())) {
                                allAvailable.set(false);
                            }
                            checkedCount.incrementAndGet();
                        } else {
                            checkedCount.incrementAndGet();
                            checkHost(apiHost.getValue());
                        }
                    }
                });
            }
            // Wait until every host is checked or a required one is unreachable
            while (allAvailable.get() && checkedCount.get() < valueFlagCollection.size()) {
                // Polls every 100 ms; once a flagged host fails, the loop exits at the next poll
                // without waiting for the rest.
                SystemClock.sleep(100);
            }
            if (allAvailable.get()) {
                apiAvailable.set(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when type or subtype differs from the recorded pair. Example: going from
     * -3 to type 1 with subtype 0 sets online, opens stateReady, broadcasts both values and
     * returns true; the same call repeated returns false and sends nothing.
     */
    private synchronized boolean setConnectionState(int type, int subtype) {
        boolean changed = true;
        if (connectionType.get() == type && connectionSubtype.get() == subtype) {
            changed = false;
        } else {
            int old = connectionType.get();
            Log.d(TAG, String.format("Connection state changed: %d -> %d", old, type));
            connectionType.set(type);
            connectionSubtype.set(subtype);
            switch (type) {
                case -3:
                case -2:
                    online.set(false);
                    break;
                case -1:
                    online.set(false);
                    break;
                case 0:
                    switch (subtype) {
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            online.set(true);
                            break;
                        default:
                            online.set(false);
                            break;
                    }
                    break;
                case 1:
                case 9:
                case 17:
                    online.set(true);
                    break;
                case 7:
                case 16:
                default:
                    online.set(false);
            }
            // Only a move into or out of -3 touches stateReady, so moves between -2 and a real
            // type leave waiting callers released.
            if (old == -3 && type != -3) {
                stateReady.open();
            } else if (old != -3 && type == -3) {
                stateReady.close();
            }
        }
        if (changed) {
            ConnectionListener listener = this.listener;
            if (listener != null) {
                // Any listener that is not a RequestExecutor.ApiConnectionListener fails here with
                // ClassCastException.
                RequestExecutor.ApiConnectionListener callback = (RequestExecutor.ApiConnectionListener) listener;
                // Sent only when the state changed and a listener is set, through the listener
                // executor's context.
                Intent intent = new Intent("connection_4shared_state_changed");
                intent.putExtra("connection_4shared_type", type);
                intent.putExtra("connection_4shared_subtype", subtype);
                LocalBroadcastManager.getInstance(callback.getExecutor().context).sendBroadcast(intent);
            }
        }
        return changed;
    }

    /**
     * Shares its monitor with getHostAddress, so the read, compare and write happen as one step.
     * It does nothing when the address is unchanged. Otherwise it stores or removes the address
     * and, if a listener is set, pushes an alternate domain derived from currentHost rather than
     * from the host argument, or null when currentHost is empty.
     */
    private synchronized void setHostAddress(String host, final InetAddress addr) {
        InetAddress old = getHostAddress(host);
        if (old == null || !old.equals(addr)) {
            Log.d(TAG, String.format("Live API host for %s changed: %s", host, addr != null ? addr.getHostAddress() : "offline"));
            if (addr != null) {
                hostAddresses.put(host, addr);
            } else {
                hostAddresses.remove(host);
            }
            ConnectionListener listener = this.listener;
            if (listener != null) {
                RequestExecutor.ApiConnectionListener callback = (RequestExecutor.ApiConnectionListener) listener;
                if (this.currentHost != null) {
                    String apiHost = this.currentHost;
                    if (!TextUtils.isEmpty(apiHost)) {
                        // Strip the "api." prefix from the host name
                        callback.getExecutor().settings.setAlternateDomain(apiHost.startsWith("api") ? apiHost.substring(4) : apiHost);
                        return;
                    }
                }
                callback.getExecutor().settings.setAlternateDomain(null);
            }
        }
    }

    /**
     * Keyed by the ValueFlag value, so registering the same value again replaces the earlier
     * entry.
     */
    public void addApiHost(ValueFlag host) {
        apiHosts.put(host.getValue(), host);
    }

    /**
     * With no hosts, updateConnectionState returns early and connectivity broadcasts stop
     * scheduling updates.
     */
    public void clearApiHosts() {
        apiHosts.clear();
    }

    public String getCurrentHost() {
        return currentHost;
    }

    public int getConnectionType() {
        return connectionType.get();
    }

    public synchronized InetAddress getHostAddress(String host) {
        return hostAddresses.get(host);
    }

    /**
     * Leaves the entry in apiHosts. For a registered host it drops the cached address and
     * schedules a recheck of that host. For a flagged host it first resets the state to -3, which
     * closes stateReady until a later update records a type.
     */
    public void removeApiHost(String host) {
        if (!apiHosts.containsKey(host)) return;
        ValueFlag valueFlag = apiHosts.get(host);
        if (valueFlag != null && valueFlag.isFlag()) {
            setConnectionState(-3, -3);
        }
        setHostAddress(host, null);
        scheduleUpdate(host);
    }

    public boolean hasApiHost(String host) {
        return apiHosts.containsKey(host);
    }

    /**
     * Reports whether the host is registered with its flag set; it does not probe reachability.
     */
    public boolean isApiHostAvailable(String host) {
        ValueFlag valueFlag = apiHosts.get(host);
        return valueFlag != null && valueFlag.isFlag();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (apiHosts.size() > 0) {
                    scheduleUpdate(null);
                }
            }
        };
        registerReceiver(connectivityReceiver, intentFilter);

        // The type starts at -3, so this call changes nothing and sends no broadcast; the update
        // scheduled next records the first real state.
        setConnectionState(-3, -3);
        scheduleUpdate(null);

        Log.d(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        // The null check together with the reset below keeps a second call from unregistering
        // twice.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        Log.d(TAG, "Service destroyed");

        super.onDestroy();
    }

    /**
     * Returns false while the state is -3 or -2. Otherwise a host is ready when the seed-domain
     * API is available, when the host is not registered, or when a live address for it is cached.
     * With awaitReady true the call may block until a first state is recorded.
     */
    public boolean isHostReady(String host, boolean awaitReady) {
        if (isStateKnown(awaitReady)) {
            if (isApiAvailable() || !apiHosts.containsKey(host)) {
                return true;
            } else {
                return getHostAddress(host) != null;
            }
        }
        return false;
    }

    /**
     * Returns whether a working connection is recorded, so a type of -2 yields false. With load
     * true it blocks on stateReady and checks again, and if the state has fallen back to -3 in
     * between it blocks again.
     */
    public boolean isStateKnown(boolean load) {
        int type = connectionType.get();
        if (type != -3) {
            return type != -2;
        } else if (load) {
            stateReady.block();
            return isStateKnown(true);
        } else {
            return false;
        }
    }

    /**
     * Caches are cleared only when the state actually moves to -3; if it was already -3 they are
     * kept. A full update is scheduled in both cases.
     */
    public void resetConnection() {
        if (setConnectionState(-3, -3)) {
            synchronized (this) {
                hostAddresses.clear();
            }
            apiAvailable.set(false);
            currentHost = null;
        }
        scheduleUpdate(null);
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * A pending full update absorbs every request, and a pending request for the same host absorbs
     * a repeat; a request for one host does not block a later full update. Example:
     * scheduleUpdate("a") called twice queues one task, and its key stays until
     * updateConnectionState's finally block removes it.
     */
    public void scheduleUpdate(String host) {
        synchronized (pendingUpdates) {
            if (pendingUpdates.contains("all_api_hosts")
                    || (host != null && pendingUpdates.contains(host))) {
                return;
            }
            pendingUpdates.add(host != null ? host : "all_api_hosts");
            ConnectionStateTask task = new ConnectionStateTask(host);
            updateExecutor.execute(task);
        }
    }

    /**
     * Runs on the update thread. The listener's onConnected is called before any probing, and the
     * finally block frees the pending key even on an early return.
     */
    protected void updateConnectionState(String host) {
        if (updating.compareAndSet(false, true)) {
            Log.d(TAG, "Update connection state started");
            try {
                ConnectionListener listener = this.listener;
                if (listener != null) {
                    listener.onConnected();
                }

                if (apiHosts.size() == 0) {
                    Log.w(TAG, "Api hosts list is empty. Skip check connection state.");
                    return;
                }

                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    int type = info.getType();
                    int subType = info.getSubtype();
                    // While the seed-domain API is unavailable, a flagged host that answers sets
                    // the state from the active network at once, and a failing flagged host falls
                    // through to the full check. An unflagged host is only probed and never
                    // changes the state.
                    if (host != null && !isApiAvailable()) {
                        ValueFlag valueFlag = apiHosts.get(host);
                        if (valueFlag != null && valueFlag.isFlag()) {
                            if (checkHost(host)) {
                                setConnectionState(type, subType);
                                return;
                            }
                        } else {
                            checkHost(host);
                            return;
                        }
                    }
                    // Parsed as (!isApiAvailable() && checkAllHosts()) || resolveApiHost(), so
                    // once the API is available only the seed-domain check runs.
                    if (!isApiAvailable() && checkAllHosts() || resolveApiHost()) {
                        setConnectionState(type, subType);
                        return;
                    }
                }

                // Reached when no network is connected or every check failed.
                setConnectionState(-2, -2);
                Log.d(TAG, "Update connection state finished");
            } finally {
                synchronized (pendingUpdates) {
                    pendingUpdates.remove(host != null ? host : "all_api_hosts");
                }
                updating.set(false);
            }
        }
    }

    /**
     * Carries the host to the worker thread; a null host means a full update.
     */
    private class ConnectionStateTask implements Runnable {
        private String host = null;

        ConnectionStateTask(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            updateConnectionState(host);
        }
    }

    public boolean isApiAvailable() {
        return apiAvailable.get();
    }

    /**
     * Blocks while stateReady is closed; unlike isStateKnown it returns even when the recorded
     * type is -2.
     */
    public void awaitStateKnown() {
        stateReady.block();
    }
}
