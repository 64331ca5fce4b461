package com.elrifen.jni.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.elrifen.jni.wheel.WheelView;

/**
 * Settings the caller fills in before building an {@link AutoUnlockManager} picker.
 */
public final class PickerOptions {
    public Context context;
    /**
     * The view the picker is added to; when null, the window decor view of context is used.
     */
    public ViewGroup decorView;
    public int layoutRes;
    public CustomLayoutListener customListener;
    /**
     * Told the chosen indexes when the selection is submitted.
     */
    public OnPickedListener selectListener;
    /**
     * Told the indexes whenever a wheel settles on a new item.
     */
    public OnPickedListener selectChangeListener;

    public int textSizeContent = 18;
    public int itemVisibleCount = 9;
    public String label1;
    public String label2;
    public String label3;
    public boolean cyclic1;
    public boolean cyclic2;
    public boolean cyclic3;
    public boolean outSideCancelable = true;
    public Typeface typeface = Typeface.MONOSPACE;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    /**
     * When true the label is drawn once beside the center item; otherwise after every item.
     */
    public boolean centerLabel;

    /**
     * Indexes applied to the wheels by applyCurrentItems.
     */
    public int option1;
    public int option2;
    public int option3;
}
