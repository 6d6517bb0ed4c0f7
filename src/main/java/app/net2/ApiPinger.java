/*
 * Finds a reachable server address for a domain. It resolves every address, tries them in random
 * order, and returns the first one whose ping endpoint answers. Each probed address is put into
 * CachingDnsResolver's cache before its request. Resolution through resolveAllByName also drops
 * the domain's cached entry first.
 */
package app.net2;

import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import rest.Tasks;
import rest.Transport;

public class ApiPinger {
    private static final String RESPONSE_STATUS = "PONG";
    private static final String TAG = "ApiPinger";

    /**
     * Returns null when resolution fails, yields no addresses, or no address passes pingHost. An
     * exception while probing one address is logged, and the loop moves to the next.
     */
    public static InetAddress findLiveIp(String domain) {
        Log.d(TAG, "getLiveIpByHost: " + domain);
        InetAddress[] resolvedAddresses = CachingDnsResolver.resolveAllByName(domain);
        if (resolvedAddresses != null && resolvedAddresses.length > 0) {
            List<InetAddress> addresses = Arrays.asList(resolvedAddresses);
            // Arrays.asList is backed by the array, which supports shuffling in place. The shuffle
            // varies the probe order between calls.
            Collections.shuffle(addresses);
            for (InetAddress inetAddress : addresses) {
                if (inetAddress != null) {
                    try {
                        if (pingHost(inetAddress)) {
                            return inetAddress;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, String.format("Ping host %s by %s fail: %s", new Object[]{domain, inetAddress, e.getMessage()}), e);
                    }
                }
            }
            Log.e(TAG, String.format("Ping host %s fail: network is disconnected", new Object[]{domain}));
        }
        return null;
    }

    public static boolean pingHost(InetAddress inetAddress) {
        Log.d(TAG, String.format("Ping: %s [%s]", new Object[]{inetAddress.getHostName(), inetAddress.getHostAddress()}));
        try {
            String hostname = inetAddress.getHostName();
            String pingUrl = Uri.EMPTY.buildUpon().scheme("https").authority(hostname).appendEncodedPath("dev/ping.jsp").build().toString();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(pingUrl);
            requestBuilder.get();
            // Caching the address before the request makes CachingDnsResolver.lookup return this
            // exact address for the host name.
            CachingDnsResolver.cacheAddress(inetAddress);
            Transport executor = Tasks.getInstance(false);
            Request request = requestBuilder.build();
            Response response = ((Tasks) executor).execute(request, false);
            if (response.code() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String responseText = response.body().string();
            boolean canonHost = responseText.startsWith(RESPONSE_STATUS);
            if (!canonHost) {
                Log.e(TAG, "Ping did not return PONG, but: " + responseText);
            }
            return canonHost;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }
}
