/*
 * Lazily creates one shared manager that removes stored geofences from the Play Services
 * geofencing client. The IDs come from the auto-unlock config store. With no IDs it warns and
 * returns before touching the client. An exception from the removal returns silently and skips the
 * success trace.
 */
package com.elrifen.jni.geofence;

import com.elrifen.home.base.BaseTaskObject;
import com.elrifen.jni.async.SessionApplication;
import com.elrifen.jni.data.AutoUnlockManager;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public final class GeofenceManager extends BaseTaskObject {
	public static volatile GeofenceManager instance;
	public final AutoUnlockManager store = AutoUnlockManager.getInstance();

	/**
	 * Built at construction from SessionApplication.instance, which must already be set when
	 * getInstance first runs.
	 */
	@Deprecated
	public final GeofencingClient geofencingClient = LocationServices.getGeofencingClient(SessionApplication.instance);

	public static GeofenceManager getInstance() {
		// Double-checked locking; the volatile field lets threads that skip the lock see a fully
		// built instance.
		if (instance == null) {
			synchronized (GeofenceManager.class) {
				if (instance == null) {
					instance = new GeofenceManager();
				}
			}
		}
		return instance;
	}

	public final void clearOldGeofences() {
		trace("### clearOldGeofences ...");
		ArrayList<String> ids = store.getConfigIds();
		if (ids.size() == 0) {
			warn("### No configurations, clearOldGeofences success!");
			return;
		}
		try {
			geofencingClient.removeGeofences(ids);
		} catch (Exception e) {
			return;
		}
		trace("### clearOldGeofences success!");
	}
}
