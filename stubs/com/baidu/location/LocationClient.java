/*
 * Plain stand-in for the Baidu location SDK's LocationClient (not served by any registry):
 * hands on to android.location.LocationManager. start() reads the last known GPS (then network)
 * location and registers for updates on the main looper; each location is turned into a
 * BDLocation (61 for GPS, 161 for network) and given to the registered listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    /** Providers asked, in order: GPS first, network as fallback. */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private LocationManager locationManager;
    private boolean started;
    private BDLocation lastLocation;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started && location != null) {
                dispatch(toBDLocation(location));
            }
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
    };

    public LocationClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    /** The last BDLocation handed to the listeners, or null. */
    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager lm = locationManager();
        if (lm == null) {
            post(failure(BDLocation.TypeCriteriaException));
            return;
        }
        Location last = null;
        boolean denied = false;
        boolean anyEnabled = false;
        int registered = 0;
        for (String provider : PROVIDERS) {
            try {
                if (last == null) {
                    last = lm.getLastKnownLocation(provider);
                }
                anyEnabled |= lm.isProviderEnabled(provider);
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // provider not present on this device
            }
            try {
                // minTime 0: every location the provider reports is passed on (the scan span is only kept)
                lm.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
                registered++;
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // provider not present on this device
            }
        }
        if (last != null) {
            post(toBDLocation(last));
        } else if (registered == 0) {
            post(failure(denied ? BDLocation.TypeServerError : BDLocation.TypeCriteriaException));
        } else if (!anyEnabled) {
            post(failure(BDLocation.TypeCriteriaException));
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(updates);
            } catch (RuntimeException e) {
                // nothing registered
            }
        }
    }

    private LocationManager locationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    private void post(final BDLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    dispatch(location);
                }
            }
        });
    }

    private void dispatch(BDLocation location) {
        lastLocation = location;
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private static BDLocation failure(int locType) {
        BDLocation location = new BDLocation();
        location.setLocType(locType);
        location.setTimeMillis(System.currentTimeMillis());
        return location;
    }

    private BDLocation toBDLocation(Location source) {
        BDLocation location = new BDLocation();
        location.setLocType(LocationManager.GPS_PROVIDER.equals(source.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        // Coordinates are copied unconverted from android.location, so the option's coordinate
        // type has no effect, unlike the Baidu SDK, which returns them in the requested type.
        location.setLatitude(source.getLatitude());
        location.setLongitude(source.getLongitude());
        location.setRadius(source.hasAccuracy() ? source.getAccuracy() : 0f);
        location.setProvider(source.getProvider());
        location.setTimeMillis(source.getTime());
        Bundle extras = source.getExtras();
        // The address comes only from the "address" and "city" extras of the source Location,
        // whereas the Baidu SDK resolves it itself when an address is asked for.
        if (option.isNeedAddress() && extras != null) {
            location.setAddrStr(extras.getString("address"));
            location.setCity(extras.getString("city"));
        }
        return location;
    }
}
