/*
 * Small functional object whose kind chooses how test and extract behave. As a Predicate, kinds 0
 * and 1 keep BLE devices that have no base info yet and a non-empty MAC or device ID.
 * MacBaseInfoFunction and DeviceBaseInfoFunction use these kinds to build their request lists.
 * Every other kind tests only whether the argument is null. The double and long operators return
 * their argument unchanged for any kind. countLength and extract hand off to helpers in
 * TextInputLayout and FirebaseCommonRegistrar.
 */
package com.elrifen.jni.binding3;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;

import com.elrifen.home.model.BleDevice;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java9.util.Objects;
import java9.util.function.DoubleUnaryOperator;
import java9.util.function.LongUnaryOperator;
import java9.util.function.Predicate;

import com.elrifen.jni.function.DoubleFunctionDefaults;
import com.elrifen.jni.function.LongFunctionDefaults;
import com.elrifen.jni.function.PredicateDefaults;

public final class DeviceEmptyFilter implements Predicate, TextInputLayout.LengthCounter, LibraryVersionComponent.VersionExtractor, DoubleUnaryOperator, LongUnaryOperator {
    // 0: unresolved device with MAC, 1: unresolved device with device ID, otherwise: null check
    public final int kind;

    public DeviceEmptyFilter(int kind) {
        this.kind = kind;
    }

    @Override // java9.util.function.Predicate
    public final Predicate and(Predicate predicate) {
        // Every branch combines the same way, so kind does not affect and, negate or or.
        switch (kind) {
            case 0:
                return PredicateDefaults.and(this, predicate);
            case 1:
                return PredicateDefaults.and(this, predicate);
            default:
                return PredicateDefaults.and(this, predicate);
        }
    }

    @Override // java9.util.function.DoubleUnaryOperator
    public final DoubleUnaryOperator andThen(DoubleUnaryOperator doubleUnaryOperator) {
        return DoubleFunctionDefaults.andThen(this, doubleUnaryOperator);
    }

    @Override // java9.util.function.DoubleUnaryOperator
    public final double applyAsDouble(double d) {
        // Returns d unchanged whatever kind holds.
        return DoubleFunctionDefaults.identity(d);
    }

    @Override // java9.util.function.LongUnaryOperator
    public final long applyAsLong(long j) {
        // Returns j unchanged whatever kind holds.
        return LongFunctionDefaults.identity(j);
    }

    @Override // java9.util.function.DoubleUnaryOperator
    public final DoubleUnaryOperator compose(DoubleUnaryOperator doubleUnaryOperator) {
        return DoubleFunctionDefaults.compose(this, doubleUnaryOperator);
    }

    @Override // com.google.android.material.textfield.TextInputLayout.LengthCounter
    public final int countLength(Editable editable) {
        // Ignores kind and passes the text straight through.
        return TextInputLayout.a(editable);
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public final String extract(Object obj) {
        // Only kind 3 takes the first branch; kinds 0, 1 and every other value take the second.
        // The argument must be a Context.
        switch (kind) {
            case 3:
                return FirebaseCommonRegistrar.c((Context) obj);
            default:
                return FirebaseCommonRegistrar.a((Context) obj);
        }
    }

    @Override // java9.util.function.Predicate
    public final Predicate negate() {
        switch (kind) {
            case 0:
                return PredicateDefaults.negate(this);
            case 1:
                return PredicateDefaults.negate(this);
            default:
                return PredicateDefaults.negate(this);
        }
    }

    @Override // java9.util.function.Predicate
    public final Predicate or(Predicate predicate) {
        switch (kind) {
            case 0:
                return PredicateDefaults.or(this, predicate);
            case 1:
                return PredicateDefaults.or(this, predicate);
            default:
                return PredicateDefaults.or(this, predicate);
        }
    }

    @Override // java9.util.function.Predicate
    public final boolean test(Object obj) {
        // Kinds 0 and 1 cast to BleDevice, so a null or non-device element fails for them. The
        // default branch accepts anything.
        switch (kind) {
            case 0:
                {
                    BleDevice bleDevice = (BleDevice) obj;
                    int i = BindingScanFragment.initialCode;
                    // Both conditions are needed. A device that already has a bean is skipped so
                    // it is not fetched again, and a null or empty MAC cannot be requested. For
                    // example, MAC "" with no bean gives false.
                    return bleDevice.getDevice() == null && !TextUtils.isEmpty(bleDevice.getMac());
                }
            case 1:
                {
                    BleDevice bleDevice = (BleDevice) obj;
                    int i = BindingScanFragment.initialCode;
                    // Same rule keyed on the device ID; null and "" both count as empty.
                    return bleDevice.getDevice() == null && !TextUtils.isEmpty(bleDevice.getDeviceID());
                }
            default:
                // Gives true only for null, for any kind other than 0 and 1.
                return Objects.isNull(obj);
        }
    }

    @Override // java9.util.function.LongUnaryOperator
    public final LongUnaryOperator andThen(LongUnaryOperator longUnaryOperator) {
        return LongFunctionDefaults.andThen(this, longUnaryOperator);
    }

    @Override // java9.util.function.LongUnaryOperator
    public final LongUnaryOperator compose(LongUnaryOperator longUnaryOperator) {
        return LongFunctionDefaults.compose(this, longUnaryOperator);
    }
}
