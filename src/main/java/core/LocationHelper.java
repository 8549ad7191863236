package core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

    /** The last known network location, null when none or not permitted. */
    public static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
