/*
 * Dialog fragment whose lifecycle hooks swallow any exception from subclass code. On failure, the
 * value from super is kept: the default dialog or the default view.
 */
package com.elrifen.jni.async;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

public abstract class SafeDialogFragment extends DialogFragment {
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            onAttachContext(context);
        } catch (Exception e) {
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // If configureDialog throws, the dialog from super.onCreateDialog is returned
            // unchanged.
            dialog = configureDialog(dialog);
        } catch (Exception e) {
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // If createContentView throws, the view from super.onCreateView is returned instead.
            view = createContentView(inflater, container);
        } catch (Exception e) {
        }
        return view;
    }

    public void onAttachContext(Context context) {
    }

    public Dialog configureDialog(Dialog dialog) {
        return dialog;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);
}
