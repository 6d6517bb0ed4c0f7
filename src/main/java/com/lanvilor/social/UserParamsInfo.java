/*
 * Collects user profile parameters: the language and country of the user's locale and, when both
 * location permissions are granted, the last known device location reverse-geocoded to a city and
 * country. All the work happens in the constructor, which can block on the geocoder lookup, and
 * the finished values are logged through toString.
 */
package com.lanvilor.social;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class UserParamsInfo implements Serializable {
    private Long birthday;
    private String language;
    private Location location;
    private String city;
    private String region;

    public UserParamsInfo(String ageMin, String ageMax, String gender, String birthdayStr) {
        // No birthday string is used here, so this block never runs
        if (!TextUtils.isEmpty(null)) {
            try {
                this.birthday = new SimpleDateFormat("dd/MM/yyyy")
                        .parse(null)
                        .getTime();
            } catch (ParseException e) {
                try {
                    this.birthday = new SimpleDateFormat("yyyy-dd-MM")
                            .parse(null)
                            .getTime();
                } catch (ParseException ignore) {
                }
            }
        }

        // Region starts as the locale's country name in the default display language and is
        // replaced below only when geocoding finds an address.
        this.language = PackageUtils.getUserLocale().getLanguage().toLowerCase();
        this.region = PackageUtils.getUserLocale().getDisplayCountry();
        boolean locationEnabled;
        try {
            // Both coarse and fine permission are required; if either is missing, location stays
            // null and no geocoding is done.
            locationEnabled = ContextCompat.checkSelfPermission(PackageUtils.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(PackageUtils.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (locationEnabled) {
                LocationManager locationManager = (LocationManager) PackageUtils.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // The GPS provider's cached fix is tried first, then the passive provider's;
                    // either may be null, leaving location null.
                    this.location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (this.location == null) {
                        this.location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    }
                }
            }
        } catch (Exception e) {
            Log.error("LocationUtils", e.getMessage(), e);
        }

        if (this.location != null) {
            // The English locale makes city and the replacement region English, while the
            // locale-derived region above is in the default display language.
            Geocoder geocoder = new Geocoder(PackageUtils.getAppContext(), Locale.ENGLISH);
            try {
                // Asks for at most one address; an IOException is ignored, leaving city null and
                // region at its locale value.
                List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && list.size() > 0) {
                    this.city = list.get(0).getLocality();
                    this.region = list.get(0).getCountryName();
                }
            } catch (IOException ignore) {
            }
        }

        Log.debug("UserParamsInfo", toString());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UserParamsInfo{");
        sb.append("ageMin='").append((String) null).append('\'');
        sb.append(", ageMax='").append((String) null).append('\'');
        sb.append(", birthday='").append(birthday).append('\'');
        sb.append(", gender='").append((String) null).append('\'');
        sb.append(", language='").append(language).append('\'');
        sb.append(", location=").append(location);
        sb.append(", city='").append(city).append('\'');
        sb.append(", region='").append(region).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
