/*
 * Builds and opens ringtone search requests from a URL template kept in the app properties. The
 * provider is picked by a substring test on that template: TONESHUB and UNKNOWN templates get
 * artist and song values filled into their query, while RINGTONEWIZ templates get a referrer
 * parameter carrying the local file Uri. isRingtoneShown gates the feature by an enabled flag and
 * a country list, setVisibilityOfRingtone can only show a menu item, and openRingtone reads the
 * template and opens the request on the UI thread.
 */
package com.lanvilor.controllers;

import android.net.Uri;
import android.support.customtabs.MergedHelpers;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.prefs.PropertiesPrefs;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ExternalUrlOpener;
import com.lanvilor.utils.MimeUtils;

import java.io.File;

public class RingtoneController {

    /**
     * Substrings searched for in the template; RINGTONEWIZ_PKG is the package tried first when
     * opening RingtoneWiz.
     */
    private static final String TONESHUB = "toneshub";
    private static final String RINGTONEWIZ = "ringtonewiz";
    private static final String RINGTONEWIZ_PKG = "com.ringtonewiz";

    public enum RingtoneProvider {
        NONE, TONESHUB, RINGTONEWIZ, UNKNOWN
    }

    public static RingtoneProvider getRingtoneProvider() {
        return getRingtoneProvider(getRingtoneSearchRequest());
    }

    /**
     * The TONESHUB test runs first, so a template containing both names counts as TONESHUB; a null
     * or empty template gives NONE.
     */
    private static RingtoneProvider getRingtoneProvider(String searchRequest) {
        if (!TextUtils.isEmpty(searchRequest)) {
            if (searchRequest.contains(TONESHUB)) {
                return RingtoneProvider.TONESHUB;
            } else if (searchRequest.contains(RINGTONEWIZ)) {
                return RingtoneProvider.RINGTONEWIZ;
            } else {
                return RingtoneProvider.UNKNOWN;
            }
        } else {
            return RingtoneProvider.NONE;
        }
    }

    /**
     * Example: a query "artist=%s&song=%s&lang=en&x=%s" becomes artist set to the artist, song set
     * to the title, lang kept as en and x emptied. Only scheme, authority, path and query are
     * rebuilt, so any fragment is lost. A template without "%s" is parsed as it stands.
     */
    private static Uri prepareToneshubRequest(String searchRequest, String artist, String title) {
        if (!TextUtils.isEmpty(searchRequest) && searchRequest.contains("%s")) {
            // "%s" is swapped for a placeholder so the template parses as a URI
            Uri toneshub = Uri.parse(searchRequest.replace("%s", "_val_"));

            Uri.Builder resultBuilder = Uri.EMPTY.buildUpon()
                    .scheme(toneshub.getScheme())
                    .authority(toneshub.getAuthority())
                    .path(toneshub.getPath());

            for (String name : toneshub.getQueryParameterNames()) {
                String value = toneshub.getQueryParameter(name);
                // Values without the placeholder are copied unchanged; text around it survives, so
                // "by %s" becomes "by " plus the artist.
                if (!TextUtils.isEmpty(value) && value.contains("_val_")) {
                    value = value.replace("_val_", "%s");
                    switch (name) {
                        case "artist":
                            value = String.format(value, artist);
                            break;
                        case "song":
                            value = String.format(value, title);
                            break;
                        default:
                            // A placeholder in any parameter other than artist or song is replaced
                            // by an empty value.
                            value = "";
                            break;
                    }
                }

                resultBuilder.appendQueryParameter(name, value);
            }

            return resultBuilder.build();
        } else {
            return Uri.parse(searchRequest);
        }
    }

    /**
     * The referrer value is "uri=" followed by the file Uri string; with no file Uri the template
     * is returned as parsed.
     */
    private static Uri prepareRingtoneWizRequest(String searchRequest, Uri audioUri) {
        Uri ringtoneWiz = Uri.parse(searchRequest);
        if (audioUri != null) {
            Uri.Builder resultBuilder = ringtoneWiz.buildUpon();

            resultBuilder.appendQueryParameter("referrer", "uri=" + audioUri.toString());

            return resultBuilder.build();
        } else {
            return ringtoneWiz;
        }
    }

    private static String getRingtoneSearchRequest() {
        // A missing property yields null, which every caller treats like an empty template.
        return PackageUtils.getAppProperties().ringtoneSearchRequest().getOr(null);
    }

