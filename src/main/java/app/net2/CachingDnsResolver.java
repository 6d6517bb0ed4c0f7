/*
 * Resolves host names for OkHttp. A static map holds one preferred address per host, shared by all
 * instances. ApiPinger fills the map with addresses that passed a ping. resolveAllByName clears
 * the entries it replaces, and lookup falls back to ConnectionHelper or system DNS when the map
 * has nothing.
 */
package app.net2;

import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.sdk.client.ConnectionHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import text.TextFormatter;

public class CachingDnsResolver implements okhttp3.Dns {
    private static ConcurrentHashMap<String, InetAddress> hostCache = new ConcurrentHashMap<>(64);

    /**
     * An empty hostname clears the whole cache, while otherwise only that host's entry is removed.
     * Failure is logged and returns null instead of throwing.
     */
    static InetAddress[] resolveAllByName(String hostname) {
        try {
            if (TextUtils.isEmpty(hostname)) {
                hostCache.clear();
            } else {
                hostCache.remove(hostname);
            }
            return InetAddress.getAllByName(hostname);
        } catch (Exception e) {
            Log.e("", String.format("Cannot resolve host '%s': %s", new Object[]{hostname, e.getMessage()}));
            return null;
        }
    }

    static void cacheAddress(InetAddress inetAddress) {
        hostCache.put(inetAddress.getHostName(), inetAddress);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (!TextUtils.isEmpty(hostname)) {
            InetAddress hostAddress = hostCache.get(hostname);
            // Asks ConnectionHelper only on a cache miss, and only when it reports the host as
            // available.
            if (hostAddress == null && ConnectionHelper.isHostAvailable(hostname)) {
                hostAddress = ConnectionHelper.resolveHost(hostname);
            }
            if (hostAddress != null) {
                // A cached or helper address is returned alone, so OkHttp has just this one
                // address to try.
                ArrayList<InetAddress> addressList = new ArrayList<>(1);
                addressList.add(hostAddress);
                return addressList;
            }
            InetAddress[] result = InetAddress.getAllByName(hostname);
            if (result != null && result.length > 0) {
                // After system resolution, only the first address is cached, but the full list is
                // returned this time.
                hostCache.put(hostname, result[0]);
                return Arrays.asList(result);
            }
            throw new UnknownHostException(TextFormatter.concat("Unknown host ", hostname));
        }
        throw new UnknownHostException("hostname is empty");
    }
}
