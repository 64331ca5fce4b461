/*
 * Dispatches on kind. For permission results, 0 and 1 go to the two scan base classes, 3 to
 * AddGatewayActivity, 4 to CheckLocationFragment, and any other value to
 * KdsLockAutoUnlockActivity. For accept, 2 adds a certificate pin to a CertificatePinner.Builder,
 * and any other value groups SSLConfig entries by domain in a map. The target object must match
 * the class that its kind expects.
 */
package com.elrifen.jni.async;

import android.Manifest;
import android.os.Build;

import com.elrifen.home.R;
import com.elrifen.home.model.SSLConfig;
import com.elrifen.home.ui.add.gateway.AddGatewayActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.jni.binding2.CheckLocationFragment;
import com.elrifen.jni.permission.PermissionCallback;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java9.util.function.Consumer;

import okhttp3.CertificatePinner;

// One object serving several callback roles; kind selects which behaviour applies to target.
public final class CallbackAdapter implements PermissionCallback, Consumer {
    public final Object target;
    public final int kind;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPermissionsResult(Map results) {
        switch (kind) {
            case 0:
                ((BleScanActivity) target).onPermissionResult(results);
                break;
            case 1:
                ((BleScanLauncherActivity) target).onPermissionResult(results);
                break;
            case 3: {
                AddGatewayActivity g = (AddGatewayActivity) target;
                // Example: on SDK 33 with fine location true and NEARBY_WIFI_DEVICES missing from
                // the map, get returns null, the flag becomes false, and the wait fragment is
                // shown. Below 33 only fine location counts.
                boolean grantLocationBle = true;
                boolean loc = Boolean.TRUE.equals(results.get(Manifest.permission.ACCESS_FINE_LOCATION));
                if (Build.VERSION.SDK_INT >= 33/* Build.VERSION_CODES.TIRAMISU */) {
                    String perm = Manifest.permission.NEARBY_WIFI_DEVICES;
                    if (!loc || !Boolean.TRUE.equals(results.get(perm))) {
                        grantLocationBle = false;
                    }
                } else {
                    grantLocationBle = loc;
                }
                if (grantLocationBle && AppUtils.isLocationEnabled2()) {
                    g.onPermissionsGranted();
                } else {
                    // The fragment is created once and stored on the activity, so repeated denials
                    // reuse the same instance.
                    if (null == g.waitFragment) {
                        g.waitFragment = new CheckLocationFragment();
                    }
                    g.navigateTo(g.waitFragment);
                }
                break;
            }
            case 4: {
                CheckLocationFragment f = (CheckLocationFragment) target;
                String[] perms = f.getLocationPermissions();
                // Only an explicit FALSE counts as denied. A permission that is absent from the
                // map does not block the next step.
                boolean denied = false;
                for (String s : perms) {
                    if (Boolean.FALSE.equals(results.get(s))) {
                        denied = true;
                        break;
                    }
                }
                if (denied) {
                    SnackbarUtils.showIndefinite(R.string.error_location_permission, f.getView());
                } else {
                    if (AppUtils.isLocationEnabled2()) {
                        f.ui.nextStep();
                    } else {
                        f.warningDialog.show();
                    }
                }
                break;
            }
            // This branch catches every kind other than 0, 1, 3 and 4, and it casts the target to
            // KdsLockAutoUnlockActivity.
            default: {
                KdsLockAutoUnlockActivity a = (KdsLockAutoUnlockActivity) target;
                String[] perms = a.getLocationPermissions();
                boolean denied = false;
                for (String s : perms) {
                    if (Boolean.FALSE.equals(results.get(s))) {
                        denied = true;
                        break;
                    }
                }
                if (denied) {
                    a.printLong("# Location permission not granted!");
                } else {
                    a.printLongChunked("# Location permission granted");
                    a.showLocationGranted();
                }
                break;
            }
        }
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 2: {
                CertificatePinner.Builder b = (CertificatePinner.Builder) target;
                final SSLConfig s = (SSLConfig) o;
                // Pins are added in the form "sha256/" followed by the stored pinner value for
                // that domain.
                b.add(s.domain, AppUtils.format("sha256/%s", s.pinner));
                break;
            }
            default: {
                Map<String, List<SSLConfig>> configsByDomain = (Map<String, List<SSLConfig>>) target;
                SSLConfig ssl = (SSLConfig) o;
                // A domain seen twice appends to its existing list; the first sighting creates a
                // new list. The put is repeated each time, which is harmless because it stores the
                // same list.
                List<SSLConfig> savedConfigs = configsByDomain.get(ssl.domain);
                if (null == savedConfigs) {
                    savedConfigs = new ArrayList<>();
                }
                savedConfigs.add(ssl);
                configsByDomain.put(ssl.domain, savedConfigs);
                break;
            }
        }
    }
}
