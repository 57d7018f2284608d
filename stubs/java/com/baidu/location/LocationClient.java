/* Stand-in for the Baidu location SDK (not served by any registry): reports the position that Android's
   LocationManager knows (last known location of the GPS, network, fused and passive providers), with
   city, district and address from the places file (stubs/resources/baidu/places.json). */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import baidu.Places;

/**
 * Each {@link #start()} posts one position report to the registered listeners on the main thread
 * (dropped if {@link #stop()} comes first). The position is the newest last-known location of the
 * device's providers, in the coordinates the device gives (no BD-09 shift). Without a location
 * permission, or with no known position, the report is a failure (see {@link BDLocation}).
 */
public class LocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused", LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;
    private int session;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    /** Starts the client (nothing if already started) and posts one position report. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        final int current = ++session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started || current != session) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            result.locType = BDLocation.TypeServerError;
            return result;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        String bestProvider = null;
        for (String provider : PROVIDERS) {
            Location l;
            try {
                l = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                l = null;
            }
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
                bestProvider = provider;
            }
        }
        if (best == null) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(bestProvider)
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        result.radius = best.hasAccuracy() ? best.getAccuracy() : 0f;
        Places.Place place = Places.nearest(result.latitude, result.longitude);
        if (place != null) {
            result.city = place.city;
            result.district = place.district;
            result.street = place.street;
            result.addrStr = place.city + place.district + place.address;
        }
        return result;
    }
}
