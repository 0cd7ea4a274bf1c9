/*
 * Keeps ProfileStore's latitude and longitude current from the device location. startLocating
 * takes the most accurate last-known fix from the enabled providers, stores it and sends it in a
 * 202 request. It then subscribes to GPS updates, or to network updates when GPS is off.
 * onLocationChanged only updates ProfileStore and sends nothing. The 202 response is parsed back
 * into ProfileStore, and stopLocating unsubscribes and clears the manager, so a later start
 * fetches the manager again.
 */
package pw.love.chat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import org.json.JSONObject;

import app.chat.data.ProfileStore;
import pw.love.chat.cmn.ChatApplication;
import app.chat.net.WebApiClient;

public class LocationTracker implements LocationListener, WebApiClient.ApiResultListener {
    /**
     * Minimum time between updates, in milliseconds; the minimum distance passed with it is 5
     * meters.
     */
    int minIntervalMs = 1000;

    Context context;
    private LocationManager locationManager = null;

    protected WebApiClient api = null;
    private boolean locating = false;

    @Override
    @Deprecated
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * The tracker is its own api listener, so 202 results come back to onResult here and not to a
     * fragment.
     */
    LocationTracker(Context context) {
        api = new WebApiClient(context, this, ChatApplication.bundleId, ChatApplication.packageName, ChatApplication.platformCode);
        this.context = context;
    }

    /**
     * Also assigns the locationManager field, which startLocating uses right after this call. A
     * lower getAccuracy means a tighter fix, so a 12 m network fix beats a 30 m GPS fix. Without
     * fine-location permission, every provider is skipped and null is returned.
     */
    private Location findBestLastLocation() {
        Location bestResult = null;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> matchingProviders = locationManager.getProviders(true);

        for (String provider : matchingProviders) {
            if (hasLocationPermission()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    float accuracy = location.getAccuracy();
                    if (bestResult == null || accuracy < bestResult.getAccuracy()) {
                        bestResult = location;
                    }
                }
            }

        }
        return bestResult;
    }

    public boolean hasLocationPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager
                .PERMISSION_GRANTED;
    }

    public boolean isLocating() {
        return locating;
    }

    /**
     * With no known fix, nothing is sent, but updates are still requested. If neither GPS nor
     * network is enabled, stopLocating clears the state and locating stays false, so a later call
     * tries again.
     */
    public void startLocating() {
        try {
            // Only a start that got as far as requesting updates ends later calls here.
            if (locating) return;

            Location location = findBestLastLocation();

            if (!hasLocationPermission()) return;

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                stopLocating();
            } else {
                try {
                    if (location != null) {
                        ProfileStore.latitude = location.getLatitude();
                        ProfileStore.longitude = location.getLongitude();

                        Bundle param = new Bundle();
                        param.putString("gps_latitude", String.valueOf(ProfileStore.latitude));
                        param.putString("gps_longitude", String.valueOf(ProfileStore.longitude));
                        api.sendRequestWithLoading(202, param, false, false);
                    }

                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minIntervalMs, 5, this);
                    } else {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minIntervalMs, 5, this);
                    }

                    // Set only after requestLocationUpdates returns; a SecurityException leaves it
                    // false.
                    locating = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int requestCode, int status, String message, JSONObject response) {

        // Only 202 responses are used; the status and other request codes are ignored.
        if (requestCode == 202) {
            try {
                ProfileStore.parseProfile(response);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CHAT", "[Exception] onWebApiSuccess.");
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int status, String message) {
        Log.e("CHAT", "[Exception] onWebApiError.");
    }

    /**
     * Nulling the manager makes the next startLocating look it up again through
     * findBestLastLocation.
     */
    public void stopLocating() {
        try {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager = null;
            }
            locating = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the values held in ProfileStore; nothing is sent to the server from here.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            ProfileStore.latitude = location.getLatitude();
            ProfileStore.longitude = location.getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
