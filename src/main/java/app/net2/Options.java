/*
 * Holds per-client connection settings, plus one global domain shared by all instances. buildUrl
 * rebuilds a request URL from its parts, passing the host through rewriteHost, which may swap the
 * global domain for an instance's alternate domain. Changing the connection type notifies the
 * download service on a background thread.
 */
package app.net2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.ipc2.StringConcat;

import com.lanvilor.sdk.client.LoadConnectionType;
import com.lanvilor.sdk.download.DownloadService;
import com.lanvilor.sdk.models.BaseModel;

import org.androidannotations.api.BackgroundExecutor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class Options extends BaseModel {
    private static String globalDomain = "";
    private String alternateDomain;
    private boolean debug = false;
    private boolean enabled = true;
    private boolean resumable = false;
    private String userAgent = "";
    private LoadConnectionType connectionType = LoadConnectionType.ALL;
    private long timeout = 0;
    private boolean verbose = true;

    public Options() {
        new NestedModel();
    }

    /**
     * The synchronized modifier and the inner block lock the same Options.class monitor; the
     * re-entry is allowed and changes nothing.
     */
    public static synchronized String getGlobalDomain() {
        String str;
        synchronized (Options.class) {
            str = globalDomain;
        }
        return str;
    }

    /**
     * Builds a language tag from the configured locale. For example, language "en" with country
     * "US" gives "en-US", and an empty or blank country gives just "en".
     */
    public static String getLocaleTag(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry().trim();
        if (!TextUtils.isEmpty(country)) {
            return StringConcat.concat(language, "-", country);
        }
        return language;
    }

    public static synchronized void setGlobalDomain(String domain) {
        synchronized (Options.class) {
            // Null or empty domains are ignored, so once the global domain is set it cannot be
            // cleared.
            if (!TextUtils.isEmpty(domain)) {
                globalDomain = domain;
            }
        }
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public LoadConnectionType getConnectionType() {
        return this.connectionType;
    }

    public boolean isResumable() {
        return this.resumable;
    }

    public boolean isVerbose() {
        return this.verbose;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    // replaces the global domain suffix of the host with the alternate domain, if one is set
    public String rewriteHost(Uri uri) {
        boolean needRewrite;
        String initHost;
        String host = uri.getHost();
        synchronized (this) {
            needRewrite = this.alternateDomain != null && !globalDomain.equalsIgnoreCase(this.alternateDomain);
        }
        if (needRewrite && host.endsWith(getGlobalDomain()) && !host.startsWith("")) {
            synchronized (this) {
                initHost = this.alternateDomain;
            }
            if (!TextUtils.isEmpty(initHost)) {
                return host.replace(getGlobalDomain(), initHost);
            }
        }
        return host;
    }

    public String buildUrl(Uri uri) {
        try {
            // Uri.getPort() returns -1 when no port is set, which URI treats as no port. The
            // fragment is passed as null and is never appended, so it is dropped.
            String url = new URI(uri.getScheme(), uri.getUserInfo(), rewriteHost(uri), uri.getPort(), uri.getPath(), null, null).toString();
            // The query stays encoded, so an escaped '&' or '=' in a value stays in it.
            String query = uri.getEncodedQuery();
            if (!TextUtils.isEmpty(query)) {
                url = url + "?" + query;
            }
            return url;
        } catch (URISyntaxException e) {
            Log.e("Options", e.getMessage(), e);
            throw new IllegalArgumentException(e);
        }
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public synchronized void setAlternateDomain(String altDomain) {
        Log.d("Options", "Set Alt domain: " + altDomain);
        this.alternateDomain = altDomain;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setConnectionType(LoadConnectionType connectionType) {
        // Only a real change triggers the notification, and onNetworkStateChanged runs on
        // BackgroundExecutor, not on the caller's thread.
        if (this.connectionType != connectionType) {
            this.connectionType = connectionType;
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadService.getInstance().onNetworkStateChanged();
                }
            });
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public class NestedModel extends BaseModel {}
}
