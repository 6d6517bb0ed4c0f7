/*
 * Looks up the device's country code from its last known location by reverse geocoding. The first
 * address found is kept in a static cache so later calls skip the location and geocoder work.
 * Nothing is cached when permission is missing, no fix exists or the lookup fails, so each such
 * call tries again and returns null.
 */
package com.lanvilor.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {
    private static Address cachedAddress;

    public static String getCountryCode() {
        String country = null;

        Address address = cachedAddress;
        if(address == null) {
            Location loc = null;
            try {
                // Both coarse and fine location permissions must be granted. With either one
                // missing, no location is read and the method returns null.
                boolean permissionGranted =
                        ContextCompat.checkSelfPermission(AppContext.getApplication(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(AppContext.getApplication(),
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (permissionGranted) {
                    LocationManager mgr = (LocationManager)AppContext.getApplication()
                            .getSystemService(Context.LOCATION_SERVICE);
                    if (mgr != null) {
                        // The GPS provider's last fix is preferred, with the passive provider as
                        // fallback. Neither call requests a new fix, so a device with no stored
                        // fix yields null.
                        loc = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (loc == null) {
                            loc = mgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        }
                    }
                }
            } catch (Exception e) {
                Log.error("LocationUtils", e.getMessage(), e);
            }

            if(loc != null) {
                // The geocoder uses the English locale and asks for at most one result.
                // getFromLocation is a synchronous call.
                Geocoder gcd = new Geocoder(AppContext.getApplication(), Locale.ENGLISH);
                try {
                    List<Address> addresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

                    if (addresses != null && addresses.size() > 0) {
                        address = addresses.get(0);
                        cachedAddress = address;
                    }
                } catch (IOException e) {
                    // An I/O failure from the geocoder returns null without logging and leaves the
                    // cache empty so a later call can retry.
                    address = null;
                }
            }
        }

        if(address != null) {
            country = address.getCountryCode();
        }

        return country;
    }
}
