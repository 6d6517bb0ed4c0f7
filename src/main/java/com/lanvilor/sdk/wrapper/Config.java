/*
 * Reads the app's server and debug settings: the chosen server URL is kept in private preferences
 * and defaults to the first entry of server_list, and its position in that list gives the
 * ServerType. The title, brand, label and sync key are then picked by that type, while
 * showDebugToast and setShowInfo share one flag that limits how often the debug toast appears.
 */
package com.lanvilor.sdk.wrapper;

import android.content.Context;
import android.widget.Toast;

import com.lanvilor.sdk.client.LoadConnectionType;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

public class Config {

    public enum ServerType {
        PROD,
        DEV,
        TEST;

        /**
         * Maps a server_list index to a type: 1 gives DEV, 2 gives TEST, and 0 or any other value
         * gives PROD.
         */
        public static ServerType fromInt( int nId ) {
            switch( nId ) {
                case 1:
                    return DEV;
                case 2:
                    return TEST;
                default:
                    return PROD;
            }
        }
    }

    /**
     * Set after a toast is shown; it stops later calls that are not forced, for the rest of the
     * process, until setShowInfo(true) clears it.
     */
    private static boolean debugToastShown = false;

    public static void showDebugToast( boolean forceShow ) {

        boolean isLogEnabled = PackageUtils.getDefaultSharedPreferences().getBoolean( "is_store_logs", false );
        if ( isLogEnabled || !isProduction() || forceShow ) {
            // A forced call always shows the toast, but one that is not forced shows it only once.
            if ( !forceShow && debugToastShown ) return;

            String text = "Debug mode: ON";
            // Shows OFF only on the production server with log storing off, which can happen only
            // for a forced call.
            if ( !isLogEnabled && isProduction() ) {
                text = "Debug mode: OFF";
            }

            if ( !isProduction() ) {
                text += "\n" + getServerUrl();
            }
            Toast toast = Toast.makeText( PackageUtils.getAppContext(), text, Toast.LENGTH_LONG );
            toast.show();
            debugToastShown = true;
        }
    }

    /**
     * With show set, the debug toast may appear again once more in this process.
     */
    public static void setShowInfo( boolean show ) {
        debugToastShown = !show;
    }

    public static String getAppTitle() {

        int id = R.string.app_title;
        switch( getServerType() ) {
            case DEV:
                id = R.string.app_title_dev;
                break;

            case TEST:
                id = R.string.app_title_test;
                break;
        }

        return PackageUtils.getString( id );
    }

    public static String getBrandName() {
        int id = R.string.brandsharedream;
        // Only when either PackageUtils check passes do DEV and TEST get their own brand names;
        // otherwise, and on PROD, the default brand resource is used.
        if ( PackageUtils.is4shared() || PackageUtils.is4sharedReader() ) {

            switch( getServerType() ) {
                case DEV:
                    id = R.string.brand4shared_dev;
                    break;

                case TEST:
                    id = R.string.brand4shared_test;
                    break;
            }
        }

        return PackageUtils.getString( id );
    }

    public static String getLabel() {

        int id = R.string.brand_sharedream_label;
        switch (getServerType()) {
            case DEV:
                id = R.string.brand_sharedream_label_dev;
                break;

            case TEST:
                id = R.string.brand_sharedream_label_test;
                break;
        }

        return PackageUtils.getString(id);
    }

    public static LoadConnectionType getDownloadConnectionType() {
        // The stored value is an index into LoadConnectionType.values(); the default 0 selects its
        // first constant.
        int index = PackageUtils.getDefaultSharedPreferences().getInt( "download_connection_type" , 0);
        return LoadConnectionType.values()[ index ];
    }

    public static String getSyncKey() {

        // Stays null unless PackageUtils.is4Sync() is true; DEV and TEST share one key and PROD
        // uses the other.
        String syncKey = null;
        if ( PackageUtils.is4Sync() ) {
            char[] array = {'L','I','V','E','_','K','E','Y'};
            String liveKey = String.valueOf(array);

            char[] testKey = {'T','E','S','T','_','K','E','Y'};
            String testKeyPart = String.valueOf(testKey);

            switch(getServerType()) {
                case DEV: syncKey = testKeyPart; break;
                case TEST: syncKey = testKeyPart; break;
                case PROD: syncKey = liveKey; break;
            }
        }
        return syncKey;
    }

    public static ServerType getServerType() {
        String[] items = PackageUtils.getAppContext().getResources().getStringArray(R.array.server_list);
        String currServer = getServerUrl();
        // The server type is the position of the stored URL in server_list; for example, a URL
        // equal to the second entry gives index 1, which is DEV, and a URL not found in the list
        // falls back to PROD.
        for( int i = 0; i < items.length; i++ ) {
            if ( items[i].equals( currServer ) ) {
                return ServerType.fromInt(i);
            }
        }
        return ServerType.PROD;
    }

    public static String getServerUrl() {
        return PackageUtils.getAppContext().
                getSharedPreferences("server_url", Context.MODE_PRIVATE).
                getString("server_type_key", PackageUtils.getAppContext().getResources().
                        getStringArray(
                                R.array.server_list)[0]);
    }

    public static boolean isProduction() {
        return Config.getServerType() == ServerType.PROD;
    }
}
