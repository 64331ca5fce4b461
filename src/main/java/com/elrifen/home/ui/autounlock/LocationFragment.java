package com.elrifen.home.ui.autounlock;

import android.content.Context;

import com.elrifen.jni.autounlock.AutoUnlockBaseFragment;

/**
 * Base class for location fragments which report to an {@link ICallback} host.
 */
public abstract class LocationFragment extends AutoUnlockBaseFragment {
    /**
     * The host activity set during onAttach. Subclasses call onMapPrepared on it once the map is
     * prepared.
     */
    public ICallback callback;

    public interface ICallback {
        /**
         * Called when the map view is prepared.
         */
        void onMapPrepared();
    }

    @Override
    public final void onAttach(Context context) {
        // The cast is checked before super.onAttach, so a host that lacks ICallback fails right
        // away.
        if (context instanceof ICallback) {
            callback = (ICallback) context;
        }
        else {
            throw new ClassCastException(context.toString()
                + " must implement LocationFragment.ICallback");
        }

        super.onAttach(context);
    }
}
