/*
 * turnGPSOn calls the listener only when the GPS provider is already enabled. Otherwise it sends
 * the user to the system location settings and does not call the listener, so the activity must
 * check the provider again when result 58 comes back.
 */
package com.alvanex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Checks that location (the GPS provider) is on. When it is off, the location settings are opened
 * with request code 58; the calling activity handles that result in its onActivityResult.
 */
public class GpsHelper {

    public static final int GPS_REQUEST = 58;

    private final Activity activity;
    private final LocationManager locationManager;

    public GpsHelper(Activity activity) {
        this.activity = activity;
        // getSystemService may return null; turnGPSOn treats that as GPS off.
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void turnGPSOn(onGpsListener listener) {
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (listener != null) {
                // A null listener is allowed; the check then has no effect when GPS is on.
                listener.gpsStatus(true);
            }
        } else {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST);
        }
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
