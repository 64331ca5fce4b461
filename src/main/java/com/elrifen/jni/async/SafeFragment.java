package com.elrifen.jni.async;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elrifen.jni.dialog.WaitingDialogHolder;

/**
 * Lifecycle hooks swallow exceptions; the super calls run even when a hook throws.
 */
public abstract class SafeFragment extends Fragment {
    public final String tag = getClass().getSimpleName();

    public WaitingDialogHolder waitingDialog;
    public boolean firstVisibleHandled;
    public boolean userVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onAttachContext(context);
            // Skipped if onAttachContext throws, leaving waitingDialog null.
            waitingDialog = new WaitingDialogHolder(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            onCreateSafe();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            view = createView(inflater, container);
            // run once, only when the fragment is visible to the user
            if (getUserVisibleHint() && !firstVisibleHandled) {
                try {
                    onFirstVisible();
                } catch (Exception e) {
                } finally {
                    // Set in finally so a throwing onFirstVisible is never retried.
                    firstVisibleHandled = true;
                }
            }
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set before onResumeSafe so the hook already sees the current visibility hint.
        userVisible = getUserVisibleHint();
        try {
            onResumeSafe();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPause() {
        try {
            onPauseSafe();
        } catch (Exception e) {
        } finally {
            super.onPause();
        }
    }

    @Override
    public void onStop() {
        // Cleared before the hook runs, so onStopSafe sees the fragment as hidden.
        userVisible = false;
        try {
            onStopSafe();
        } catch (Exception e) {
        } finally {
            super.onStop();
        }
    }

    @Override
    public final void onDestroyView() {
        try {
            onDestroyViewSafe();
        } catch (Exception e) {
        } finally {
            super.onDestroyView();
        }
    }

    @Override
    public final void onDestroy() {
        try {
            onDestroySafe();
        } catch (Exception e) {
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Called from {@link #onAttach(Context)} after the fragment is attached; exceptions are ignored.
     */
    public void onAttachContext(Context context) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called from {@link #onCreate(Bundle)}; exceptions are ignored.
     */
    public void onCreateSafe() {
    }

    /**
     * Creates the {@link View} for this fragment. If it throws, the view from the superclass is returned.
     *
     * @see #onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * Runs at most once, from onCreateView, when the fragment is visible to the user.
     */
    public void onFirstVisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Also updated by onResume and onStop, so the latest of these calls wins.
        userVisible = isVisibleToUser;
        // A page made off screen gets its first view here, when the pager shows it.
        if (isVisibleToUser && !firstVisibleHandled && getView() != null) {
            firstVisibleHandled = true;
            try {
                onFirstVisible();
            } catch (Exception e) {
            }
        }
    }

    public final boolean isShownToUser() {
        // True only while both the visibility flag and the view's own visibility hold.
        return userVisible && isVisible();
    }

    /**
     * Called from {@link #onResume()}; exceptions are ignored.
     */
    public void onResumeSafe() {
    }

    /**
     * Called from {@link #onPause()}; exceptions are ignored.
     */
    public void onPauseSafe() {
    }

    /**
     * Called from {@link #onStop()}; exceptions are ignored.
     */
    public void onStopSafe() {
    }

    /**
     * Called from {@link #onDestroyView()} before the superclass runs; exceptions are ignored.
     */
    public void onDestroyViewSafe() {
    }

    /**
     * Called from {@link #onDestroy()} before the superclass runs; exceptions are ignored.
     */
    public void onDestroySafe() {
    }

    public final String[] getLocationPermissions() {
        // From API 29 background location is requested too; callers treat an explicit denial of
        // either as failure.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } : new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
    }
}
