/*
 * Mutable path data made of a start point, a closed flag and a list of cubic curves. The
 * no-argument constructor starts with an empty list and a null start point. The other constructor
 * copies the given curves into a new list, so later changes to the caller's list do not reach it.
 */
package com.elrifen.jni.shapes;

import android.graphics.PointF;

import com.elrifen.jni.curves.CubicCurveData;

import java.util.ArrayList;
import java.util.List;

public final class ShapeData {
    public PointF initialPoint;
    public boolean closed;

    public final ArrayList curves;

    public ShapeData() {
        curves = new ArrayList<>();
    }

    public ShapeData(PointF initialPoint, boolean closed, List<CubicCurveData> curves) {
        this.initialPoint = initialPoint;
        this.closed = closed;
        this.curves = new ArrayList<>(curves);
    }

    @Override
    public String toString() {
        // Reports only the curve count and the closed flag.
        return "ShapeData{" + "numCurves=" + curves.size() +
                "closed=" + closed +
                '}';
    }
}
