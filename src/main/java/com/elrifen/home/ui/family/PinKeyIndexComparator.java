package com.elrifen.home.ui.family;

import com.elrifen.home.model.FamilyKey;

import java.util.Comparator;

/**
 * Orders pin keys by ascending index; Integer.compare avoids the overflow a subtraction could
 * cause.
 */
public final class PinKeyIndexComparator implements Comparator<FamilyKey> {

    @Override
    public final int compare(FamilyKey k1, FamilyKey k2) {
        return Integer.compare(k1.getIndex(), k2.getIndex());
    }

}
