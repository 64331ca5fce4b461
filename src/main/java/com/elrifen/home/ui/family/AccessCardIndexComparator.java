/*
 * Orders family keys in ascending order of getIndex(); Integer.compare avoids overflow from
 * subtraction.
 */
package com.elrifen.home.ui.family;

import com.elrifen.home.model.FamilyKey;

import java.util.Comparator;

public final class AccessCardIndexComparator implements Comparator<FamilyKey> {

    @Override
    public final int compare(FamilyKey k1, FamilyKey k2) {
        return Integer.compare(k1.getIndex(), k2.getIndex());
    }

}
