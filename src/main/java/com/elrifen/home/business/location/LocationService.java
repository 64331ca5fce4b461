/*
 * Location service subclass that exposes the running instance through a static field, set in
 * onCreate and cleared in onDestroy.
 */
package com.elrifen.home.business.location;

public class LocationService extends com.elrifen.jni.location.LocationService {

    public static LocationService instance;

    public LocationService() {
        super();
    }

    /**
     * Returns null whenever the service is not running.
     */
    public synchronized static LocationService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
