// Stands for the Google Play services app (with the Play Store it comes with), which these machines
// lack; the app uses the real client libraries (play-services-base/basement 18.1.0, maps 17.0.0),
// which talk to that app. install() puts both packages on the phone, signed with the certificate the
// client library itself checks for, so the availability check passes; the maps module
// (com.google.android.gms.maps.internal.CreatorImpl, loaded by the library from the Play services
// app) gives each map fragment a plain map that keeps the markers and circles it is given and the
// camera it is moved to. No tiles are drawn. moveTo() is the phone's own position (GPS and network
// providers of the platform location service, which the app's LocationService reads).
package com.elrifen.stubs;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class PlayServicesStandIn {
    /** The installed release (23.30.13): newer than every client library here asks for. */
    public static final int VERSION = 233013000;
    /** Every map handed out, oldest first. */
    public static final List<StandInMap> maps = new ArrayList<>();

    /** Installs Play services and the Play Store on the phone and turns on its location providers. */
    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first certificate of the client library's own list of Google certificates.
        Object known = Array.get(field(Class.forName("com.google.android.gms.common.zzm"), "zza"), 0);
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        Signature cert = new Signature((byte[]) bytes.invoke(known));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = VERSION;
            info.signatures = new Signature[]{cert};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        maps.clear();
    }

    /** The phone is now at this position: a GPS fix is delivered to whoever listens. */
    public static void moveTo(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
    }

    /** The newest map. */
    public static StandInMap lastMap() {
        return maps.isEmpty() ? null : maps.get(maps.size() - 1);
    }

    /** A marker or a circle on a stand-in map. */
    public static final class Shape {
        public LatLng position;
        public double radius;
        public String title;
        public boolean draggable, removed;
        Object remote;
    }

    /** One map: what the app put on it and where its camera is. */
    public static final class StandInMap {
        public final List<Shape> markers = new ArrayList<>(), circles = new ArrayList<>();
        public final Map<String, Object> uiSettings = new HashMap<>();
        public CameraPosition camera;
        zzat dragListener;
        final IGoogleMapDelegate delegate = remote(IGoogleMapDelegate.class, this::call);

        /** The markers still on the map. */
        public List<Shape> shownMarkers() {
            List<Shape> out = new ArrayList<>();
            for (Shape m : markers) if (!m.removed) out.add(m);
            return out;
        }

        /** The user drags the marker to the position and lets go. */
        public void drag(Shape marker, LatLng to) throws Exception {
            zzt m = (zzt) marker.remote;
            if (dragListener != null) dragListener.zzb(m);
            marker.position = to;
            if (dragListener != null) {
                dragListener.zzd(m);
                dragListener.zzc(m);
            }
        }

        private Object call(String name, Object[] a) {
            switch (name) {
                case "addMarker": {
                    MarkerOptions o = (MarkerOptions) a[0];
                    Shape s = shape(markers, o.getPosition(), 0);
                    s.title = o.getTitle();
                    s.draggable = o.isDraggable();
                    return s.remote = remote(zzt.class, (n, b) -> shapeCall(s, n, b));
                }
                case "addCircle": {
                    CircleOptions o = (CircleOptions) a[0];
                    Shape s = shape(circles, o.getCenter(), o.getRadius());
                    return s.remote = remote(com.google.android.gms.internal.maps.zzh.class, (n, b) -> shapeCall(s, n, b));
                }
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    camera = (CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    return null;
                case "getCameraPosition": return camera;
                case "getUiSettings":
                    return remote(com.google.android.gms.maps.internal.IUiSettingsDelegate.class, (n, b) -> {
                        if (b.length == 1) uiSettings.put(n, b[0]);
                        return uiSettings.get(n.replaceFirst("^is", "set"));
                    });
                case "setOnMarkerDragListener": dragListener = (zzat) a[0]; return null;
                default: return null;
            }
        }

        private static Shape shape(List<Shape> list, LatLng position, double radius) {
            Shape s = new Shape();
            s.position = position;
            s.radius = radius;
            list.add(s);
            return s;
        }

        private static Object shapeCall(Shape s, String name, Object[] a) {
            switch (name) {
                case "remove": s.removed = true; return null;
                case "getId": return "s" + System.identityHashCode(s);
                case "setPosition": case "setCenter": s.position = (LatLng) a[0]; return null;
                case "getPosition": case "getCenter": return s.position;
                case "setRadius": s.radius = (Double) a[0]; return null;
                case "getRadius": return s.radius;
                case "getTitle": return s.title;
                case "setTitle": s.title = (String) a[0]; return null;
                case "isDraggable": return s.draggable;
                case "setDraggable": s.draggable = (Boolean) a[0]; return null;
                case "zzj": case "zzb": return a.length == 1 ? a[0] == s.remote : System.identityHashCode(s);
                default: return null;
            }
        }
    }

    /** The maps module's creator: map fragments, camera updates and marker icons. */
    public static IInterface creator() {
        return remote(com.google.android.gms.maps.internal.zze.class, (name, a) -> {
            switch (name) {
                case "zzc": return fragment();
                case "zze": // camera updates: the camera position they lead to
                    return remote(com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate.class, (n, b) -> {
                        if (n.equals("newLatLngZoom")) return ObjectWrapper.wrap(new CameraPosition((LatLng) b[0], (Float) b[1], 0, 0));
                        if (n.equals("newLatLng")) return ObjectWrapper.wrap(new CameraPosition((LatLng) b[0], 0, 0, 0));
                        if (n.equals("newCameraPosition")) return ObjectWrapper.wrap(b[0]);
                        return ObjectWrapper.wrap(null);
                    });
                case "zzf": // marker icons
                    return remote(com.google.android.gms.internal.maps.zze.class, (n, b) -> ObjectWrapper.wrap(b.length > 0 ? b[0] : n));
                default: return null;
            }
        });
    }

    private static IMapFragmentDelegate fragment() {
        StandInMap[] map = {null};
        return remote(IMapFragmentDelegate.class, (name, a) -> {
            switch (name) {
                case "onCreateView":
                    return ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0])).getContext()));
                case "isReady": return true;
                case "getMap":
                case "getMapAsync":
                    if (map[0] == null) maps.add(map[0] = new StandInMap());
                    if (name.equals("getMap")) return map[0].delegate;
                    // the map is ready a moment later, on the main thread, as a loaded map is
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            ((zzap) a[0]).zza(map[0].delegate);
                        } catch (android.os.RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                default: return null;
            }
        });
    }

    interface Call { Object call(String name, Object[] args) throws Exception; }

    /** A Play services object of the given interface whose calls the handler answers. */
    @SuppressWarnings("unchecked")
    static <T> T remote(Class<T> type, Call handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Object[] args = a == null ? new Object[0] : a;
            switch (m.getName()) {
                case "equals": if (m.getDeclaringClass() == Object.class) return p == args[0]; break;
                case "hashCode": if (m.getDeclaringClass() == Object.class) return System.identityHashCode(p); break;
                case "toString": if (m.getDeclaringClass() == Object.class) return type.getSimpleName() + " stand-in"; break;
                case "asBinder": return null;
            }
            Object r = handler.call(m.getName(), args);
            Class<?> t = m.getReturnType();
            return r == null && t.isPrimitive() && t != void.class ? Array.get(Array.newInstance(t, 1), 0) : r;
        });
    }

    private static Object field(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
