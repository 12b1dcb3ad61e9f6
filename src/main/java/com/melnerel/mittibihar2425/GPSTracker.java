/*
 * Tracks the phone's position from the moment it is built. The constructor registers this object
 * for updates from each enabled provider in turn, GPS first, and stops at the first provider that
 * already has a last known fix, using that fix as the starting position. Later fixes arrive
 * through onLocationChanged, which overwrites both coordinate fields; callers read them through
 * the getters. canGetLocation tells whether any provider was enabled, and showSettingsAlert offers
 * to open the location settings.
 */
package com.melnerel.mittibihar2425;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * The phone's position from the GPS or the network provider; 0.0 while there is no fix.
 */
public class GPSTracker implements LocationListener {

    private final Context mContext;
    /**
     * This only records that a provider was enabled at construction. It stays true even when no
     * fix has come yet and the coordinates are still 0.0.
     */
    boolean canGetLocation = false;
    double latitude = 0.0;
    double longitude = 0.0;

    // updates every minute or every 10 metres
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            // A disabled provider is skipped entirely. With both providers disabled nothing is
            // registered, and canGetLocation stays false.
            if (!locationManager.isProviderEnabled(provider)) continue;
            canGetLocation = true;
            try {
                // The listener is tied to the calling thread's Looper. A SecurityException from
                // missing location permission is logged, and the next provider is tried.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                    // Returning here leaves the network provider unregistered when GPS already had
                    // a last fix.
                    return;
                }
            } catch (SecurityException e) {
                Log.e("GPSTracker", e.toString());
            }
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Offers the phone's location settings
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS Settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both fields are overwritten together, so readers see the latest fix, or the starting 0.0
        // pair before any fix arrives.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
