/*
 * Tracks auto-unlock configs as geofences against each location fix and reports crossings to
 * subclasses. On every fix, holding the shared entry list's lock, it re-syncs entries with the
 * config store. It then moves each entry between states by comparing distance with the config's
 * radius and buffer zone, collecting enters and exits. Next it adjusts the location update
 * interval, then calls onDeviceEnterZone followed by onDeviceExitZone. The static list is cleared
 * on create and destroy, and a fix that finds no entries while not paused stops the service.
 */
package com.elrifen.jni.geofence;

import com.elrifen.home.business.logger.Logger;
import com.elrifen.home.model.AutoUnlockConfig;
import com.elrifen.home.model.DeviceType;
import com.elrifen.jni.data.AutoUnlockManager;
import com.elrifen.jni.location.LocationService;
import com.elrifen.jni.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public abstract class ServiceBase extends LocationService {
	public AutoUnlockManager configStore;
	public ActivityLifecycleListener lifecycleListener;
	/**
	 * While true, each fix still syncs entries but skips every state change, interval change and
	 * callback.
	 */
	public boolean paused;
	// True between onCreate and onDestroy.
	public boolean running;
	/**
	 * Static, so all instances share it; synchronizedList does not lock iteration, so every loop
	 * over it must hold its lock.
	 */
	public static final List<GeofenceEntry> geofenceEntries = Collections.synchronizedList(new ArrayList<GeofenceEntry>());

	/**
	 * 状态: 1 范围内停留, 2 范围内, 4 缓冲区内, 8 缓冲区外停留
	 */
	public static final class GeofenceEntry {
		public AutoUnlockConfig config;
		public int state;

		/**
		 * New entries start at state 2, so a first fix outside the radius immediately reports an
		 * exit.
		 */
		public GeofenceEntry(AutoUnlockConfig cfg) {
			config = cfg;
			state = 2;
		}
	}

	@Override
	public final void onLocationChanged(long time, double latitude, double longitude) {
		super.onLocationChanged(time, latitude, longitude);

		synchronized (geofenceEntries) {
			// Syncing first means configs removed from the store are dropped and new ones are
			// evaluated at state 2 on this same fix.
			this.syncGeofences();
			final String format = "%s (%f, %f)";
			String position = AppUtils.format(format, AppUtils.formatTime(time, "MMM.dd HH:mm:ss", TimeZone.getDefault()), latitude, longitude);
			if (this.paused) {
				AppUtils.format("%s", position);
				return;
			}
			if (geofenceEntries.size() == 0) {
				AppUtils.format("%s", position);
				logEvent("All geofences have been removed, stop service!!");
				this.stopSelf();
				return;
			}

			// future requests 30 s fixes, leftBuffer can request 2 min fixes, and dwell counts
			// entries that end this fix in state 1 or 8.
			boolean future = false;
			boolean leftBuffer = false;
			int dwell = 0;
			ArrayList<AutoUnlockConfig> enters = new ArrayList<>(), exits = new ArrayList<>();
			for (GeofenceEntry item : geofenceEntries) {
				AutoUnlockConfig cfg = item.config;
				int dist = (int) cfg.distance(latitude, longitude);
				String zone = AppUtils.format("%d from %s", dist, cfg.getAlias());
				switch (item.state) {
					// Beyond the buffer, goes straight to 8 with an exit; between radius and
					// buffer, drops to 4 with an exit and asks for faster fixes.
					case 1:
						if (dist > cfg.getBufferZone()) {
							logConfigEventFormatted(item.config, "%s %s, exit buffer zone", position, zone);
							item.state = 8;
							dwell++;
							exits.add(item.config);
						} else if (dist <= cfg.getRadius()) {
							AppUtils.format("%s %s, keep dwell inside", position, zone);
							dwell++;
						} else {
							logConfigEventFormatted(item.config, "%s %s, trigger exit", position, zone);
							item.state = 4;
							exits.add(item.config);
							future = true;
						}
						break;
					// Leaving the buffer reports an exit, goes to 8 and sets leftBuffer; leaving
					// only the radius reports an exit and goes to 4.
					case 2:
						if (dist > cfg.getBufferZone()) {
							logConfigEventFormatted(item.config, "%s %s, exit buffer zone", position, zone);
							item.state = 8;
							dwell++;
							exits.add(item.config);
							leftBuffer = true;
						} else if (dist <= cfg.getRadius()) {
							AppUtils.format("%s %s", position, zone);
						} else {
							logConfigEventFormatted(item.config, "%s %s, trigger exit", position, zone);
							item.state = 4;
							exits.add(item.config);
						}
						break;
					// Both checks run. With radius 100 and buffer 300: distance 250 stays 4, 80
					// enters and goes to 2, 400 goes to 8 with leftBuffer set.
					case 4:
						// 逐次逼近
						if (dist < cfg.getRadius()) {
							logConfigEventFormatted(item.config, "%s %s, trigger enter", position, zone);
							item.state = 2;
							enters.add(item.config);
						}
						if (dist <= cfg.getBufferZone()) {
							AppUtils.format("%s %s", position, zone);
						} else {
							logConfigEventFormatted(item.config, "%s %s, exit buffer zone", position, zone);
							item.state = 8;
							dwell++;
							leftBuffer = true;
						}
						break;
					// Here a distance equal to the buffer still counts as outside. Inside the
					// radius reports an enter; entering the buffer goes to 4; both ask for faster
					// fixes.
					case 8:
						if (dist < cfg.getRadius()) {
							logConfigEventFormatted(item.config, "%s %s, trigger enter", position, zone);
							item.state = 2;
							enters.add(item.config);
							future = true;
						} else if (dist >= cfg.getBufferZone()) {
							AppUtils.format("%s %s, keep dwell outside", position, zone);
							dwell++;
						} else {
							logConfigEventFormatted(item.config, "%s %s, enter buffer zone", position, zone);
							item.state = 4;
							future = true;
						}
						break;
				}
			}
			// Any approach wins. Otherwise, when all entries dwell, for example 3 of 3, the
			// interval becomes 120000 ms only if one left its buffer this fix. In every other case
			// the interval is unchanged.
			if (future) {
				// 逐次逼近，缩短时间
				setUpdateInterval(30 * 1000L);
			} else if (dwell == geofenceEntries.size()) {
				// 所有设备都在停留状态且有设备离开缓冲区，延长定位时间
				if (leftBuffer) {
					setUpdateInterval(2 * 60 * 1000L);
				}
			} else {
				AppUtils.format("# %d devices are in dwell status (%d/%d)", dwell, dwell, geofenceEntries.size());
			}

			// Enters are delivered before exits, and each list holds the config object refreshed
			// by the sync.
			if (enters.size() > 0) {
				onDeviceEnterZone(enters);
			}
			if (exits.size() > 0) {
				onDeviceExitZone(exits);
			}
		}
	}

	/**
	 * Receives configs whose entries moved to state 2 on this fix; called while the entry-list
	 * lock is still held.
	 */
	public abstract void onDeviceEnterZone(ArrayList<AutoUnlockConfig> configs);

	/**
	 * Called after onDeviceEnterZone, still under the lock, with configs that left the radius or
	 * buffer on this fix.
	 */
	public abstract void onDeviceExitZone(ArrayList<AutoUnlockConfig> configs);

	/**
	 * 位置状态发生变化
	 *
	 * @param working <code>true</code> 如果GPS现在运行
	 */
	@Override
	public final void onGpsStateChanged(boolean working) {
		logFormat("GPS is %s now", working ? "working" : "missing");
	}

	public final void logFormat(String msg, Object... args) {
		Logger.addLogCopy(tag, AppUtils.format(msg, args));
	}

	public final void logEvent(String msg) {
		Logger.addLogCopy(tag, msg);
	}

	public final void logConfig(AutoUnlockConfig cfg, String msg) {
		Logger.addLogCopy(tag, msg, cfg.getDeviceID(), DeviceType.DOOR_LOCK.name(), cfg.getModel());
	}

	public final void logConfigEventFormatted(AutoUnlockConfig cfg, String msg, Object... args) {
		Logger.addLogCopy(tag, AppUtils.format(msg, args), cfg.getDeviceID(), DeviceType.DOOR_LOCK.name(), cfg.getModel());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		configStore = AutoUnlockManager.getInstance();
		lifecycleListener = null;
		// Clearing the static list drops entries from any earlier instance, so the first fix
		// re-adds every config at state 2.
		geofenceEntries.clear();
		paused = false;
		running = true;
	}

	@Override
	public void onDestroy() {
		running = false;
		lifecycleListener = null;
		geofenceEntries.clear();
		super.onDestroy();
	}

	/**
	 * Blocks until any fix in progress finishes, since onLocationChanged holds the same lock.
	 */
	public final void setDebugMode(boolean value) {
		synchronized (geofenceEntries) {
			paused = value;
		}
	}

	/**
	 * First pass drops entries whose device ID is gone from the store and swaps in the store's
	 * current config, keeping state. Second pass adds a state-2 entry for each untracked config.
	 * With duplicate IDs in the store, the first match wins and one entry is kept. It does not
	 * lock, so callers must hold the list lock.
	 */
	public final void syncGeofences() {
		Iterator<GeofenceEntry> iterator = geofenceEntries.iterator();
		while (iterator.hasNext()) {
			boolean found = false;
			GeofenceEntry entry = iterator.next();
			for (AutoUnlockConfig cfg : configStore.getConfigs()) {
				if (cfg.getDeviceID().equals(entry.config.getDeviceID())) {
					entry.config = cfg;
					found = true;
					break;
				}
			}
			if (!found) {
				// Removing through the iterator avoids ConcurrentModificationException.
				iterator.remove();
				logConfigEventFormatted(entry.config, "Geofence %s removed", entry.config.getDeviceID());
			}
		}
		for (AutoUnlockConfig cfg : configStore.getConfigs()) {
			boolean found = false;
			for (GeofenceEntry item : geofenceEntries) {
				if (item.config.getDeviceID().equals(cfg.getDeviceID())) {
					found = true;
					break;
				}
			}
			if (!found) {
				geofenceEntries.add(new GeofenceEntry(cfg));
				logConfigEventFormatted(cfg, "Geofence %s added", cfg.getDeviceID());
			}
		}
	}

	/**
	 * Forces matching entries to state 1, so no enter is reported until they leave. If every entry
	 * is then in state 1 or 8, updates slow to 2 minutes; an unknown ID still runs that count.
	 */
	public final void removeDevice(String deviceId) {
		synchronized (geofenceEntries) {
			int entries = 0;
			for (GeofenceEntry entry : geofenceEntries) {
				if (entry.config.getDeviceID().equals(deviceId)) {
					entry.state = 1;
				}
				if (entry.state == 1 || entry.state == 8) {
					++entries;
				}
			}
			if (entries == geofenceEntries.size()) {
				setUpdateInterval(2 * 60 * 1000L);
			}
		}
	}
}
