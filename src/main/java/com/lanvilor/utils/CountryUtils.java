/*
 * Finds the device's ISO country code by trying sources in order and caching the first non-empty
 * answer, then checks that code against a configured country list. The order is the cached value,
 * then the geocoded location from LocationUtils, then the mobile network's country unless the
 * phone is CDMA, then the country of the app's configured locale.
 */
package com.lanvilor.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class CountryUtils {
    private static String cachedCountry;

    public static String getCountryCode() {
        if (!TextUtils.isEmpty(cachedCountry)) {
            return cachedCountry;
        }

        String country = LocationUtils.getCountryCode();
        if (!TextUtils.isEmpty(country)) {
            cachedCountry = country;
            return country;
        }

        TelephonyManager tm = (TelephonyManager) AppContext.getSystemServiceByName(Context.TELEPHONY_SERVICE);
        final int phoneType = tm.getPhoneType();
        country = null;

        // On CDMA phones the network country is skipped, so country stays null and the locale
        // fallback runs.
        if (phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            country = tm.getNetworkCountryIso();
        }

        if (!TextUtils.isEmpty(country)) {
            cachedCountry = country;
            return country;
        }

        // The locale result is cached even when empty. An empty cache fails the first check,
        // though, so every lookup runs again on the next call.
        country = AppContext.getApplication().getResources().getConfiguration().locale.getCountry();
        cachedCountry = country;
        return country;
    }

    /**
     * Returns true when the list is the literal "all", when any parsed entry is "all", or when an
     * entry matches the current country ignoring case. An empty list gives false, and so does an
     * empty country unless "all" appears.
     */
    public static boolean isInCountryList(String countryListRaw) {
        String country = getCountryCode();
        if(!TextUtils.isEmpty(countryListRaw)) {
            //任意国家
            if (TextUtils.equals(countryListRaw, "all")) {
                return true;
            }

            //国家白名单
            ArrayList<String> countryList = StringListParser.parse(countryListRaw);
            for(String code : countryList) {
                if (TextUtils.equals(code, "all")) {
                    return true;
                }
            }

            if (!TextUtils.isEmpty(country)) {
                country = country.toLowerCase();
                for (String code : countryList) {
                    if (code.equalsIgnoreCase(country)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
