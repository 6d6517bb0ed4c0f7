package network;

import com.lanvilor.sdk.client.ConnectionHelper;
import com.lanvilor.sdk.client.LoadConnectionType;
import com.lanvilor.sdk.wrapper.Config;

/**
 * Connection state as the transfer screens show it: whether there is a network, whether it is
 * Wi-Fi, and whether downloads are limited to Wi-Fi.
 */
public final class ConnectivityChecker {

    private ConnectivityChecker() {
    }

    public static boolean isConnected() {
        return ConnectionHelper.isNetworkAvailable(false);
    }

    public static boolean isWifiConnected() {
        return ConnectionHelper.isWifiConnected();
    }

    /** Whether the user limited downloads to Wi-Fi. */
    public static boolean isWifiOnly() {
        return Config.getDownloadConnectionType() == LoadConnectionType.WIFI_ONLY;
    }

    /** Transfers wait: they are limited to Wi-Fi and no Wi-Fi is connected. */
    public static boolean isWaitingForWifi() {
        return isWifiOnly() && !isWifiConnected();
    }
}
