/*
 * Static pass-throughs that read and write the maximum horizontal and vertical scroll offsets of
 * an AccessibilityRecord; each method makes exactly one call on the record it is given.
 */
package com.elrifen.jni.accessibility;

import android.view.accessibility.AccessibilityRecord;

public final class AccessibilityScroll {
    public static int getMaxScrollX(AccessibilityRecord record) {
        return record.getMaxScrollX();
    }

    public static int getMaxScrollY(AccessibilityRecord record) {
        return record.getMaxScrollY();
    }

    public static void setMaxScrollX(AccessibilityRecord record, int scrollX) {
        record.setMaxScrollX(scrollX);
    }

    public static void setMaxScrollY(AccessibilityRecord record, int scrollY) {
        record.setMaxScrollY(scrollY);
    }
}