    /**
     * Returns null when there is no template or the provider is NONE; otherwise a request is built
     * even for an unknown provider.
     */
    private static Uri prepareRingtoneRequest(String artist, String title, Uri audioUri) {
        String searchRequest = getRingtoneSearchRequest();

        if (!TextUtils.isEmpty(searchRequest)) {
            RingtoneProvider provider = getRingtoneProvider(searchRequest);

            switch (provider) {
                case TONESHUB:
                    // fall through
                case UNKNOWN:
                    return prepareToneshubRequest(searchRequest, artist, title);

                case RINGTONEWIZ:
                    return prepareRingtoneWizRequest(searchRequest, audioUri);

                case NONE:
                    // fall through
                default:
                    return null;
            }
        }

        return null;
    }

    private static Uri getRingtoneRequest(ContentsCursor currentPlaying) {
        // Reads the cursor's id3_title, artist and local path columns.
        String title = currentPlaying.getString("id3_title");
        String artist = currentPlaying.getString("artist");
        String filePath = currentPlaying.getLocalPath();

        return getRingtoneRequest(title, artist, filePath);
    }

    private static Uri getRingtoneRequest(String title, String artist, String filePath) {
        // Without a file path the audio Uri is null, so a RingtoneWiz request gets no referrer.
        Uri localUri = !TextUtils.isEmpty(filePath) ? Uri.fromFile(new File(filePath)) : null;
        return prepareRingtoneRequest(artist, title, localUri);
    }

    /**
     * Example: with the flag on and the country list "us;de", a user country of "DE" is lowercased
     * to "de" and matches, so this returns true. An "all" entry returns true for any locale, and
     * an empty list returns false.
     */
    public static boolean isRingtoneShown() {
        PropertiesPrefs appProperties = PackageUtils.getAppProperties();

        boolean isRingtoneEnabled = appProperties.isRingtoneEnabled().getOr(false);

        if (isRingtoneEnabled) {
            String allowedCountries = appProperties.ringtoneCountry().get();
            String userCountry = PackageUtils.getUserLocale().getCountry();

            if (!TextUtils.isEmpty(allowedCountries)) {
                if (TextUtils.equals(allowedCountries, "all")) {
                    return true;
                }

                String[] countries = TextUtils.split(allowedCountries, ";");

                for (String country : countries) {
                    if (TextUtils.equals(country, "all")) {
                        return true;
                    }
                }

                if (!TextUtils.isEmpty(userCountry)) {
                    userCountry = userCountry.toLowerCase();

                    for (String country : countries) {
                        if (country.equalsIgnoreCase(userCountry)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The item is only ever made visible, never hidden, so it keeps its earlier visibility when
     * any check fails; a null item is skipped after the mime check.
     */
    public static void setVisibilityOfRingtone(MenuItem item, ContentsCursor entry) {
        if (MimeUtils.isAudio(entry.getString("mime_type")) && item != null &&
                RingtoneController.isRingtoneShown() && getRingtoneRequest(entry) != null) {
            item.setVisible(true);
        }
    }

    /**
     * Nothing happens without a local file path. The web request opens only when
     * MergedHelpers.openInApp returns false.
     */
    private static void openRingtoneWiz(String searchRequest, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            Uri localUri = Uri.fromFile(new File(filePath));

            if (!MergedHelpers.openInApp(RINGTONEWIZ_PKG, localUri)) {
                ExternalUrlOpener.open(prepareRingtoneWizRequest(searchRequest, localUri));
            }
        }
    }

    private static void openToneshub(String searchRequest, String title, String artist) {
        ExternalUrlOpener.open(prepareToneshubRequest(searchRequest, artist, title));
    }

    /**
     * Runs on the UI thread and reads the template there, at run time. A NONE provider opens
     * nothing, and RingtoneWiz opens nothing without a file path.
     */
    public static void openRingtone(final String title, final String artist, final String filePath) {
        PackageUtils.runInUIThread(new Runnable() {
            @Override
            public final void run() {
                String searchRequest = getRingtoneSearchRequest();

                if (!TextUtils.isEmpty(searchRequest)) {
                    RingtoneProvider provider = getRingtoneProvider(searchRequest);

                    switch (provider) {
                        case TONESHUB:
                            // fall through
                        case UNKNOWN:
                            openToneshub(searchRequest, title, artist);
                            break;

                        case RINGTONEWIZ:
                            openRingtoneWiz(searchRequest, filePath);
                            break;

                        case NONE:
                            // fall through
                        default:
                            break;
                    }
                }
            }
        });
    }
}
