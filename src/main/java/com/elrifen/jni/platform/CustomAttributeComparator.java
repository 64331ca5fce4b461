/*
 * Wraps a static two-argument method of Crashlytics' session reporting coordinator as a Comparator
 * over Crashlytics custom attributes, so it can be used wherever a Comparator is expected.
 */
package com.elrifen.jni.platform;

import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.util.Comparator;

public final class CustomAttributeComparator implements Comparator<CrashlyticsReport.CustomAttribute> {
    @Override
    public final int compare(CrashlyticsReport.CustomAttribute first, CrashlyticsReport.CustomAttribute second) {
        return SessionReportingCoordinator.b(first, second);
    }
}
