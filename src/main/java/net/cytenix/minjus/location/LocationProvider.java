/*
 * Fetches the device's last known location through the fused location client and hands it to the
 * single observer given at construction. Callers are expected to check hasLocationPermission
 * before calling getLocation, since the permission lint warning is suppressed there.
 */
package net.cytenix.minjus.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public class LocationProvider {

    public interface LocationObserver {
        void onLocationChange(@NonNull Location location);
    }

    private FusedLocationProviderClient mFusedLocationClient;

    private LocationObserver mObserver;

    public LocationProvider(Context context, LocationObserver observer) {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mObserver = observer;
    }

    @SuppressLint("MissingPermission")
    public void getLocation(Activity activity) {
        // Uses the cached last fix rather than a new request, and ties the listener to the
        // activity. A null result, meaning no fix is known yet, or a missing observer produces no
        // callback at all.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(activity, location -> {
            if (location != null && mObserver != null) {
                mObserver.onLocationChange(location);
            }
        });
    }


    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
