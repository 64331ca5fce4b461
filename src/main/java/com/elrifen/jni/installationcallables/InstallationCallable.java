/*
 * Wraps one of two static calls as a Callable, chosen by the id fixed at construction. Id 0 casts
 * the target to DefaultHeartBeatController and returns DefaultHeartBeatController.a of it. Any
 * other id casts it to FirebaseInstallations and returns FirebaseInstallations.e of it. A target
 * of the wrong type fails with ClassCastException only when call runs.
 */
package com.elrifen.jni.installationcallables;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;

import java.util.concurrent.Callable;

public final class InstallationCallable implements Callable {
    public final int id;
    public final Object target;

    public InstallationCallable(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final Object call() throws FirebaseInstallationsException {
        switch (this.id) {
            case 0:
                return DefaultHeartBeatController.a((DefaultHeartBeatController) this.target);
            default:
                return FirebaseInstallations.e((FirebaseInstallations) this.target);
        }
    }
}
