/*
 * Runnable posted once the out animation ends; it detaches the popup's root view from the decor
 * view and clears both state flags.
 */
package com.elrifen.jni.picker;

public final class DismissRunnable implements Runnable {
    @Override
    public final void run() {
        PickerPopup thisObj = owner;
        thisObj.config.decorView.removeView(thisObj.rootView);
        thisObj.isAdded = false;
        thisObj.dismissing = false;
    }

    public final PickerPopup owner;

    public DismissRunnable(PickerPopup owner) {
        this.owner = owner;
    }
}
