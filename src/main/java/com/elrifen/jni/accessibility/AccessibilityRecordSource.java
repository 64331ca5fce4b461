/*
 * Static helper that forwards to AccessibilityRecord.setSource, naming a virtual descendant of the
 * given view as the record's source.
 */
package com.elrifen.jni.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public final class AccessibilityRecordSource {
    public static void setSource(AccessibilityRecord record, View source, int virtualDescendantId) {
        record.setSource(source, virtualDescendantId);
    }
}
