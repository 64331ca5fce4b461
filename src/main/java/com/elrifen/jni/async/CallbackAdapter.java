package com.elrifen.jni.async;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.elrifen.home.R;
import com.elrifen.home.model.BleDevice;
import com.elrifen.home.model.KdsLockBean;
import com.elrifen.home.model.SSLConfig;
import com.elrifen.home.ui.add.gateway.AddGatewayActivity;
import com.elrifen.home.ui.autounlock.KdsLockAutoUnlockActivity;
import com.elrifen.jni.accessibility.ViewAction;
import com.elrifen.jni.binding2.CheckLocationFragment;
import com.elrifen.jni.functions.BiPredicateSupport;
import com.elrifen.jni.functions.IntPredicateSupport;
import com.elrifen.jni.functions.LongPredicateSupport;
import com.elrifen.jni.functions.PredicateSupport;
import com.elrifen.jni.permission.PermissionCallback;
import com.elrifen.jni.util.AppUtils;
import com.elrifen.jni.utils.SnackUtils;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import java9.util.function.BiPredicate;
import java9.util.function.Consumer;
import java9.util.function.IntPredicate;
import java9.util.function.LongPredicate;
import java9.util.function.Predicate;

import okhttp3.CertificatePinner;

// One object serving several callback roles; kind selects which behaviour applies to target.
public final class CallbackAdapter implements PermissionCallback, Consumer, Predicate, SynchronizationGuard.CriticalSection,
        ViewAction, Deferred.DeferredHandler, Continuation, BiPredicate,
        IntPredicate, LongPredicate {
    /**
     * Cast to a type chosen by kind in each callback; a kind that doesn't match the target's real
     * type throws ClassCastException.
     */
    public final Object target;
    public final int kind;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPermissionResult(Map results) {
        // Kind 0 and 1 forward to the scan activities; 3 and 4 act on the result here. Every other
        // kind, 2 included, falls to default and casts target to KdsLockAutoUnlockActivity.
        switch (kind) {
            case 0:
                ((BleScanActivity) target).onPermissionResult(results);
                break;
            case 1:
                ((BleScanLauncherActivity) target).onPermissionResult(results);
                break;
            case 3: {
                AddGatewayActivity g = (AddGatewayActivity) target;
                boolean grantLocationBle = true;
                // A missing entry counts as not granted, since only Boolean.TRUE passes.
                boolean loc = Boolean.TRUE.equals(results.get(Manifest.permission.ACCESS_FINE_LOCATION));
                // From API 33 both fine location and NEARBY_WIFI_DEVICES must be granted; below
                // that, location alone decides.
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
                    // Reuse one CheckLocationFragment per activity so repeated denials don't build
                    // new fragments.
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
                boolean denied = false;
                for (String s : perms) {
                    // Only an explicit FALSE counts as denial, so a permission missing from
                    // results is treated as granted.
                    if (Boolean.FALSE.equals(results.get(s))) {
                        denied = true;
                        break;
                    }
                }
                if (denied) {
                    SnackUtils.showIndefiniteSnack(R.string.error_location_permission, f.getView());
                } else {
                    // Permission alone isn't enough; the location service must also be on, or the
                    // warning dialog is shown.
                    if (AppUtils.isLocationEnabled2()) {
                        f.listener.onLocationReady();
                    } else {
                        f.warningDialog.show();
                    }
                }
                break;
            }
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
        // Kind 2 registers a pin on a CertificatePinner.Builder; any other kind groups the config
        // into a map by domain.
        switch (kind) {
            case 2: {
                CertificatePinner.Builder b = (CertificatePinner.Builder) target;
                final SSLConfig s = (SSLConfig) o;
                // Pins take the form "sha256/<pinner>", e.g. pinner "abc=" becomes "sha256/abc=".
                b.add(s.domain, AppUtils.format("sha256/%s", s.pinner));
                break;
            }
            default: {
                Map<String, List<SSLConfig>> configsByDomain = (Map<String, List<SSLConfig>>) target;
                SSLConfig ssl = (SSLConfig) o;
                // The list is re-put even when it already exists, so a new domain gets its key and
                // duplicates are appended, not merged.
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

    @Override
    public Object execute() {
        // Kinds 8 and 9 select the store call; every other kind runs the uploader.
        switch (kind) {
            case 8:
                return ((ClientHealthMetricsStore) target).loadClientMetrics();
            case 9:
                return ((EventStore) target).cleanUp();
            default:
                return Uploader.i((Uploader) target);
        }
    }

    @Override
    public boolean perform(View view, ViewAction.ViewActionBase viewActionBase) {
        return BottomSheetDragHandleView.c((BottomSheetDragHandleView) target, view, viewActionBase);
    }

    @Override
    public void handle(Provider p) {
        CrashlyticsNativeComponentDeferredProxy.a((CrashlyticsNativeComponentDeferredProxy) target, p);
    }

    @Override
    public Object then(Task task) {
        // Kind 13 uses the session coordinator; every other kind expects a CountDownLatch target.
        switch (kind) {
            case 13:
                return SessionReportingCoordinator.a((SessionReportingCoordinator) target, task);
            default:
                return Utils.c((CountDownLatch) target, task);
        }
    }

    @Override
    public boolean test(int value) {
        // Reports the negation of the wrapped predicate's result.
        return IntPredicateSupport.negatedTest((IntPredicate) target, value);
    }

    @Override
    public boolean test(long value) {
        return LongPredicateSupport.negatedTest((LongPredicate) target, value);
    }

    @Override
    public boolean test(Object o) {
        // Kind 5 matches a lock bean to the target device by device ID; other kinds negate the
        // wrapped predicate.
        switch (kind) {
            case 5: {
                BleDevice a = (BleDevice) target;
                KdsLockBean b2 = (KdsLockBean) o;
                // TextUtils.equals treats two null IDs as equal, so two beans without IDs match.
                return TextUtils.equals(b2.getDeviceID(), a.getDeviceID());
            }
            default:
                return PredicateSupport.negatedTest((Predicate) target, o);
        }
    }

    @Override
    public boolean test(Object first, Object second) {
        return BiPredicateSupport.negatedTest((BiPredicate) target, first, second);
    }
}
