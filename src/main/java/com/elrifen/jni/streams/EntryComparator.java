/*
 * Serializable Comparator over Map.Entry objects that holds a wrapped comparator and uses kind to
 * pick one of two Maps.Entry comparison routines.
 */
package com.elrifen.jni.streams;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

import java9.util.Maps;

/**
 * Map.Entry 比较器辅助
 */
public final class EntryComparator implements Comparator, Serializable {

    /* @serial */ public final int kind;
    /* @serial */ public final Comparator comparator;

    public EntryComparator(Comparator comparator, int kind) {
        this.kind = kind;
        this.comparator = comparator;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // kind 0 selects Maps.Entry.b and any other value selects Maps.Entry.a. Both arguments are
        // cast to Map.Entry, so other objects throw ClassCastException.
        switch (kind) {
            case 0:
                return Maps.Entry.b(comparator, (Map.Entry) o1, (Map.Entry) o2);
            default:
                return Maps.Entry.a(comparator, (Map.Entry) o1, (Map.Entry) o2);
        }
    }
}
