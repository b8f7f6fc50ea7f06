package cn.zenrevik.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import cn.zenrevik.kwmusiccap.App;

import java.util.List;
import java.util.Locale;

/**
 * The device's last known location, from the system's location providers, with the place names the
 * system geocoder gives for it. Without location permission or a fix there is none (null).
 */
public class KwLocationClient {

    /** One location fix; place names are null when the geocoder knows none. */
    public static class KwLocation {
        private final double latitude;
        private final double longitude;
        private final long recordTime;
        private String country;
        private String province;
        private String city;
        private String district;
        private String areaCityCode;

        KwLocation(double latitude, double longitude, long recordTime) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.recordTime = recordTime;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        /** Time of the fix, ms since the epoch. */
        public long getRecordTime() {
            return recordTime;
        }

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        /** The postal code of the place, as the geocoder gives it. */
        public String getAreaCityCode() {
            return areaCityCode;
        }
    }

    private static KwLocationClient instance;

    private final Context context;
    private KwLocation lastLocation;

    private KwLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Null while the app has no context yet. */
    public static synchronized KwLocationClient getInstance() {
        if (instance == null && App.getInstance() != null) {
            instance = new KwLocationClient(App.getInstance());
        }
        return instance;
    }

    /** The newest fix of the system's providers, looked up now; null when there is none. */
    public synchronized KwLocation getLocation() {
        Location best = null;
        if (hasPermission()) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                try {
                    for (String provider : lm.getProviders(true)) {
                        Location l = lm.getLastKnownLocation(provider);
                        if (l != null && (best == null || l.getTime() > best.getTime())) {
                            best = l;
                        }
                    }
                } catch (SecurityException e) {
                    best = null;
                }
            }
        }
        if (best == null) {
            return null;
        }
        if (lastLocation == null || lastLocation.recordTime != best.getTime()
                || lastLocation.latitude != best.getLatitude() || lastLocation.longitude != best.getLongitude()) {
            lastLocation = new KwLocation(best.getLatitude(), best.getLongitude(), best.getTime());
            fillPlace(lastLocation);
        }
        return lastLocation;
    }

    /** The fix recorded by the last lookup (looked up now when there was none). */
    public synchronized KwLocation getLocation4Record() {
        return lastLocation != null ? lastLocation : getLocation();
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void fillPlace(KwLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> list = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.latitude, location.longitude, 1);
            if (list != null && !list.isEmpty()) {
                Address a = list.get(0);
                location.country = a.getCountryName();
                location.province = a.getAdminArea();
                location.city = a.getLocality();
                location.district = a.getSubLocality();
                location.areaCityCode = a.getPostalCode();
            }
        } catch (Exception e) {
            // No place names: the coordinates stay.
        }
    }
}
