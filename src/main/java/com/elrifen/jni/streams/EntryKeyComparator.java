/*
 * Serializable Comparator over Map.Entry objects with no wrapped comparator, where kind alone
 * chooses the Maps.Entry routine that compares them.
 */
package com.elrifen.jni.streams;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

import java9.util.Maps;

/**
 * Map.Entry 比较器辅助
 */
public final class EntryKeyComparator implements Comparator, Serializable {
    /* @serial */ public final int kind;

    public EntryKeyComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // kind 0 uses Maps.Entry.c and every other value uses Maps.Entry.d. Arguments that are not
        // entries throw ClassCastException at the cast.
        switch (kind) {
            case 0:
                return Maps.Entry.c((Map.Entry) o1, (Map.Entry) o2);
            default:
                return Maps.Entry.d((Map.Entry) o1, (Map.Entry) o2);
        }
    }
}
